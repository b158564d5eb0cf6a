/*
 * Shows a dialog that explains the club login and offers a close button and a login button. The
 * login type and message come from arguments set by withArguments, which the subclasses call with
 * their own type and text. createContentView inflates the layout, sets its texts through
 * ResourceHelper, and wires the buttons. Close goes through onBackKeyPressed. Login reads the
 * stored type, dismisses the dialog, starts the login in that type's mode and finishes the host
 * screen.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.data.ResourceHelper;
import com.ixvano.android.dpointsdk.model.ClubRequestParams;
import com.ixvano.android.dpointsdk.model.ConfigConstants;
import com.ixvano.android.dpointsdk.model.LoginType;

/**
 * Explains the club login and starts it: the login screen opens (and the card screen after it),
 * and the screen showing this dialog closes.
 */
public class ExplainDialogFragment extends LoginDialogBase {
    private static final String TAG = ExplainDialogFragment.class.getSimpleName();
    private static final String ARG_LOGIN_TYPE = TAG + "_A_01";
    private static final String ARG_MESSAGE_ID = TAG + "_A_02";

    /**
     * Stores the explain-login text with the given type; subclasses call withArguments directly
     * with their own message.
     */
    public static ExplainDialogFragment newInstance(LoginType loginType, ClubRequestParams params,
                                                    ConfigConstants config) {
        return withArguments(new ExplainDialogFragment(), loginType, R.string.dpointsdk_text_explain_login);
    }

    /**
     * The type is saved as its int value and turned back into a LoginType with fromValue when the
     * login button is tapped.
     */
    static <T extends ExplainDialogFragment> T withArguments(T fragment, LoginType loginType, int messageId) {
        Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_TYPE, loginType.getValue());
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    View createContentView() {
        // Set here because createContentView runs while the dialog is built, so the name is ready
        // when LoginDialogBase.onStart sends it to analytics.
        screenName = "SDK_LoginExplain";
        // Declared final so that the login click listener below can read it later.
        final Bundle args = requireArguments();
        View view = View.inflate(getActivity(), R.layout.fragment_explain_dialog, null);
        Context context = requireContext();
        // All texts go through ResourceHelper, built with the point data store, and not through a
        // plain getString.
        ResourceHelper helper = new ResourceHelper(AppContext.getInstance().getPointDataStore(), context);
        ((TextView) view.findViewById(R.id.tv_title)).setText(helper.getString(R.string.dpointsdk_title_explain));
        ((TextView) view.findViewById(R.id.tv_explain)).setText(helper.getString(args.getInt(ARG_MESSAGE_ID)));
        ((TextView) view.findViewById(R.id.tv_login)).setText(helper.getString(R.string.dpointsdk_button_login));

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(screenName, "ButtonTap", "Close");
                onBackKeyPressed();
            }
        });
        view.findViewById(R.id.fl_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(screenName, "ButtonTap", "Login");
                // The activity is read before dismiss() so that starting the login and finishing
                // the screen use the same activity reference.
                FragmentActivity activity = requireActivity();
                LoginType loginType = LoginType.fromValue(args.getInt(ARG_LOGIN_TYPE));
                dismiss();
                // The next screen is started from the still-running activity, which is finished
                // only afterwards.
                AppContext.getInstance().startLogin(activity, loginType.getLoginMode());
                activity.finish();
            }
        });
        return view;
    }
}
