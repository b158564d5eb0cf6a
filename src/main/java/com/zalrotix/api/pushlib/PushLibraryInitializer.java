/*
 * Hooks the push library into LibraryContext startup. attach installs SettingsDelegate as the
 * SdkContext instance, ModelFactory as the PushModelFactory instance and the context in
 * ContextHolder, in that order, so the static managers and requests can run afterwards. When the
 * stored app version differs from the current one, it sends the saved device token again on a
 * background thread. It does this only if a token and a user id exist and the token is not yet
 * marked registered.
 */
package com.zalrotix.api.pushlib;

import android.content.Context;

import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.internal.service.GeofenceService;
import com.zalrotix.api.internal.util.VersionInfo;
import com.zalrotix.api.pushlib.core.TokenStore;
import com.zalrotix.api.pushlib.core.request.DeviceTokenRequest;
import com.zalrotix.api.pushlib.core.request.PushModelFactory;
import com.zalrotix.api.pushlib.core.request2.SdkContext;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

public final class PushLibraryInitializer implements GeofenceService {

    private Context context;

    @Override
    public void attach(LibraryContext context) {
        SettingsDelegate settings = new SettingsDelegate(context);
        SdkContext.setInstance(settings);

        ModelFactory modelFactory = new ModelFactory(context);
        PushModelFactory.setInstance(modelFactory);

        ContextHolder.setContext(context);

        // Only a version change starts the resend; with an unchanged version, an unregistered
        // token is sent again by the next registerDeviceToken call.
        if (!VersionInfo.getStoredVersion(context.getContext())
                .equals(VersionInfo.getCurrentVersion(context.getContext()))) {
            final TokenStore tokenStore = new TokenStore(context.getContext());
            final String token = tokenStore.getToken();
            final String lineId = context.getUserId();
            final boolean sent = tokenStore.isRegistered();
            if (token != null && lineId != null && !sent) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceTokenRequest request = new DeviceTokenRequest.Builder()
                                .setDeviceToken(token)
                                .build();
                        // An error is ignored and leaves the registered flag false, so the same
                        // check can try again later; success marks the stored token registered.
                        request.execute(new Callback<Void>() {
                            @Override
                            public void onError(RequestError error) {
                            }

                            @Override
                            public void onComplete(Void result) {
                                tokenStore.setRegistered();
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
