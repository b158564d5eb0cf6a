package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvovio.kaigaidpoint.R;

import java.lang.ref.WeakReference;

/**
 * Image cache
 */
public class ImageCache {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ImageCache instance;

    static {
        instance = new ImageCache();
    }

    /**
     * Weak so the cache does not keep a context alive. setContext must run before load, since this
     * field is null until then.
     */
    private WeakReference<Context> weakContext;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Sets context.
     *
     * @param context context
     */
    public void setContext(Context context) {
        weakContext = new WeakReference<>(context);
    }

    /**
     * Load
     *
     * @param url       url
     * @param imageView image view
     */
    public void load(String url, ImageView imageView) {
        Context context = weakContext.get();

        // Without a live context or a url, the placeholder is set directly.
        if (context != null && url != null) {
            // if context and url is not null
            Glide.with(context).load(url)
                    .placeholder(R.drawable.no_images)
                    .error(R.drawable.no_images)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.no_images);
        }
    }
}
