package com.ixvano.android.dpointsdk.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

import java.util.Locale;

/**
 * The SDK's texts and images in the store's language (from the store's settings; the device's
 * when the store gives none). An app may replace the SDK's optional images with its own.
 */
public class ResourceHelper {
    private final Context context;

    public ResourceHelper(PointDataStore store, Context context) {
        String language = store != null ? store.getLanguage() : null;
        if (TextUtils.isEmpty(language)) {
            this.context = context;
        } else {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(language));
            this.context = context.createConfigurationContext(config);
        }
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /** @return whether the image is there (the SDK's optional images are empty unless an app gives one) */
    public boolean hasDrawable(int resId) {
        return getDrawable(resId) != null;
    }

    public Drawable getDrawable(int resId) {
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * @param type      the error
     * @param messageId the message, or 0 for the error type's own
     * @return the message with the error's code
     */
    public ErrorMessage getErrorMessage(ErrorType type, int messageId) {
        String message = getString(messageId != 0 ? messageId : type.getMessageId());
        return new ErrorMessage(message + "\n" + context.getString(R.string.dpointsdk_error_code, type.getCode()));
    }
}
