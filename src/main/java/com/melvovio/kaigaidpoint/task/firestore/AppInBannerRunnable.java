/*
 * Fetches in-app banner documents for the selected language that changed since the last saved
 * fetch time, merges them into the banner JSON kept in preferences and reports the outcome through
 * the supplied TaskCompletionSource. run checks the activity and the network, queries Firestore
 * and hands the matches to appInBannerConverter. That method calls checkData, which merges with
 * the stored list through createData or updateData, and then writes the JSON and the new fetch
 * time. Every path ends in setResult, so the caller's task always succeeds and only its string
 * tells completion from cancellation.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.AppInBanner;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.DateUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInBannerRunnable implements Runnable {
    private static final String TAG = "AppInBannerRunnable";
    private static final String COLLECTION_PATH = "app_in_banners";

    // Firebase
    private final FirebaseFirestore firebaseFirestore;

    /**
     * Held weakly so a queued or in-flight fetch does not keep the activity alive; run and
     * appInBannerConverter re-read it and cancel when it is gone.
     */
    private final WeakReference<BaseAppCompatActivity> weakReference;

    private final TaskCompletionSource<String> taskCompletionSource;

    /**
     * Captured in run just before the query is sent, and saved as the new last fetch time only
     * after a non-empty fetch. Documents updated while the query is in flight therefore still
     * count as newer on the next run.
     */
    private String fetchStartTime;

    public AppInBannerRunnable(
            BaseAppCompatActivity activity,
            TaskCompletionSource<String> taskCompletionSource,
            FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<>(activity);
        this.taskCompletionSource = taskCompletionSource;

        this.firebaseFirestore = firebaseFirestore;
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();
        // A finishing or destroyed activity is treated like a collected one: the task resolves as
        // cancelled and no query is sent.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        // ネットワークの接続状態を確認
        if (!NetworkCheckUtil.isConnect(activity)) {
            setCancelResult();
            return;
        }

        // 選択中の言語情報を取得
        final Integer targetLanguage = PreferencesUtil.getLanguage(activity).getId();

        // Lastフェッチ日時を取得
        final Date lastFetchAppInBanner = DateUtil.parseDateTimeAnother(PreferencesUtil.getLastFetchAppInBanner(activity));
        fetchStartTime = DateUtil.getCurrentTime();

        firebaseFirestore.collection(COLLECTION_PATH)
                .whereEqualTo("language", targetLanguage) // 対象言語の情報のみ取得
                .whereGreaterThan("updatedAt", lastFetchAppInBanner) // Lastフェッチ日時より新しい情報のみ取得
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<AppInBanner> list = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            AppInBanner appInBanner = document.toObject(AppInBanner.class);
                            // Documents whose language field differs from the queried value are
                            // dropped again on the client before being kept.
                            if (appInBanner.getLanguage().equals(targetLanguage)) {
                                // The Firestore document id is copied into the model because
                                // updateData matches saved and fetched entries by it.
                                appInBanner.setId(document.getId());
                                list.add(appInBanner);
                            }
                        }

                        try {
                            appInBannerConverter(list);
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
                });
    }

    /**
     * An empty fetch leaves the stored JSON and the last fetch time untouched, so the same time
     * window is queried again next time.
     */
    private void appInBannerConverter(List<AppInBanner> appInBannerList) throws JSONException {
        BaseAppCompatActivity activity = weakReference.get();
        if (activity == null) {
            setCancelResult();
            return;
        }
        // 追加・更新対象が存在する？
        if (appInBannerList.size() > 0) {
            // 対象データ確認（保持しているデータに対して追加・更新を行う）
            appInBannerList = checkData(appInBannerList);

            // JSON加工
            JSONArray jsonArray = new JSONArray();
            // Only these eight fields are written, so a banner's deleted flag, language and
            // updatedAt are not kept in the stored JSON. The merged list can be empty when every
            // fetched entry was deleted; an empty array is then stored and the task still
            // completes.
            for (AppInBanner data : appInBannerList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", data.getId());
                jsonObject.put("captionTitle", data.getCaptionTitle());
                jsonObject.put("thumbnailImageUrl", data.getThumbnailImageUrl());
                jsonObject.put("link", data.getLink());
                jsonObject.put("linkDestination", data.getLinkDestination());
                jsonObject.put("startDate", data.getStartDate());
                jsonObject.put("endDate", data.getEndDate());
                jsonObject.put("publishedAt", data.getPublishedAt());
                jsonArray.put(jsonObject);
            }

            // Preferenceにアプリ内広告情報（JSON）をセット
            PreferencesUtil.setAppInBanner(activity, jsonArray.toString());

            // Lastフェッチ日時を更新
            PreferencesUtil.setLastFetchAppInBanner(activity, fetchStartTime);

            // タスク終了処理
            setCompleteResult();
        } else {
            // タスク終了処理
            setCancelResult();
        }
    }

    /**
     * アプリ内広告情報の追加対象・更新対象チェック
     *
     * @param fetchedList フェッチ結果（追加・更新対象）
     * @return 追加・更新対象データ
     */
    private List<AppInBanner> checkData(List<AppInBanner> fetchedList) {
        BaseAppCompatActivity activity = weakReference.get();
        // 保持しているアプリ内広告データを取得
        String json = PreferencesUtil.getAppInBanner(activity);
        // The stored JSON is parsed back into models so saved and fetched entries can be compared
        // by id; an empty result selects the first-save path.
        List<AppInBanner> savedList = SpJsonConverterUtil.getAppInBannerList(json);
        if (savedList.size() == 0) {
            // 保持していない場合は、追加目当てのリストで作られたデータをそのまま返す
            return createData(fetchedList);
        } else {
            // 保持しているデータに対して、追加リストか更新リストかを選別
            return updateData(savedList, fetchedList);
        }
    }

    // 保持しているデータが0件の場合、保持するデータにそのまま追加する
    private List<AppInBanner> createData(List<AppInBanner> targetList) {
        List<AppInBanner> saveList = new ArrayList<>();
        // 取得したデータの中で、論理削除以外はそのまま返す（新規のため更新時間に関係なくそのまま登録する）
        for (AppInBanner data : targetList) {
            // On a first save there is nothing to remove, so logically deleted entries are simply
            // skipped.
            if (!data.getDeleted()) {
                saveList.add(data);
            }
        }
        return saveList;
    }

    // 保持しているデータに対して、取得結果で更新・削除・追加を行う
    private List<AppInBanner> updateData(List<AppInBanner> savedList, List<AppInBanner> fetchedList) {
        // Example: saved [A, B], fetched [B', C, A-deleted]. The first loop drops A and replaces B
        // with B'. The second loop adds C, the only fetched id not saved, giving [B', C]. Saved
        // order comes first, and new entries follow in fetched order.
        List<AppInBanner> saveList = new ArrayList<>();
        for (AppInBanner data : savedList) {
            // 取得結果リストから保持IDのデータを取得
            boolean notContains = true; // 保持IDが取得結果に含まれていない場合、そのままリストに積む
            boolean deleted = false; // 論理削除の場合、何もせずスキップ
            for (AppInBanner target : fetchedList) {
                // 保持IDが取得IDに含まれている場合
                if (target.getId().equals(data.getId())) {
                    // 取得結果が論理削除された場合、保持データではないため処理しない
                    if (target.getDeleted()) {
                        deleted = true;
                        notContains = false;
                        break;
                    }
                    // 取得結果が論理削除されていない場合、更新された結果でリストに積む
                    notContains = false;
                    saveList.add(target);
                    break;
                }
            }

            // 該当データが取得リストになく、削除済み出ない場合、そのままリストに積む
            if (notContains && !deleted) {
                saveList.add(data);
            }
        }

        // 完全な新規追加分を追加リストに積む
        for (AppInBanner target : fetchedList) {
            boolean add = true; // 新規追加の場合はリストに追加
            // Each id lookup scans the whole other list, so the merge costs saved size times
            // fetched size comparisons.
            for (AppInBanner data : savedList) {
                // 同一IDがある場合は追加しない
                if (target.getId().equals(data.getId())) {
                    add = false;
                    break;
                }
            }

            // 新規追加対象かつ論理削除されていない場合に、リストに積む
            if (add && !target.getDeleted()) {
                // リストに積む
                saveList.add(target);
            }
        }
        return saveList;
    }

    private void setCompleteResult() {
        Log.d(TAG, "App In Banner loading completed");
        taskCompletionSource.setResult("App In Banner loading completed");
    }

    private void setCancelResult() {
        Log.d(TAG, "App In Banner loading cancelled");
        taskCompletionSource.setResult("App In Banner loading cancelled");
    }
}
