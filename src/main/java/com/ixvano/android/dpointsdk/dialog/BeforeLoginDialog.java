/*
 * Shows the screen that comes before dpoint club login and sends the user on from there.
 * createContentView inflates the layout and wires every click listener, then fills the texts
 * through a ResourceHelper built over the PointDataStore. The next button and, unless the data
 * store hides it, the other-ID button both dismiss this dialog and call showLoginOrTosDialog with
 * their LoginType. That method opens the explanation/login dialog for registered users and the
 * terms dialog for everyone else. The underlined link starts a TosTask on the FAQ URL from the
 * data store.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

/**
 * Class shown before login to dpoint club.
 */

public class BeforeLoginDialog extends LoginDialogBase {
    /** Tag for log output. */
    private static final String TAG = BeforeLoginDialog.class.getSimpleName();

    /**
     * to set up all layouts.
     */
    private void setupLayout(final View view, final ResourceHelper helper, final boolean isWithPoinco) {
        ((TextView)view.findViewById(R.id.tv_title)).setText(helper.getString(R.string.title_before_login_dialog));
        ((TextView)view.findViewById(R.id.tv_explain_1)).setText(helper.getString(R.string.text_description_before_first_login_dialog));
        ((TextView)view.findViewById(R.id.tv_explain_2)).setText(helper.getString(R.string.text_description_before_latter_login_dialog));
        ((TextView)view.findViewById(R.id.tv_next)).setText(helper.getString(R.string.button_next));
        ((TextView)view.findViewById(R.id.tv_other_login)).setText(helper.getString(R.string.text_login_other_id));
        ((TextView)view.findViewById(R.id.tv_d_point_link)).setText(helper.getString(R.string.before_login_dialog_d_point_link));

        // When the login_explain drawable exists, the poinco block is shown with that image and
        // the separate title is hidden, whatever isWithPoinco says.
        if (helper.hasDrawable(R.drawable.login_explain)) {
            ImageView infoImage = view.findViewById(R.id.iv_first_info);
            infoImage.setImageDrawable(helper.getDrawable(R.drawable.login_explain));

            view.findViewById(R.id.rl_with_poinco).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_title_not_with_poinco).setVisibility(View.GONE);
        } else {
            // Without the drawable, isWithPoinco shows exactly one of the two views. With true the
            // poinco block is visible and the separate title hidden; with false it is the other
            // way round, and that title gets the same text as tv_title.
            view.findViewById(R.id.rl_with_poinco).setVisibility(isWithPoinco ? View.VISIBLE : View.GONE);

            View titleView = view.findViewById(R.id.tv_title_not_with_poinco);
            titleView.setVisibility(isWithPoinco ? View.GONE : View.VISIBLE);
            ((TextView)titleView).setText(helper.getString(R.string.title_before_login_dialog));
        }
    }

    /**
     * Shows login dialog fragment or TOS dialog fragment.
     *
     * @param loginType login type
     */
    private void showLoginOrTosDialog(final LoginType loginType) {
        // Both callers have already dismissed this dialog, so with no fragment manager the flow
        // just stops and the user sees no further dialog.
        if (null == getFragmentManager()) {
            return;
        }

        //next, show login or tos fragment.
        DialogFragment fragment;
        String tag;
        PointDataStore dataStore = AppContext.getInstance().getPointDataStore();
        // Registered users skip the terms. Unregistered users get TosDialog with the same login
        // type; after they agree, it opens the same ExplainDialogFragment with default parameters.
        if (dataStore.isRegistered()) {
            fragment = ExplainDialogFragment.newInstance(loginType, ClubRequestParams.getDefault(), ConfigConstants.getDefault());
            tag = "TAG_LOGIN_DIALOG";
        } else {
            fragment = TosDialog.newInstance(loginType);
            tag = "TAG_TOS_DIALOG";
        }
        fragment.show(getFragmentManager(), tag);
    }

    /**
     * Method to get the FAQ URL and load the page.
     */
    private void loadFaqPage() {
        PointDataStore dataStore = AppContext.getInstance().getPointDataStore();
        // The TosTask receives this fragment, and this dialog is not dismissed, unlike the two
        // login buttons.
        new TosTask(dataStore.getFaqUrl(), this).execute();
    }

    /**
     * Get an instance of your own class.
     *
     * @return BeforeLoginDialog
     */
    public static BeforeLoginDialog newInstance() {
        return new BeforeLoginDialog();
    }

    /**
     * Creates a {@link View} that is set to the contents.
     *
     * @return fragment view
     */
    @Override
    View createContentView() {
        // screenName is set before any listener is created because every analytics event sent from
        // the listeners below reads it.
        screenName = "SDK_FirstInfo";
        View view = View.inflate(getActivity(), R.layout.fragment_before_login_dialog, null);
        // Without a context, the bare inflated view is returned without listeners or texts, so
        // none of its buttons react.
        if(null == getContext()) {
            return view;
        }
        final PointDataStore dataStore = AppContext.getInstance().getPointDataStore();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            /**
             * triggered when close icon is clicked.
             */
            @Override
            public void onClick(final View v) {
                Logger.verbose(TAG, "iv_close.onClick:");
                Analytics.sendEvent(screenName, "ButtonTap", "Close");
                // The close icon reuses the base class back-key handling instead of dismissing the
                // dialog directly.
                onBackKeyPressed();
            }
        });

        view.findViewById(R.id.fl_btn_login).setOnClickListener(new View.OnClickListener() {

            /**
             * triggered when login button is clicked.
             */
            @Override
            public void onClick(final View v) {
                Logger.verbose(TAG, "btn_login.onClick:");
                Analytics.sendEvent(screenName, "ButtonTap", "Next");
                // Dismissing first and then showing the next dialog keeps the two dialogs from
                // being shown at once.
                dismiss();
                showLoginOrTosDialog(LoginType.getDefault());
            }
        });

        // When the data store hides the other-ID button, it is removed from the layout and gets no
        // listener.
        if (dataStore.isAnotherIdLoginHidden()) {
            view.findViewById(R.id.fl_another_id_login).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.fl_another_id_login).setOnClickListener(new View.OnClickListener() {

                /**
                 * triggered when other id login button is clicked.
                 */
                @Override
                public void onClick(final View v) {
                    Logger.verbose(TAG, "ll_another_id_login.onClick:");
                    Analytics.sendEvent(screenName, "ButtonTap", "LoginWithAnotherAccount");

                    dismiss();
                    // FORCE_OTHER_ID is passed through to ExplainDialogFragment or TosDialog,
                    // whichever is shown, in place of the default type used by the next button.
                    showLoginOrTosDialog(LoginType.FORCE_OTHER_ID);
                }
            });
        }

        //for D-Point link
        TextView titleLink = view.findViewById(R.id.tv_d_point_link);
        titleLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.verbose(TAG, "ll_d_point_link.onClick:");
                Analytics.sendEvent(screenName, "ButtonTap", "FAQ");
                loadFaqPage();
            }
        });
        //add underline to text
        titleLink.setPaintFlags(titleLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The helper reads its texts and drawables with the same data store that decides the
        // poinco layout below.
        ResourceHelper helper = new ResourceHelper(dataStore, getContext());
        setupLayout(view, helper, dataStore.isWithPoinco());

        return view;
    }
}
