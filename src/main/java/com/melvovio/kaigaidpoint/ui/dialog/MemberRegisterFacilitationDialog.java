/*
 * Shows a borderless popup offering sign-up, login, a never-show-again choice and a close button,
 * and logs an analytics event when it opens and for each choice. The host must call setActivity
 * and setDialogListener before showing it, since the window is built on the stored activity and
 * the buttons report to the listener. Every button ends in dismiss, so onDismiss calls
 * closeCallBack after whichever click callback ran. When the fragment has no activity,
 * onCreateDialog returns the default dialog and onResume dismisses it at once.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.extension.DialogListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.Objects;

public class MemberRegisterFacilitationDialog extends DialogFragment {

    private DialogListener dialogListener;
    /**
     * Set only through setActivity and not kept in the arguments, so a fragment rebuilt by the
     * framework has it null; both null checks below cover that case.
     */
    private Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        if(activity == null) return super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(activity);
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_member_register_facilitation);
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dim flag is added after the amount is set to 0, so the screen behind the dialog is
        // not visibly darkened.
        lp.dimAmount = 0f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A fully transparent window background lets the layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        dialog.findViewById(R.id.register_btn).setOnClickListener((view) -> {
            dialogListener.clickPositiveButton();
            FirebaseManager.getInstance().logEvent("dpoint_SDK_register_modal_signup", null);
            this.dismiss();
        });

        dialog.findViewById(R.id.login_btn).setOnClickListener((view) -> {
            dialogListener.clickNegativeButton();
            FirebaseManager.getInstance().logEvent("dpoint_SDK_register_modal_login", null);
            this.dismiss();
        });

        // Unlike login, this stores false for the register appeal preference before reporting the
        // negative click.
        dialog.findViewById(R.id.not_display_btn).setOnClickListener((view) -> {
            PreferencesUtil.setIsDisplayAppealRegister(activity, false);
            dialogListener.clickNegativeButton();
            FirebaseManager.getInstance().logEvent("dpoint_SDK_register_modal_never", null);
            this.dismiss();
        });

        // Close reports no click to the listener; only closeCallBack from onDismiss reaches it.
        dialog.findViewById(R.id.close_btn).setOnClickListener((view) -> {
            FirebaseManager.getInstance().logEvent("dpoint_SDK_register_modal_close", null);
            this.dismiss();
        });

        // The opening event records the top screen as the page shown before the modal.
        Bundle params = new Bundle();
        params.putString("dpoint_SDK_register_modal_before_page", Constants.VIEW_NAME.TOP.getName());
        FirebaseManager.getInstance().logEvent("dpoint_SDK_register_modal", params);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(activity == null) {
            dismiss();
            return;
        }

        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.D_POINT_SDK_REGISTER_MODAL);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dialogListener != null) {
            dialogListener.closeCallBack();
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
