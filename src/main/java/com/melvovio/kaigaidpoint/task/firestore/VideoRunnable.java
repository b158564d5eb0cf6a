/*
 * Fetches videos for the saved language that changed after the stored last-fetch time from
 * Firestore, loads each one's image subcollection, merges the result into the video list kept in
 * preferences and reports the outcome through the shared TaskCompletionSource. run sends the video
 * query, and its listener starts one image query per matching document. It then waits for all of
 * them with whenAllComplete before videoConverter merges, serializes and stores the list. The
 * last-fetch time read in the constructor bounds the query. fetchStartTime, taken just before the
 * query, replaces it only after the merged list is stored. Outcomes are reported through
 * setCompleteResult or setCancelResult.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.data.model.firestore.Video;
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

public class VideoRunnable implements Runnable{

    private static final String TAG = "VideoRunnable";
    private static final String COLLECTION_PATH = "videos";
    private static final String COLLECTION_PATH_MAIN_IMAGE = "main_images";

    /**
     * Held weakly so a queued or running fetch does not keep a closed activity alive; the methods
     * that act on the result re-check it before use.
     */
    private final WeakReference<BaseAppCompatActivity> weakReference;
    /**
     * Resolved with setResult for both outcomes, so the caller's task succeeds either way and only
     * the message text tells completion from cancellation.
     */
    private final TaskCompletionSource<String> taskCompletionSource;
    private final FirebaseFirestore firebaseFirestore;
    /**
     * Lower bound for the updatedAt filter, parsed once from preferences when the runnable is
     * built.
     */
    private Date lastFetchTimestamp;
    /**
     * Becomes the new last-fetch time only after a successful store, so a failed, offline or empty
     * round leaves the old bound in place and the same window is queried again.
     */
    private String fetchStartTime;

    public VideoRunnable(BaseAppCompatActivity baseAppCompatActivity, TaskCompletionSource<String> taskCompletionSource, FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<>(baseAppCompatActivity);
        this.taskCompletionSource = taskCompletionSource;
        this.firebaseFirestore = firebaseFirestore;

        // Runs while the constructor still holds the activity through its parameter, so the weak
        // reference cannot have been cleared yet.
        setLastFetchTimestamp();
    }

    private void setLastFetchTimestamp() {
        BaseAppCompatActivity activity = weakReference.get();
        String lastFetchTimestampText = PreferencesUtil.getLastFetchVideo(activity);
        lastFetchTimestamp = DateUtil.parseDateTimeAnother(lastFetchTimestampText);
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();
        // Checked before any Firestore work so a closed screen never starts a fetch; the task
        // still resolves, as cancelled.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        // When offline, no query is sent and neither the stored list nor the last-fetch time
        // changes.
        if (!NetworkCheckUtil.isConnect(activity)) {
            setCancelResult();
            return;
        }

        // Numeric language id, used both in the query filter and in the per-document check below.
        int language = PreferencesUtil.getLanguage(activity).getId();

        fetchStartTime = DateUtil.getCurrentTime();
        // Matches documents whose language equals the id and whose updatedAt is strictly after the
        // bound; a record updated exactly at the stored time is not fetched again.
        firebaseFirestore.collection(COLLECTION_PATH)
                .whereEqualTo("language", language)
                .whereGreaterThan("updatedAt", lastFetchTimestamp)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Listeners added without an executor run on the main thread, so tempList
                        // and mainImageList are only touched from that thread.
                        if (task.isSuccessful()) {
                            List<Video> tempList = new ArrayList<>();
                            List<Task<?>> mainImageList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Video video = document.toObject(Video.class);
                                // Keeps only documents whose mapped language equals the queried
                                // id.
                                if (video.getLanguage().equals(language)) {
                                    // The Firestore document id becomes the video id, which
                                    // updateData later uses to match saved records.
                                    video.setId(document.getId());
                                    // The callback fires only when the image query succeeds, so a
                                    // video whose images failed never reaches tempList; videos
                                    // enter tempList in the order their image listeners fire.
                                    Task<QuerySnapshot> mainImageTask = getMainImage(document, new MainImageCallback() {
                                        @Override
                                        public void onMainImageList(List<MainImage> mainImageList) {
                                            video.setMainImageList(mainImageList);
                                            tempList.add(video);
                                        }
                                    });
                                    // addOnCompleteListener returns the same query task, collected
                                    // here so whenAllComplete can wait on it.
                                    mainImageList.add(mainImageTask);
                                }
                            }

                            // whenAllComplete waits for every image query, including failed ones.
                            // If any image query failed, nothing is stored this round and the
                            // last-fetch time stays, so the same window is queried again.
                            Tasks.whenAllComplete(mainImageList)
                                    .addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                                        @Override
                                        public void onComplete(Task<List<Task<?>>> task) {
                                            // With no matching documents this list is empty,
                                            // whenAllComplete finishes at once and videoConverter
                                            // receives an empty list, which ends as cancelled.
                                            for (Task<?> mainImageTask : mainImageList) {
                                                if (!mainImageTask.isSuccessful()) {
                                                    setCancelResult();
                                                    return;
                                                }
                                            }
                                            try {
                                                videoConverter(tempList);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                setCancelResult();
                                            }
                                        }
                                    });
                        } else {
                            // A failed video query cancels without touching preferences.
                            Log.d(TAG,"Error getting documents: ", task.getException());
                            setCancelResult();
                        }
                    }
                });
    }

    /**
     * Merges the fetched videos into the saved ones, writes the result to preferences as a JSON
     * array, then advances the last-fetch time, so the bound only moves once the list it covers is
     * saved.
     */
    private void videoConverter(List<Video> list) throws JSONException {
        BaseAppCompatActivity activity = weakReference.get();
        // Checked again because this runs after the asynchronous queries, when the screen may
        // already be closed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        // A non-empty fetch can still give an empty checkedList, for example when nothing is saved
        // and every fetched video is deleted; then "[]" is stored, the time advances and the
        // result is completed.
        if (list.size() > 0) {
            List<Video> checkedList = checkData(list);
            JSONArray responseArray = new JSONArray();
            for (Video video : checkedList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", video.getId());
                jsonObject.put("captionTitle", video.getCaptionTitle());
                jsonObject.put("thumbnailImageUrl", video.getThumbnailImageUrl());
                jsonObject.put("link", video.getLink());
                jsonObject.put("linkDestination", video.getLinkDestination());
                jsonObject.put("mainText", video.getMainText());
                jsonObject.put("videoId", video.getVideoId());
                jsonObject.put("videoTitle", video.getVideoTitle());
                jsonObject.put("videoThumbnailUrl", video.getVideoThumbnailUrl());
                jsonObject.put("startDate", video.getStartDate());
                jsonObject.put("endDate", video.getEndDate());
                jsonObject.put("publishedAt", video.getPublishedAt());
                jsonObject.put("updatedAt", video.getUpdatedAt());
                // mainImageConverter sorts the video's own image list in place before writing it.
                jsonObject.put("mainImage", mainImageConverter(video.getMainImageList()));
                responseArray.put(jsonObject);
            }
            PreferencesUtil.setVideo(activity, responseArray.toString());
            PreferencesUtil.setLastFetchVideo(activity, fetchStartTime);
            setCompleteResult();
        } else {
            setCancelResult();
        }
    }

    private List<Video> checkData(List<Video> list) {
        BaseAppCompatActivity activity = weakReference.get();
        String savedData = PreferencesUtil.getVideo(activity);
        List<Video> savedList = SpJsonConverterUtil.getVideoList(savedData);

        // With nothing saved, only the non-deleted fetched videos are kept; otherwise updateData
        // merges the fetched videos by id into the saved list.
        List<Video> checkedList;
        if (savedList.size() == 0) {
            checkedList = createData(list);
        } else {
            checkedList = updateData(savedList, list);
        }
        return checkedList;
    }

    /**
     * Drops videos flagged deleted; used when nothing is saved, so a deletion has nothing to
     * remove.
     */
    private List<Video> createData(List<Video> list) {
        List<Video> modifiedList = new ArrayList<>();
        for (Video video : list) {
            if (!video.getDeleted())
                modifiedList.add(video);
        }
        return modifiedList;
    }

    /**
     * Merges by id, e.g. saved [A, B, C] and fetched [B deleted, C2, D] give [A, C2, D]: saved
     * order is kept with replacements in place, and new non-deleted videos are appended. Work
     * grows with saved count times fetched count.
     */
    private List<Video> updateData(List<Video> savedList, List<Video> list) {
        List<Video> modifiedList = new ArrayList<>();
        for (Video savedVideo : savedList) {
            boolean update = false;
            boolean delete = false;
            for (Video fetchedVideo : list) {
                if (fetchedVideo.getId().equals(savedVideo.getId())) {
                    if (fetchedVideo.getDeleted()) {
                        delete = true;
                    } else {
                        update = true;
                        modifiedList.add(fetchedVideo);
                    }
                    break;
                }
            }

            // A saved video with no fetched record of the same id is kept as it is.
            if (!update && !delete)
                modifiedList.add(savedVideo);
        }

        // Second pass adds fetched ids not yet saved; a new id already flagged deleted is dropped.
        for (Video fetchedVideo : list) {
            boolean create = true;
            for (Video savedVideo : savedList) {
                if (fetchedVideo.getId().equals(savedVideo.getId())) {
                    create = false;
                    break;
                }
            }

            if (create && !fetchedVideo.getDeleted())
                modifiedList.add(fetchedVideo);
        }
        return modifiedList;
    }

    /**
     * Queries the document's main_images subcollection and returns that query task. On success the
     * mapped images go to the callback; on failure it only logs and never calls it, so run detects
     * the failure through the task state.
     */
    private Task<QuerySnapshot> getMainImage(QueryDocumentSnapshot document, MainImageCallback mainImageCallback) {
        return document.getReference()
                .collection(COLLECTION_PATH_MAIN_IMAGE)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<MainImage> mainImageList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                MainImage mainImage = document.toObject(MainImage.class);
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
     * Sorts ascending by index with compareTo, in place on the passed list, then writes index, url
     * and updatedAt for each image.
     */
    private JSONArray mainImageConverter(List<MainImage> list) throws JSONException {
        Collections.sort(list, (MainImage o1, MainImage o2) -> o1.getIndex().compareTo(o2.getIndex()));

        JSONArray jsonArray = new JSONArray();
        for (MainImage mainImage: list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", mainImage.getIndex());
            jsonObject.put("url", mainImage.getUrl());
            jsonObject.put("updatedAt", mainImage.getUpdatedAt());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private void setCompleteResult() {
        Log.d(TAG, "Video loading completed");
        taskCompletionSource.setResult("Video loading completed");
    }

    /**
     * Used for offline, closed-screen and empty rounds as well as errors; setResult rather than
     * setException leaves the caller's task successful.
     */
    private void setCancelResult() {
        Log.d(TAG, "Video loading cancelled");
        taskCompletionSource.setResult("Video loading cancelled");
    }

    /**
     * Hands one video's loaded images back to run's listener, which attaches them and queues the
     * video for storage.
     */
    interface MainImageCallback {
        void onMainImageList(List<MainImage> mainImageList);
    }
}
