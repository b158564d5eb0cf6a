/*
 * Shows a modal guide that asks for consent to location access, saves the checkbox choice, and
 * then either requests the location permissions or closes. Back and outside touches can't close
 * it, so the settings button is the only way out. The host must call setActivity before showing it
 * and should handle the permission result for REQUEST_CODE, because a checked box leaves this
 * dialog open while the system prompt runs. setDialogListener is optional; onDismiss calls
 * closeCallBack only when a listener is set.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.extension.DialogListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.Objects;

public class PermissionGuideDialog extends DialogFragment {

    /**
     * Request code passed to requestPermissions; the result reaches the activity's permission
     * callback tagged with this value.
     */
    public static final int REQUEST_CODE = 1000;

    private DialogListener dialogListener;
    private Activity activity;

    /**
     * Assigned in onCreateDialog and read when the settings button is tapped, so it always refers
     * to the current dialog's checkbox.
     */
    private CheckBox checkBox = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        if(activity == null) return super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(activity);
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_location);
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCanceledOnTouchOutside(false);

        checkBox = dialog.findViewById(R.id.checkbox);

        // Background location is added only when the device runs exactly API 29 (Q); every other
        // version requests fine and coarse location only.
        final String[] permissions = (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) ?
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        dialog.findViewById(R.id.setting_btn).setOnClickListener((view) -> {
            FirebaseManager.getInstance().logEvent("permission_push_on", null);
            final boolean isChecked = checkBox.isChecked();
            // The choice is saved whether or not the box is checked, before deciding whether to
            // request or dismiss.
            PreferencesUtil.setLocationApproval(activity, isChecked);
            if(isChecked) {
                // The dialog is not dismissed on this path.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            }else {
                this.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(@NonNull DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key, together with setCanceledOnTouchOutside(false), leaves
                // the button as the only way to close the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        TextView textView = dialog.findViewById(R.id.notice_text);
        // Lets the notice text scroll inside its own view when it is longer than the space given.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment recreated without setActivity has no activity and is closed instead of being
        // left on screen.
        if(activity == null) dismiss();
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
