/*
 * Fetches every configuration document updated since the last saved fetch time. When any come
 * back, they replace the configuration JSON in preferences and the fetch time moves forward. run
 * checks the activity and the network, queries Firestore and passes the documents to
 * configurationConverter, which builds the JSON and resolves the supplied TaskCompletionSource.
 * Unlike the banner fetches, there is no language filter and no merge with stored data.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.Configuration;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.DateUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationRunnable implements Runnable {
    private static final String TAG = "ConfigurationRunnable";
    private static final String COLLECTION_PATH = "configurations";

    // Firebase
    private final FirebaseFirestore firebaseFirestore;

    private final WeakReference<BaseAppCompatActivity> weakReference;

    private final TaskCompletionSource<String> taskCompletionSource;

    /**
     * Taken in run just before the query and saved only when documents arrived, so updates made
     * during the fetch fall after it next time.
     */
    private String fetchStartTime;

    public ConfigurationRunnable(BaseAppCompatActivity activity,
                                 TaskCompletionSource<String> taskCompletionSource,
                                 FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<BaseAppCompatActivity>(activity);
        this.taskCompletionSource = taskCompletionSource;

        this.firebaseFirestore = firebaseFirestore;
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();
        // An absent, finishing or destroyed activity ends the run here without setting any result
        // on the completion source. The network check below cancels instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // ネットワークの接続状態を確認
        if (!NetworkCheckUtil.isConnect(activity)) {
            setCancelResult();
            return;
        }

        // Lastフェッチ日時を取得
        final Date lastFetchConfiguration = DateUtil.parseDateTimeAnother(PreferencesUtil.getLastFetchConfiguration(activity));
        fetchStartTime = DateUtil.getCurrentTime();

        // Only documents changed after the last fetch come back, and every one of them is kept,
        // with no per-document filter.
        firebaseFirestore.collection(COLLECTION_PATH)
                .whereGreaterThan("updatedAt", lastFetchConfiguration) // Lastフェッチ日時より新しい情報のみ取得
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<Configuration> list = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Configuration configuration = document.toObject(Configuration.class);
                                list.add(configuration);
                            }

                            try {
                                configurationConverter(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 取得失敗
                                setCancelResult();
                            }
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            // 取得失敗
                            setCancelResult();
                        }
                    }
                });
    }

    private void configurationConverter(List<Configuration> configurationList) throws JSONException {
        BaseAppCompatActivity activity = weakReference.get();
        // Same activity check as in run, again returning without a result, since the activity may
        // have gone away while the query ran.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // JSON加工
        JSONArray jsonArray = new JSONArray();
        // Each document becomes one object of five fields, and the whole array overwrites the
        // stored configuration, so stored entries absent from this fetch are not kept. Example:
        // one document changed since the last fetch stores a one-element array.
        for (Configuration data : configurationList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("androidForcedVersion", data.getAndroidForcedVersion());
            jsonObject.put("androidArbitraryVersion", data.getAndroidArbitraryVersion());
            jsonObject.put("terminated", data.isTerminated());
            jsonObject.put("theme", data.getTheme());
            jsonObject.put("updatedAt", data.getUpdatedAt());
            jsonArray.put(jsonObject);
        }

        // An empty fetch keeps the stored configuration and the old fetch time, and the task
        // resolves as cancelled.
        if (jsonArray.length() != 0) {
            // Preferenceに共通情報（JSON）をセット
            PreferencesUtil.setConfiguration(activity, jsonArray.toString());

            // Lastフェッチ日時を更新
            PreferencesUtil.setLastFetchConfiguration(activity, fetchStartTime);

            // タスク終了処理
            setCompleteResult();
        } else {
            // タスク終了処理
            setCancelResult();
        }
    }

    private void setCompleteResult() {
        Log.d(TAG, "Configuration loading completed");
        taskCompletionSource.setResult("Configuration loading completed");
    }

    private void setCancelResult() {
        Log.d(TAG, "Configuration loading cancelled");
        // Cancellation is still a successful result; callers tell it from completion only by this
        // string.
        taskCompletionSource.setResult("Configuration loading cancelled");
    }
}
