package com.ixvano.android.dpointsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.data.PointDataStore;
import com.ixvano.android.dpointsdk.data.ResourceHelper;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.model.ClubRequestParams;
import com.ixvano.android.dpointsdk.model.ConfigConstants;
import com.ixvano.android.dpointsdk.model.LoginType;
import com.ixvano.android.dpointsdk.task.TosTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog that shows Terms of Service.
 */

public class TosDialog extends WebViewDialogBase {
    /** tag for log. */
    private static final String TAG = TosDialog.class.getSimpleName();
    /** tag for arguments. */
    private static final String ARG_LOGIN_TYPE = TAG + "_001";
    /** dialog tag. */
    private static final String LOGIN_DIALOG_TAG = TAG + "_002";
    /** agree button. */
    private FrameLayout agreeButton;
    /** loginType. */
    private LoginType loginType;

    /**
     * create instance.
     *
     * @param loginType type of login
     * @return dialog object
     */
    static TosDialog newInstance(final LoginType loginType) {
        TosDialog fragment = new TosDialog();

        Bundle args = new Bundle();
        // The login type is stored as its int value and turned back into a LoginType in
        // onCreateDialog, so it survives fragment recreation.
        args.putInt(ARG_LOGIN_TYPE, loginType.getValue());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * setup text for terms of service page.
     *
     * @param view view of terms of service page
     */
    private void setupTexts(final View view) {
        Context context = getContext();
        if(context == null) {
            // When the fragment is detached, the title and button keep their layout defaults.
            return;
        }
        PointDataStore dataStore = AppContext.getInstance().getPointDataStore();
        ResourceHelper helper = new ResourceHelper(dataStore, getContext());

        ((TextView) view.findViewById(R.id.tv_title)).setText(helper.getString(R.string.tos_dialog_title));
        ((TextView) view.findViewById(R.id.tv_agree)).setText(helper.getString(R.string.tos_dialog_button));
    }

    /**
     * close activity.
     */
    private void closeActivity() {
        // Finishing the host activity closes this dialog along with it.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * load default terms.
     *
     * @return contents
     */
    private String loadDefaultTos() {
        // Returns null when detached or when reading or closing fails. onLoadError treats null and
        // empty the same way.
        Context context = getContext();
        if (context == null) {
            return null;
        }

        String data = null;
        //load terms of service from "res/raw".
        InputStream inputStream = getContext().getResources().openRawResource(R.raw.sla);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        try {
            byte[] buffer = new byte[1024];
            int offset;
            while (true) {
                // read returns -1 only at end of stream; a 0-byte read writes nothing and the loop
                // continues.
                offset = inputStream.read(buffer);
                if (0 <= offset) {
                    outputStream.write(buffer, 0, offset);
                } else {
                    break;
                }
            }
            // Decoded as UTF-8, the same charset passed to loadData.
            data = outputStream.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, "failed to load internal default tos", e);
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                Logger.error(TAG, "failed to load internal default tos", e);
                // contents are discarded when closing fails
                data = null;
            }
        }
        return data;
    }

    /**
     * if agreed successfully.
     */
    private void onAgreed() {
        //open login dialog.
        AppContext.getInstance().getPointDataStore().saveTosAgreed();
        // Agreement is saved before this check, so it is kept even when the explain dialog cannot
        // be shown.
        if (null == getFragmentManager()) {
            return;
        }
        ExplainDialogFragment.newInstance(loginType,
                ClubRequestParams.getDefault(), ConfigConstants.getDefault())
                .show(getFragmentManager(), LOGIN_DIALOG_TAG);
    }

    /**
     * close dialog request.
     */
    @Override
    void onBackKeyPressed() {
        // The back key closes the whole activity, not only this dialog.
        Analytics.sendEvent(screenName, "BackKey", "Close");
        closeActivity();
    }

    /**
     * Creates a {@link View} that is set to the contents.
     *
     * @return fragment view
     */
    @Override
    View createContentView() {
        heightRatio = 0.95f;
        widthRatio = 0.97f;

        View view = View.inflate(getActivity(), R.layout.fragment_tos_dialog, null);

        webView = view.findViewById(R.id.wv_tos);
        progressBar = view.findViewById(R.id.progress_tos);

        agreeButton = view.findViewById(R.id.fl_tos_agreed_button);
        // The agree button stays disabled until onPageCompleted, so the user cannot agree before
        // the terms have loaded.
        agreeButton.setEnabled(false);

        agreeButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when the agree button is clicked.
             */
            @Override
            public void onClick(final View v) {
                Logger.verbose(TAG, "fl_tos_agreed_button.onClick");
                Analytics.sendEvent(screenName, "ButtonTap", "Agree");

                dismiss();
                onAgreed();
            }
        });

        view.findViewById(R.id.iv_tos_close).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when the close button is clicked.
             */
            @Override
            public void onClick(final View v) {
                Logger.verbose(TAG, "iv_tos_close.onClick");
                Analytics.sendEvent(screenName, "ButtonTap", "Close");

                dismiss();
                closeActivity();
            }
        });
        setupTexts(view);
        return view;
    }

    /**
     * this method is called when html content loading is completed.
     *
     * @param url url of the page we loaded
     */
    @Override
    void onPageCompleted(final String url) {
        agreeButton.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(true);
    }

    /**
     * to load default html contents.
     */
    @Override
    void onLoadError() {
        // On a load error the button is hidden and disabled. Only onPageCompleted turns it back
        // on.
        agreeButton.setVisibility(View.INVISIBLE);
        agreeButton.setEnabled(false);

        String defaultTosContent = loadDefaultTos();
        if(TextUtils.isEmpty(defaultTosContent)) {
            Logger.notice(TAG, "failed to load internal data");
        } else {
            // The bundled terms are shown in place of the remote page.
            webView.loadData(defaultTosContent, "text/html", "utf-8");
        }
    }

    /**
     * triggers {@link TosTask} for the clicked url.
     *
     * @param url target url
     * @return if you process this URL, set true.
     */
    @Override
    boolean handleUrl(final String url) {
        // Every link inside the terms goes to TosTask instead of the WebView; returning true keeps
        // the terms page in place.
        Analytics.sendEvent(screenName, "ButtonTap", url);
        new TosTask(url, this).execute();
        return true;
    }

    //region DialogFragment override

    /**
     * Called when a dialog is created.
     *
     * @param savedInstanceState savedInstanceState
     * @return Dialog object
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateDialog:");

        // screenName is set before createDialog so later analytics events carry it.
        screenName = "SDK_TOS";
        Dialog dialog = createDialog();
        // When a dialog already exists, the arguments are not re-read and the terms url is not
        // reloaded.
        if (null == dialog) {
            Logger.warn(TAG, "onCreateDialog: already dialog created ");
            //already created.
            return getDialog();
        }

        Bundle args = getArguments();
        // Missing arguments fall back to the default login type.
        loginType = (null == args) ? LoginType.getDefault() : LoginType.fromValue(args.getInt(ARG_LOGIN_TYPE));

        PointDataStore dataStore = AppContext.getInstance().getPointDataStore();
        // If this url fails, onLoadError shows the bundled copy instead.
        loadUrl(dataStore.getTosUrl());

        return dialog;
    }

    //endregion

}
