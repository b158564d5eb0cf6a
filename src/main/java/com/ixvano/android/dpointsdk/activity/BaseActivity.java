package com.ixvano.android.dpointsdk.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

/**
 * Base of the SDK's screens.
 */
abstract class BaseActivity extends FragmentActivity {
    /** whether a login with another ID may be offered (the store's setting) */
    boolean anotherLoginAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PointDataStore store = AppContext.getInstance().getPointDataStore();
        anotherLoginAllowed = store != null && !store.isAnotherIdLoginHidden();
    }
}
