/*
 * Opens a URL with an ACTION_VIEW intent from the host fragment's context. If nothing can handle
 * it, it shows BrowserErrorDialog through the host's parent fragment manager.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.BrowserErrorDialog;
import com.ixvano.android.dpointsdk.log.Logger;

/**
 * Opens a page of the terms or the FAQ in the browser; when no browser can open it, the host
 * fragment shows the browser error.
 */
public class TosTask {
    private static final String TAG = TosTask.class.getSimpleName();
    private final String url;
    private final Fragment host;

    public TosTask(String url, Fragment host) {
        this.url = url;
        this.host = host;
    }

    public void execute() {
        Context context = host.getContext();
        // A detached host has no context, so nothing is opened and no dialog is shown.
        if (context == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(url)) {
                // An empty URL is thrown as ActivityNotFoundException, so it takes the same path
                // as a missing browser and shows the same dialog.
                throw new ActivityNotFoundException("no url");
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "can't open " + url);
            BrowserErrorDialog.newInstance(context, AppContext.getInstance().getPointDataStore().isWithPoinco())
                    .show(host.getParentFragmentManager(), TAG);
        }
    }
}
