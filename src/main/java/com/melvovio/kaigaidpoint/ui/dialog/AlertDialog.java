/*
 * Base DialogFragment with two ways to build a platform AlertDialog: a title, message and two
 * buttons, or a custom view only. Both send the builder through the decorateDialog hook just
 * before create, so a subclass can adjust either form in one place.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import javax.annotation.Nonnull;

/**
 * AlertDialogクラス
 */
public abstract class AlertDialog extends DialogFragment {

    protected Dialog createDialog(final String title,
                                  final String message,
                                  final String textPositive,
                                  final String textNegative,
                                  DialogInterface.OnClickListener listenerPositive,
                                  DialogInterface.OnClickListener listenerNegative) {

        // getActivity is non-null only while attached, so these builders are meant for
        // onCreateDialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(textPositive, listenerPositive)
                .setNegativeButton(textNegative, listenerNegative);

        // The hook runs after the standard fields are set, so an override can replace any of them.
        decorateDialog(builder);

        return builder.create();
    }

    /**
     * Sets no title, message or buttons; the given view must supply all controls.
     */
    protected Dialog createDialog(View vParent) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setView(vParent);

        decorateDialog(builder);

        return builder.create();

    }

    /**
     * ダイアログ生成前にBuilderを装飾する(必要に応じてサブクラスで上書きする)
     */
    protected void decorateDialog(@Nonnull android.app.AlertDialog.Builder builder) {
    }

}
