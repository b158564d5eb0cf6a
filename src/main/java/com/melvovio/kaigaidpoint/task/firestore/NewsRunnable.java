/*
 * Downloads the news items changed since the last stored fetch for the user's language from
 * Firestore, loads each item's main_images subcollection, merges the result into the news list
 * kept as JSON in preferences, and reports the outcome through a TaskCompletionSource. The last
 * fetch time is read once in the constructor. run() sends the news query, and its callback starts
 * one image query per matching document, adding each item to a shared list when its images arrive.
 * Once every image query has finished, newsConverter merges that list with the stored one through
 * checkData and writes the JSON, then the fetch start time. Each handled path ends in one string
 * result, either completed or cancelled.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.data.model.firestore.News;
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

public class NewsRunnable implements Runnable {

    private static final String TAG = "NewsRunnable";
    private static final String COLLECTION_PATH = "news";
    /**
     * Name of the subcollection read under each news document to get its images.
     */
    private static final String COLLECTION_PATH_MAIN_IMAGE = "main_images";

    private final WeakReference<BaseAppCompatActivity> weakReference;
    private final TaskCompletionSource<String> taskCompletionSource;
    private final FirebaseFirestore firebaseFirestore;
    /**
     * Read once in the constructor, so a runnable built now and run later still uses the fetch
     * time stored when it was built.
     */
    private Date lastFetchTimestamp;
    /**
     * Taken just before the news query is sent, and saved as the next lower bound only after a
     * successful merge.
     */
    private String fetchStartTime;

    public NewsRunnable(BaseAppCompatActivity activity, TaskCompletionSource<String> taskCompletionSource, FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<>(activity);
        this.taskCompletionSource = taskCompletionSource;
        this.firebaseFirestore = firebaseFirestore;

        setLastFetchTimestamp();
    }

    /**
     * Parses the stored last news fetch time into the Date used as the strict lower bound on
     * updatedAt in run().
     */
    private void setLastFetchTimestamp() {
        lastFetchTimestamp = DateUtil.parseDateTimeAnother(PreferencesUtil.getLastFetchNews(weakReference.get()));
    }

    @Override
    public void run() {
        final BaseAppCompatActivity activity = weakReference.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        // Without a connection the run is cancelled and no query is sent, so stored news and fetch
        // time stay unchanged.
        if (!NetworkCheckUtil.isConnect(activity)) {
            setCancelResult();
            return;
        }

        final int languageId = PreferencesUtil.getLanguage(activity).getId();
        // Captured before the query, so an item updated while the query runs is newer than the
        // saved time and is fetched again next time instead of being missed.
        fetchStartTime = DateUtil.getCurrentTime();
        firebaseFirestore.collection(COLLECTION_PATH)
                .whereEqualTo("language", languageId)
                .whereGreaterThan("updatedAt", lastFetchTimestamp)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        // Filled by the image callbacks; it holds only items whose image query
                        // succeeded, so it can be shorter than the task list.
                        final ArrayList<News> tempList = new ArrayList<>();
                        // One image task per matching document; it stays empty when no document
                        // matched, and whenAllComplete then completes at once.
                        final List<Task<QuerySnapshot>> tasks = new ArrayList<>();

                        for (QueryDocumentSnapshot document : task.getResult()) {
                            News news = document.toObject(News.class);
                            // Documents in another language are skipped and start no image query;
                            // the Firestore document id becomes the news id used for merging.
                            if (news.getLanguage().equals(languageId)) {
                                news.setId(document.getId());
                                // The callback fires only when the image query succeeds, so a news
                                // item whose images fail to load is left out of tempList, and the
                                // run is cancelled below. Items are added in completion order, not
                                // query order.
                                final Task<QuerySnapshot> mainImageTask = getMainImage(document, mainImageList -> {
                                    news.setMainImageList(mainImageList);
                                    tempList.add(news);
                                });
                                tasks.add(mainImageTask);
                            }
                        }

                        // Convert once every main image query has finished
                        Tasks.whenAllComplete(tasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                            @Override
                            public void onComplete(Task<List<Task<?>>> task) {
                                // whenAllComplete also completes when some image queries fail;
                                // then nothing is stored and the run is reported as cancelled.
                                for (Task<?> imageTask : task.getResult()) {
                                    if (!imageTask.isSuccessful()) {
                                        setCancelResult();
                                        return;
                                    }
                                }
                                try {
                                    // whenAllComplete completes at once when no document matched.
                                    // In that case the list is empty and the run is reported as
                                    // cancelled.
                                    newsConverter(tempList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    setCancelResult();
                                }
                            }
                        });

                    } else {
                        // A failed news query is only logged; no image query starts and the fetch
                        // time keeps its old value.
                        Log.d(TAG, "Error getting documents: ", task.getException());
                        setCancelResult();
                    }
                });
    }

    /**
     * The data is stored and the fetch time advanced only when at least one item came back with its
     * images. The activity is checked again because the queries may outlast it.
     */
    final void newsConverter(List<News> fetchedList) throws JSONException {
        // The local variable keeps the activity reachable for checkData, which reads the weak
        // reference again.
        final BaseAppCompatActivity activity = weakReference.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (fetchedList.size() > 0) {
                // After the merge the list also holds the stored items, so the JSON written below
                // is the full news list, not only the changes.
                fetchedList = checkData(fetchedList);

                final JSONArray jsonArray = new JSONArray();
                for (News news : fetchedList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", news.getId());
                    jsonObject.put("captionTitle", news.getCaptionTitle());
                    jsonObject.put("captionText", news.getCaptionText());
                    jsonObject.put("thumbnailImageUrl", news.getThumbnailImageUrl());
                    jsonObject.put("link", news.getLink());
                    jsonObject.put("linkDestination", news.getLinkDestination());
                    jsonObject.put("mainText", news.getMainText());
                    jsonObject.put("videoId", news.getVideoId());
                    jsonObject.put("videoTitle", news.getVideoTitle());
                    jsonObject.put("videoThumbnailUrl", news.getVideoThumbnailUrl());
                    jsonObject.put("startDate", news.getStartDate());
                    jsonObject.put("endDate", news.getEndDate());
                    jsonObject.put("isNew", news.getIsNew());
                    jsonObject.put("publishedAt", news.getPublishedAt());
                    jsonObject.put("updatedAt", news.getUpdatedAt());
                    // Images are stored nested under each item, sorted by their index.
                    jsonObject.put("mainImage", mainImageConverter(news.getMainImageList()));
                    jsonArray.put(jsonObject);
                }

                PreferencesUtil.setNews(activity, jsonArray.toString());
                // Only reached when the whole JSON was built, because a JSONException above skips
                // both writes and cancels the run.
                PreferencesUtil.setLastFetchNews(activity, fetchStartTime);
                setCompleteResult();
            } else {
                setCancelResult();
            }
        } else {
            setCancelResult();
        }
    }

    /**
     * With nothing stored, the fetched items are only filtered for deletions; otherwise they are
     * merged with the stored list by id.
     */
    private List<News> checkData(List<News> fetchedList) {
        final List<News> existingList = SpJsonConverterUtil.getNewsList(PreferencesUtil.getNews(weakReference.get()));
        if (existingList.size() == 0) {
            return createData(fetchedList);
        } else {
            return updateData(existingList, fetchedList);
        }
    }

    private List<News> createData(List<News> fetchedList) {
        List<News> createList = new ArrayList<>();
        for (News news : fetchedList) {
            if (!news.getDeleted()) {
                createList.add(news);
            }
        }
        return createList;
    }

    // Merges stored and fetched news: updates, drops deleted ones and appends new ones
    private List<News> updateData(List<News> existingList, List<News> fetchedList) {
        // Example: stored [A, B, C] and fetched [B', C deleted, D, E deleted] give [A, B', D]:
        // stored items keep their stored order, then new items follow in the order of the fetched
        // list.
        final List<News> updateList = new ArrayList<>();

        for (News news : existingList) {
            boolean updateFlag = false;
            boolean deleteFlag = false;
            for (News fetchedNews : fetchedList) {
                if (fetchedNews.getId().equals(news.getId())) {
                    if (fetchedNews.getDeleted()) {
                        deleteFlag = true;
                    } else {
                        updateList.add(fetchedNews);
                        updateFlag = true;
                    }
                    // Stops at the first fetched item with this id, so a stored item gives at most
                    // one entry in the result.
                    break;
                }
            }
            if (!updateFlag && !deleteFlag) {
                updateList.add(news);
            }
        }

        // A fetched item is appended only if no stored item shares its id and it is not flagged
        // deleted, so a deleted item never seen before is dropped.
        for (News fetchedNews : fetchedList) {
            boolean isNew = true;
            for (News news : existingList) {
                if (fetchedNews.getId().equals(news.getId())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew && !fetchedNews.getDeleted()) {
                updateList.add(fetchedNews);
            }
        }
        return updateList;
    }

    /**
     * Returns the image query's own task, which whenAllComplete waits on; the callback runs only
     * on success, and a failure is only logged here and left for run() to detect.
     */
    private Task<QuerySnapshot> getMainImage(QueryDocumentSnapshot querySnapshot, MainImageCallback mainImageCallback) {
        return querySnapshot.getReference().collection(COLLECTION_PATH_MAIN_IMAGE)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            final List<MainImage> mainImageList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Each image document is mapped to MainImage with its fields only;
                                // the document id is not kept.
                                mainImageList.add(document.toObject(MainImage.class));
                            }
                            mainImageCallback.onMainImageList(mainImageList);
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    private JSONArray mainImageConverter(List<MainImage> list) throws JSONException {
        // Sorts the item's own list in place by ascending index, so indexes 2, 0, 1 are written as
        // 0, 1, 2.
        Collections.sort(list, (mainImage1, mainImage2) -> mainImage1.getIndex().compareTo(mainImage2.getIndex()));
        final JSONArray jsonArray = new JSONArray();
        for (MainImage mainImage : list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", mainImage.getIndex());
            jsonObject.put("url", mainImage.getUrl());
            jsonObject.put("updatedAt", mainImage.getUpdatedAt());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private void setCompleteResult() {
        Log.d(TAG, "News loading completed");
        taskCompletionSource.setResult("News loading completed");
    }

    /**
     * A cancel sets a normal result carrying this text, so a waiting caller sees a successful task
     * either way and must read the string to tell the outcomes apart.
     */
    final void setCancelResult() {
        Log.d(TAG, "News loading cancelled");
        taskCompletionSource.setResult("News loading cancelled");
    }

    /**
     * Passes the loaded images of one news item back to run(), where the lambda attaches them to
     * the item and adds the item to tempList.
     */
    interface MainImageCallback {
        void onMainImageList(List<MainImage> list);
    }
}
