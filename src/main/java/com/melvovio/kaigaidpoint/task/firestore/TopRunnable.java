/*
 * Keeps a local copy of the top-screen entries for the chosen language in step with Firestore. It
 * fetches only documents updated after the stored last-fetch time, attaches each one's main_images
 * subcollection, merges the changes into the JSON list in preferences, and resolves a
 * TaskCompletionSource with a completed or cancelled message. The query listener starts one image
 * read per matching document, waits for all of them, and only then hands the collected entries to
 * topConverter. The stored list and the fetch time change together and only on a successful store.
 * Every other outcome, including an empty change set, leaves them as they were and reports a
 * cancel.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.data.model.firestore.Top;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.DateUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;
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

public class TopRunnable implements Runnable {

  private static final String TAG = "TopRunnable";

  private static final String COLLECTION_PATH = "tops";

  private static final String COLLECTION_PATH_MAIN_IMAGE = "main_images";

  /**
   * Weak so a slow fetch cannot pin the activity. The reference is checked at the start and again
   * before storing.
   */
  private final WeakReference<BaseAppCompatActivity> weakReference;

  /**
   * Always resolved with setResult, never with an exception, so the returned Task succeeds even
   * when loading is cancelled.
   */
  private final TaskCompletionSource<String> taskCompletionSource;

  private final FirebaseFirestore firebaseFirestore;

  /**
   * Fixed at construction. Only documents with updatedAt strictly after it are requested.
   */
  private Date lastFetchTimestamp;

  /**
   * Recorded before the query rather than after it, so changes made during the fetch are still
   * later than the next lower bound.
   */
  private String fetchStartTime;

  public TopRunnable(
      BaseAppCompatActivity activity,
      TaskCompletionSource<String> taskCompletionSource,
      FirebaseFirestore firebaseFirestore) {
    this.weakReference = new WeakReference<>(activity);
    this.taskCompletionSource = taskCompletionSource;
    this.firebaseFirestore = firebaseFirestore;
    // Depends on the activity being reachable now, because preferences are read through it.
    this.setLastFetchTimestamp();
  }

  private void setLastFetchTimestamp() {
    String serverTimestamp =
        PreferencesUtil.getLastFetchTop(this.weakReference.get());
    this.lastFetchTimestamp = DateUtil.parseDateTimeAnother(serverTimestamp);
  }

  @Override
  public void run() {

    final BaseAppCompatActivity activity = this.weakReference.get();

    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      this.setCancelResult();
      return;
    }

    if (!NetworkCheckUtil.isConnect(activity)) {
      this.setCancelResult();
      return;
    }

    int languageId = PreferencesUtil.getLanguage(activity).getId();
    this.fetchStartTime = DateUtil.getCurrentTime();
    this.firebaseFirestore
        .collection(COLLECTION_PATH)
        .whereEqualTo("language", languageId)
        .whereGreaterThan("updatedAt", this.lastFetchTimestamp)
        .get()
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                final List<Top> topList = new ArrayList<>();
                final List<Task<QuerySnapshot>> taskList = new ArrayList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {
                  final Top top = document.toObject(Top.class);
                  // The language is checked again on each mapped object, and only matching
                  // documents get an image read and a place in the list.
                  if (top.getLanguage().equals(languageId)) {
                    top.setId(document.getId());
                    Task<QuerySnapshot> mainImageTask =
                        this.getMainImage(
                            document,
                            mainImageList -> {
                              // topList is filled in the order the image reads complete. A
                              // document whose read fails never reaches it.
                              top.setMainImageList(mainImageList);
                              topList.add(top);
                            });
                    taskList.add(mainImageTask);
                  }
                }
                // whenAllComplete also waits for failed reads; if any image read failed, nothing
                // is stored, so the next run asks for the same window again. With no matching
                // documents it completes at once with an empty list.
                Tasks.whenAllComplete(taskList)
                    .addOnCompleteListener(
                        task1 -> {
                          // Any unsuccessful image read ends the run as cancelled before
                          // conversion, so nothing partial is stored.
                          try {
                            for (Task<QuerySnapshot> mainImageTask : taskList) {
                              if (!mainImageTask.isSuccessful()) {
                                this.setCancelResult();
                                return;
                              }
                            }
                            this.topConverter(topList);
                          } catch (JSONException e) {
                            e.printStackTrace();
                            this.setCancelResult();
                          }
                        });
              } else {
                Log.d(TAG, "Error getting documents: ", task.getException());
                this.setCancelResult();
              }
            });
  }

  final void topConverter(List<Top> topList) throws JSONException {

    final BaseAppCompatActivity activity = this.weakReference.get();

    // The activity may have finished during the reads. In that case nothing is stored and the
    // source is resolved as cancelled.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      this.setCancelResult();
      return;
    }

    // No changed entries means nothing is written and the old fetch time stays, reported as a
    // cancel.
    if (topList.size() > 0) {

      final List<Top> checkedTopList = this.checkData(topList);
      final JSONArray topJsonArray = new JSONArray();
      for (Top top : checkedTopList) {

        final JSONObject topJson = new JSONObject();
        topJson.put("id", top.getId());
        topJson.put("captionTitle", top.getCaptionTitle());
        topJson.put("thumbnailImageUrl", top.getThumbnailImageUrl());
        topJson.put("link", top.getLink());
        topJson.put("linkDestination", top.getLinkDestination());
        topJson.put("mainText", top.getMainText());
        topJson.put("videoId", top.getVideoId());
        topJson.put("videoTitle", top.getVideoTitle());
        topJson.put("videoThumbnailUrl", top.getVideoThumbnailUrl());
        // These two flags are stored for top entries in addition to the fields that service
        // entries share.
        topJson.put("isPushNotificationLink", top.getIsPushNotificationLink());
        topJson.put("isPopup", top.getIsPopup());
        topJson.put("startDate", top.getStartDate());
        topJson.put("endDate", top.getEndDate());
        topJson.put("publishedAt", top.getPublishedAt());
        topJson.put("updatedAt", top.getUpdatedAt());
        // The image list is sorted in place by index as it is converted.
        final JSONArray mainImageJsonArray = this.mainImageConverter(top.getMainImageList());
        topJson.put("mainImage", mainImageJsonArray);
        topJsonArray.put(topJson);

      }

      // The list is written before the fetch time, and completion is reported only after both
      // writes.
      PreferencesUtil.setTop(activity, topJsonArray.toString());
      PreferencesUtil.setLastFetchTop(activity, this.fetchStartTime);
      this.setCompleteResult();
    } else {
      this.setCancelResult();
    }
  }

  /**
   * An empty saved list takes the create path, which only filters out deleted entries. Otherwise
   * the change set is merged by id.
   */
  private List<Top> checkData(List<Top> fetchTargetList) {
    final List<Top> savedList =
        SpJsonConverterUtil.getTopList(PreferencesUtil.getTop(this.weakReference.get()));
    if (savedList.size() == 0) {
      return this.createData(fetchTargetList);
    }
    return this.updateData(savedList, fetchTargetList);
  }

  /**
   * Fetched order is kept, and entries marked deleted are skipped.
   */
  private List<Top> createData(List<Top> serverList) {
    final List<Top> topList = new ArrayList<>();
    for (Top top : serverList) {
      if (top.getDeleted()) {
        continue;
      }
      topList.add(top);
    }
    return topList;
  }

  // Merges saved entries with fetched ones: fetched entries replace saved ones,
  // deleted entries are dropped and new entries are appended.
  private List<Top> updateData(List<Top> savedList, List<Top> serverList) {
    final List<Top> topList = new ArrayList<>();
    for (Top saved : savedList) {
      boolean isMatched = false;
      boolean isDeleted = false;
      for (Top server : serverList) {
        if (!server.getId().equals(saved.getId())) {
          continue;
        }
        // A matched id never keeps the saved entry: a live fetched entry takes its place and a
        // deleted one is dropped.
        isMatched = true;
        if (!server.getDeleted()) {
          topList.add(server);
          isDeleted = true;
        }
        break;
      }
      if (!isMatched && !isDeleted) {
        topList.add(saved);
      }
    }
    // Example: saved [A, B], fetched [B', E deleted, F] gives [A, B'] from the first loop, then
    // skips B' and E and appends F, for [A, B', F].
    for (Top server : serverList) {
      boolean isNotMatched = true;
      for (Top saved : savedList) {
        if (!server.getId().equals(saved.getId())) {
          continue;
        }
        isNotMatched = false;
        break;
      }
      if (!isNotMatched || server.getDeleted()) {
        continue;
      }
      topList.add(server);
    }
    return topList;
  }

  private Task<QuerySnapshot> getMainImage(
      QueryDocumentSnapshot document, MainImageCallback callback) {
    // The returned task is what run waits on. The callback fires only on success, and failures are
    // only logged here.
    return document
        .getReference()
        .collection(COLLECTION_PATH_MAIN_IMAGE)
        .get()
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                final List<MainImage> mainImageList = new ArrayList<>();
                for (QueryDocumentSnapshot innerDocument : task.getResult()) {
                  final MainImage mainImage = innerDocument.toObject(MainImage.class);
                  mainImageList.add(mainImage);
                }
                callback.onMainImageList(mainImageList);
              } else {
                Log.d(TAG, "Error getting documents: ", task.getException());
              }
            });
  }

  private JSONArray mainImageConverter(List<MainImage> mainImageList) throws JSONException {

    // Ascending by index, for example 1, 3, 2 becomes 1, 2, 3.
    Collections.sort(
        mainImageList,
        (o1, o2) -> {
          final Integer index1 = o1.getIndex();
          final Integer index2 = o2.getIndex();
          return index1.compareTo(index2);
        });

    final JSONArray jsonArray = new JSONArray();

    for (MainImage mainImage : mainImageList) {
      final JSONObject jsonObject = new JSONObject();
      jsonObject.put("index", mainImage.getIndex());
      jsonObject.put("url", mainImage.getUrl());
      jsonObject.put("updatedAt", mainImage.getUpdatedAt());
      jsonArray.put(jsonObject);
    }

    return jsonArray;
  }

  private void setCompleteResult() {
    Log.d(TAG, "Top loading completed");
    this.taskCompletionSource.setResult("Top loading completed");
  }

  /**
   * Also used when the activity is gone, the network is down or any read fails.
   */
  final void setCancelResult() {
    Log.d(TAG, "Top loading cancelled");
    this.taskCompletionSource.setResult("Top loading cancelled");
  }

  /**
   * Called once per document with its images mapped from the subcollection.
   */
  interface MainImageCallback {
    void onMainImageList(List<MainImage> mainImageList);
  }
}
