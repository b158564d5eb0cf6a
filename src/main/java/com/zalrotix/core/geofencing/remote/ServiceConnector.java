/*
 * Binds to a service whose binder implements StatusService, runs work once connected, and waits on
 * a background thread until a keyed task reaches an expected running state. runWhenConnected binds
 * when needed and runs its runnable on the main thread. waitForState registers a StatusCallback
 * and reports onStarted, then onCompleted, onError or a timeout; after that it unregisters while
 * still connected and unbinds. The ServiceConnection and the statusService proxy are instance
 * state shared by these calls.
 */
package com.zalrotix.core.geofencing.remote;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.state.PreferenceStoreBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * サービスへのバインドと、ステータスの取得・待機を管理する。
 *
 * @param <T> サービスの業務処理Service
 */
public class ServiceConnector<T extends Service> {

    /**
     * Static, and waitForState holds it for the whole wait, so waits from all connectors run one
     * after another.
     */
    private static final Object LOCK = new Object();

    /**
     * In waitForState, onStarted comes once the callback is registered, followed by onCompleted
     * when the state matches, or onError on a reported error, an exception or a five-second
     * timeout.
     */
    public interface Callback2 {
        void onStarted();

        void onError(GeofencingException error);

        void onCompleted();
    }

    private StatusService statusService;
    private Context context;
    private ServiceConnection connection;
    private Class<T> serviceClass;
    private Handler handler;

    public ServiceConnector(Context context, Class<T> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call makes a new ServiceConnection and overwrites the field, so unbind releases only
     * the latest one. The runnable runs from onServiceConnected, which Android delivers on the
     * main thread.
     */
    private boolean bindAndRun(final Runnable runnable) {
        Intent intent = new Intent(context, serviceClass);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                statusService = StatusService.Stub.asInterface(service);
                runnable.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                statusService = null;
            }
        };
        boolean bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Even a failed bindService needs unbindService to release the connection, so unbind is
        // called before returning false.
        if (!bindResult) {
            unbind();
        }
        return bindResult;
    }

    public void unbind() {
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound, for example on a second unbind with the same field; the exception is
                // swallowed.
                context.unbindService(connection);
            } catch (Exception ex) {
                // nop
            }
        }
        statusService = null;
    }

    /**
     * 対象サービスのステータスを問い合わせる。
     *
     * @param targetClass 業務処理クラス
     * @return true：実行中、false： 停止中(失敗によるfalseを含む)
     */
    public boolean isRunning(final Class<? extends PreferenceStoreBase> targetClass) {
        if (statusService != null) {

            try {
                return statusService.isRunning(targetClass.getName());
            } catch (RemoteException ex) {
                //TODO add logging
            }

        }
        return false;
    }

    /**
     * 対象サービスのステータスが期待した状態になるまで待機する。
     *
     * @param expectedStatus サービスが変更されるべき状態 true:開始時、false:停止時
     * @param targetClass    業務処理クラス
     * @param callback       通信経過結果を返すコールバック
     */
    public void waitForState(final boolean expectedStatus,
                             final Class<? extends PreferenceStoreBase> targetClass,
                             final Callback2 callback) {

        // Without a connection nothing happens and no callback method is called.
        if (statusService != null) {

            // A separate thread, because the wait below blocks for up to five seconds.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Released by a matching state or by an error. If 5 seconds pass first,
                        // the caller gets onError.
                        final CountDownLatch latch = new CountDownLatch(1);

                        synchronized (LOCK) {

                            StatusCallback statusCallback = new StatusCallback.Stub() {

                                @Override
                                public void onStateChanged(boolean isRunning) throws RemoteException {
                                    // コールバックでステータスを取得した後。
                                    // 期待したステータスが取得できた場合は、リスナーを解除。

                                    if (expectedStatus == isRunning) {
                                        callback.onCompleted();
                                        latch.countDown();
                                    }
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) throws RemoteException {
                                    ErrorCode code;
                                    try {
                                        // An unknown or null code name makes valueOf throw. The
                                        // code becomes INTERNAL_ERROR and the exception text is
                                        // put before the message, so an unknown code with message
                                        // "m" gives "<exception> m", which is never null.
                                        code = ErrorCode.valueOf(errorCode);
                                    } catch (Exception e) {
                                        code = ErrorCode.INTERNAL_ERROR;
                                        errorMessage = e.toString() + " " + errorMessage;
                                    }

                                    GeofencingException error = (errorMessage == null)
                                            ? new GeofencingException(code.getCode())
                                            : new GeofencingException(errorMessage, code.getCode());

                                    callback.onError(error);
                                    latch.countDown();
                                }
                            };
                            // A RemoteException here skips the inner try and its finally, and the
                            // outer catch reports it as onError.
                            statusService.registerCallback(targetClass.getName(), statusCallback);
                            try {
                                callback.onStarted();

                                try {
                                    // An interrupt ends the wait silently: neither onCompleted nor
                                    // onError is called, and the finally block still runs.
                                    if (!latch.await(5, TimeUnit.SECONDS)) {
                                        callback.onError(new GeofencingException("timeout", ErrorCode.INTERNAL_ERROR.getCode()));
                                    }
                                } catch (InterruptedException ex) {
                                    //何もしない
                                }
                            } catch (Exception ex) {
                                callback.onError(new GeofencingException(ex.toString(), ErrorCode.INTERNAL_ERROR.getCode()));
                            } finally {
                                // Read once into a local, because onServiceDisconnected can set
                                // the field to null on the main thread in the meantime.
                                StatusService service = statusService;
                                if (service != null) {
                                    service.unregisterCallback(targetClass.getName(), statusCallback);
                                }
                                unbind();
                            }

                        }
                    } catch (RemoteException e) {
                        callback.onError(new GeofencingException(e.toString(), ErrorCode.INTERNAL_ERROR.getCode()));
                    }
                }

            }).start();
        }
    }

    public boolean runWhenConnected(final Runnable runnable) {
        if (statusService == null) {
            return bindAndRun(runnable);
        } else {
            // Posted rather than run directly so the runnable always runs on the main thread, as
            // it does after a fresh bind; true here only means it was queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
            return true;
        }
    }
}
