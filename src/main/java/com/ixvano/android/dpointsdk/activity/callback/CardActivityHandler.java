/*
 * Bridges CardDialogHandler callbacks to a CardActivity. Dialog requests become fragments shown
 * through the activity's support fragment manager. The proceed check defers to the activity. A
 * download request prepares the activity, starts PointInfoDownloadService and then hides the
 * loading indicator.
 */
package com.ixvano.android.dpointsdk.activity.callback;

import android.content.Intent;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.dialog.ConfirmDialogFragment;
import com.ixvano.android.dpointsdk.dialog.ErrorDialogFragment;
import com.ixvano.android.dpointsdk.loading.LoadingController;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

public class CardActivityHandler implements CardDialogHandler {
    /**
     * Fixed fragment tags keep the two dialog kinds apart in the fragment manager; the
     * ApiResultCode overload shows an ErrorDialogFragment under ERROR_TAG.
     */
    private static final String CONFIRM_TAG = CardActivityHandler.class.getSimpleName() + "_001";
    private final CardActivity activity;
    private static final String ERROR_TAG = CardActivityHandler.class.getSimpleName() + "_002";

    public CardActivityHandler(CardActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing loading controller is skipped, so hiding it does nothing instead of throwing.
     */
    private void dismissLoading() {
        LoadingController loading = activity.getLoadingController();
        if (loading != null) {
            loading.setVisible(false);
        }
    }

    @Override
    public void showConfirmDialog(ApiResultCode code) {
        ErrorDialogFragment.newInstance(activity, code).show(activity.getSupportFragmentManager(), ERROR_TAG);
    }

    @Override
    public void showConfirmDialog(ConfirmMessage confirmMessage) {
        ConfirmDialogFragment.newInstance(activity, confirmMessage).show(activity.getSupportFragmentManager(), CONFIRM_TAG);
    }

    @Override
    public boolean canProceed() {
        return activity.isProcessable();
    }

    @Override
    public void startPointInfoDownload() {
        // Runs before the service is started; the loading indicator is then hidden as soon as the
        // start request is made, not when the download ends.
        activity.prepareDownload();
        activity.startService(new Intent(activity, PointInfoDownloadService.class));
        dismissLoading();
    }
}
