/*
 * Fetches banners for the selected language that changed since the last saved fetch time, loads
 * each banner's images from its main_images subcollection, merges the result into the banner JSON
 * kept in preferences and resolves the supplied TaskCompletionSource. run starts one subcollection
 * query per banner and waits for all of them with Tasks.whenAllComplete. bannerConverter then
 * merges through checkData, createData or updateData and writes the JSON, with each banner's
 * images sorted by index, along with the new fetch time. Every outcome is reported with setResult,
 * so only the result string separates completion from cancellation.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.Banner;
import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.DateUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerRunnable implements Runnable {
    private static final String TAG = "BannerRunnable";
    private static final String COLLECTION_PATH = "banners";
    private static final String COLLECTION_PATH_MAIN_IMAGE = "main_images";

    // Firebase
    private final FirebaseFirestore firebaseFirestore;

    private final WeakReference<BaseAppCompatActivity> weakReference;

    private final TaskCompletionSource<String> taskCompletionSource;

    // 最終フェッチ日時（Firestore通信で取得対象とする日時）
    private Date lastFetchTimestamp;
    /**
     * Set in run just before the banner query, and saved as the new last fetch time only after a
     * non-empty fetch. Changes made during the fetch therefore fall after it on the next run.
     */
    private String fetchStartTime;

    public BannerRunnable(
            BaseAppCompatActivity activity,
            TaskCompletionSource<String> taskCompletionSource,
            FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<>(activity);
        this.taskCompletionSource = taskCompletionSource;

        this.firebaseFirestore = firebaseFirestore;

        // The last fetch time is read from preferences when the runnable is built, not when run
        // executes. A fetch time stored in between is not seen by this instance.
        setLastFetchTimestamp();
    }

    // Lastフェッチ日時を設定
    private void setLastFetchTimestamp() {
        // Lastフェッチ日時を取得
        lastFetchTimestamp = DateUtil.parseDateTimeAnother(PreferencesUtil.getLastFetchBanner(weakReference.get()));
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();
        // A collected, finishing or destroyed activity resolves the task as cancelled before any
        // query is sent.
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

        fetchStartTime = DateUtil.getCurrentTime();
        firebaseFirestore.collection(COLLECTION_PATH)
                .whereEqualTo("language", targetLanguage) // 対象言語の情報のみ取得
                .whereGreaterThan("updatedAt", lastFetchTimestamp) // Lastフェッチ日時より新しい情報のみ取得
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<Banner> list = new ArrayList<>();
                        List<Task<?>> tasks = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Banner banner = document.toObject(Banner.class);
                            // A banner whose language field differs from the queried value is
                            // skipped and gets no image query.
                            if (!banner.getLanguage().equals(targetLanguage)) {
                                continue;
                            }

                            // The document id is stored on the model because updateData matches
                            // saved and fetched banners by it.
                            banner.setId(document.getId());

                            // メイン画像情報を取得
                            Task mainImageTask = getMainImage(document, mainImageList -> {
                                banner.setMainImageList(mainImageList);
                                list.add(banner);
                            });
                            // Each image task is collected so the whole set can be awaited before
                            // any conversion starts.
                            tasks.add(mainImageTask);
                        }

                        // whenAllComplete finishes even when some tasks fail; any failure cancels
                        // without conversion. With no matching banners the list is empty and the
                        // task resolves as cancelled.
                        Tasks
                                .whenAllComplete(tasks)
                                .addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                                    @Override
                                    public void onComplete(Task<List<Task<?>>> task) {
                                        // One failed image query is enough to cancel the whole
                                        // fetch. Nothing is stored, the last fetch time stays as
                                        // it was, and the next run queries the same window again.
                                        for (Task<?> mainImageTask : task.getResult()) {
                                            if (!mainImageTask.isSuccessful()) {
                                                // 取得失敗
                                                setCancelResult();
                                                return;
                                            }
                                        }
                                        try {
                                            bannerConverter(list);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // 取得失敗
                                            setCancelResult();
                                        }
                                    }
                                });
                    } else {
                        Log.d(TAG, "Error getting documents: ", task.getException());
                        // 取得失敗
                        setCancelResult();
                    }
                });
    }

    final void bannerConverter(List<Banner> bannerList) throws JSONException {
        BaseAppCompatActivity activity = weakReference.get();
        // The activity is re-checked because it may have finished while the queries ran. When no
        // banner matched, preferences stay as they were and the task is cancelled.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        // 追加・更新対象が存在する？
        if (bannerList.size() > 0) {
            // 対象データ確認（保持しているデータに対して追加・更新を行う）
            bannerList = checkData(bannerList);

            // JSON加工
            JSONArray jsonArray = new JSONArray();
            // The fifteen scalar fields plus the sorted image array are written; the deleted flag
            // and language are not kept. An empty merged list still stores an empty array and
            // completes.
            for (Banner data : bannerList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", data.getId());
                jsonObject.put("captionTitle", data.getCaptionTitle());
                jsonObject.put("thumbnailImageUrl", data.getThumbnailImageUrl());
                jsonObject.put("link", data.getLink());
                jsonObject.put("linkDestination", data.getLinkDestination());
                jsonObject.put("mainText", data.getMainText());
                jsonObject.put("videoId", data.getVideoId());
                jsonObject.put("videoTitle", data.getVideoTitle());
                jsonObject.put("videoThumbnailUrl", data.getVideoThumbnailUrl());
                jsonObject.put("isPushNotificationLink", data.getIsPushNotificationLink());
                jsonObject.put("isPopup", data.getIsPopup());
                jsonObject.put("startDate", data.getStartDate());
                jsonObject.put("endDate", data.getEndDate());
                jsonObject.put("publishedAt", data.getPublishedAt());
                jsonObject.put("updatedAt", data.getUpdatedAt());
                jsonObject.put("mainImage", mainImageConverter(data.getMainImageList()));
                jsonArray.put(jsonObject);
            }

            // バナー情報（JSON）をセット
            PreferencesUtil.setBanner(activity, jsonArray.toString());

            // Lastフェッチ日時を更新
            PreferencesUtil.setLastFetchBanner(activity, fetchStartTime);

            // タスク終了処理
            setCompleteResult();
        } else {
            // タスク終了処理
            setCancelResult();
        }
    }

    /**
     * 「追加・更新」対象のフィルタ処理
     *
     * @param fetchedList フェッチ結果リスト
     * @return 「追加・更新」対象リスト
     */
    private List<Banner> checkData(List<Banner> fetchedList) {
        // 保持しているバナーデータを取得
        String json = PreferencesUtil.getBanner(weakReference.get());
        // The stored JSON is parsed back into Banner models so saved and fetched entries can be
        // compared by id; an empty result selects the first-save path.
        List<Banner> savedList = SpJsonConverterUtil.getBannerList(json);

        if (savedList.size() == 0) {
            // 保持していない場合は、追加目当てのリストで作られたデータをそのまま返す
            return createData(fetchedList);
        } else {
            // 保持しているデータに対して、追加リストか更新リストかを選別
            return updateData(savedList, fetchedList);
        }
    }

    // 保持しているデータが0件の場合、保持するデータにそのまま追加する
    private List<Banner> createData(List<Banner> fetchedList) {
        List<Banner> saveList = new ArrayList<>();
        // 取得したデータの中で、論理削除以外はそのまま返す（新規のため更新時間に関係なくそのまま登録する）
        for (Banner data : fetchedList) {
            // With nothing saved there is nothing to remove, so logically deleted banners are
            // skipped.
            if (!data.getDeleted()) {
                saveList.add(data);
            }
        }
        return saveList;
    }

    /**
     * Saved banners are kept in saved order. Each is replaced by a fetched banner with the same
     * id, or dropped if that fetched banner is deleted. Fetched ids that were not saved are
     * appended unless deleted. Example: saved [A, B], fetched [C, B'] gives [A, B', C].
     */
    private List<Banner> updateData(List<Banner> savedList, List<Banner> fetchedList) {
        List<Banner> saveList = new ArrayList<>();
        for (Banner data : savedList) {
            // 取得結果リストから保持IDのデータを取得
            boolean notContains = true; // 保持IDが取得結果に含まれていない場合、そのままリストに積む
            boolean deleted = false; // 論理削除の場合、何もせずスキップ
            for (Banner target : fetchedList) {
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
        for (Banner target : fetchedList) {
            boolean add = true; // 新規追加の場合はリストに追加
            // Each id lookup scans the other list in full, so the merge costs saved size times
            // fetched size comparisons.
            for (Banner data : savedList) {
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

    /**
     * Returns the subcollection query task itself, since addOnCompleteListener returns the task it
     * was added to. On failure the callback is skipped and only a debug line is logged, which
     * leaves whenAllComplete in run to see the failure.
     */
    private Task<QuerySnapshot> getMainImage(QueryDocumentSnapshot document, MainImageCallback mainImageCallback) {
        return document.getReference().collection(COLLECTION_PATH_MAIN_IMAGE)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<MainImage> mainImageList = new ArrayList<>();
                            for (QueryDocumentSnapshot imageDocument : task.getResult()) {
                                // Image documents arrive here in the subcollection's query order;
                                // the order stored in the JSON is set later by mainImageConverter.
                                MainImage mainImage = imageDocument.toObject(MainImage.class);
                                mainImageList.add(mainImage);
                            }
                            mainImageCallback.onMainImageList(mainImageList);
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Sorts the list it is given in place by index, ascending, before serializing. For example,
     * indices 2, 0, 1 become 0, 1, 2 in the output array.
     */
    private JSONArray mainImageConverter(List<MainImage> mainImageList) throws JSONException {
        // インデックス順にソートする（昇順）
        Collections.sort(mainImageList, (object1, object2) -> object1.getIndex().compareTo(object2.getIndex()));

        // JSON加工
        JSONArray jsonArray = new JSONArray();
        for (MainImage data : mainImageList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", data.getIndex());
            jsonObject.put("url", data.getUrl());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private void setCompleteResult() {
        Log.d(TAG, "Banner loading completed");
        taskCompletionSource.setResult("Banner loading completed");
    }

    /**
     * Cancellation is reported as a successful result carrying this string.
     */
    final void setCancelResult() {
        Log.d(TAG, "Banner loading cancelled");
        taskCompletionSource.setResult("Banner loading cancelled");
    }

    /**
     * Receives the images of one banner, and is called only when that banner's subcollection query
     * succeeds.
     */
    interface MainImageCallback {
        void onMainImageList(List<MainImage> list);
    }
}
