/*
 * Fetches the service entries for the chosen language whose updatedAt is later than the stored
 * last-fetch time, reads each entry's main_images subcollection, merges the result into the JSON
 * list kept in preferences, and resolves the TaskCompletionSource with a completed or cancelled
 * message. The constructor loads the last-fetch time. run sends the top-level query, and its
 * listener starts one image read per document and waits for all of them. serviceConverter then
 * checks the activity, merges and stores. Every path that stores nothing resolves the source as
 * cancelled and leaves the saved fetch time as it was: a gone activity, no network, a failed read,
 * a JSON error or an empty result.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.data.model.firestore.Service;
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

public class ServiceRunnable implements Runnable {

  private static final String TAG = "ServiceRunnable";

  private static final String COLLECTION_PATH = "services";

  private static final String COLLECTION_PATH_MAIN_IMAGE = "main_images";

  /**
   * Held weakly so a pending fetch does not keep the activity alive. Each stage reads it again and
   * treats a cleared reference as a cancel.
   */
  private final WeakReference<BaseAppCompatActivity> weakReference;

  /**
   * Resolved exactly once per successful path; both outcomes use setResult, so callers tell them
   * apart only by the message text.
   */
  private final TaskCompletionSource<String> taskCompletionSource;

  private final FirebaseFirestore firebaseFirestore;

  /**
   * Strict lower bound for the query, so a document whose updatedAt equals this value is not
   * fetched again. It is set once, in the constructor.
   */
  private Date lastFetchTimestamp;

  /**
   * Taken just before the query is sent and saved only after a successful store. Documents updated
   * while the query runs are therefore later than it and fall into the next window.
   */
  private String fetchStartTime;

  public ServiceRunnable(
      BaseAppCompatActivity activity,
      TaskCompletionSource<String> taskCompletionSource,
      FirebaseFirestore firebaseFirestore) {
    this.weakReference = new WeakReference<>(activity);
    this.taskCompletionSource = taskCompletionSource;
    this.firebaseFirestore = firebaseFirestore;
    // Reads preferences through the activity passed in, so the constructor needs a live activity
    // at that moment.
    this.setLastFetchTimestamp();
  }

  private void setLastFetchTimestamp() {
    String serverTimestamp =
        PreferencesUtil.getLastFetchService(this.weakReference.get());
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
              // Each document becomes a Service with its Firestore id. It joins serviceList only
              // inside the image callback, so list order follows the order in which the image
              // reads finish, not the query order.
              if (task.isSuccessful()) {
                final List<Service> serviceList = new ArrayList<>();
                final List<Task<QuerySnapshot>> taskList = new ArrayList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {
                  final Service service = document.toObject(Service.class);
                  service.setId(document.getId());
                  Task<QuerySnapshot> mainImageTask =
                      this.getMainImage(
                          document,
                          mainImageList -> {
                            service.setMainImageList(mainImageList);
                            serviceList.add(service);
                          });
                  taskList.add(mainImageTask);
                }
                // whenAllComplete also waits for failed reads; if any image query failed, nothing
                // is stored, so the next run asks for the same window again. With no documents it
                // completes at once with an empty list.
                Tasks.whenAllComplete(taskList)
                    .addOnCompleteListener(
                        task1 -> {
                          // A single failed image read cancels the whole run even if the others
                          // succeeded, so a partial change set is never merged.
                          for (Task<QuerySnapshot> imageTask : taskList) {
                            if (!imageTask.isSuccessful()) {
                              this.setCancelResult();
                              return;
                            }
                          }
                          try {
                            this.serviceConverter(serviceList);
                          } catch (JSONException e) {
                            // A conversion error leaves both the stored list and the fetch time
                            // unchanged.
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

  final void serviceConverter(List<Service> serviceList) throws JSONException {

    final BaseAppCompatActivity activity = this.weakReference.get();

    // The activity may have finished while the reads ran. In that case nothing is stored and the
    // source is resolved as cancelled.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      this.setCancelResult();
      return;
    }

    // An empty change set stores nothing and keeps the old fetch time, and it is reported as
    // cancelled rather than completed.
    if (serviceList.size() > 0) {

      // The result is the full merged set, not only the changes, because the stored JSON replaces
      // the previous value as a whole.
      final List<Service> checkedServiceList = this.checkData(serviceList);
      final JSONArray serviceJsonArray = new JSONArray();
      for (Service service : checkedServiceList) {

        final JSONObject serviceJson = new JSONObject();
        serviceJson.put("id", service.getId());
        serviceJson.put("captionTitle", service.getCaptionTitle());
        serviceJson.put("thumbnailImageUrl", service.getThumbnailImageUrl());
        serviceJson.put("link", service.getLink());
        serviceJson.put("linkDestination", service.getLinkDestination());
        serviceJson.put("mainText", service.getMainText());
        serviceJson.put("videoId", service.getVideoId());
        serviceJson.put("videoTitle", service.getVideoTitle());
        serviceJson.put("videoThumbnailUrl", service.getVideoThumbnailUrl());
        serviceJson.put("startDate", service.getStartDate());
        serviceJson.put("endDate", service.getEndDate());
        serviceJson.put("publishedAt", service.getPublishedAt());
        serviceJson.put("updatedAt", service.getUpdatedAt());
        // mainImageConverter sorts the service's own image list in place before it is written.
        final JSONArray mainImageJsonArray = this.mainImageConverter(service.getMainImageList());
        serviceJson.put("mainImage", mainImageJsonArray);
        serviceJsonArray.put(serviceJson);

      }

      PreferencesUtil.setService(activity, serviceJsonArray.toString());
      // The fetch time is advanced only after the merged list is written, and completion is
      // signalled after both writes.
      PreferencesUtil.setLastFetchService(activity, this.fetchStartTime);
      this.setCompleteResult();
    } else {
      this.setCancelResult();
    }
  }

  /**
   * With nothing saved yet, the fetched entries minus the deleted ones become the list. Otherwise
   * they are merged into the saved list.
   */
  private List<Service> checkData(List<Service> fetchTargetList) {
    final List<Service> savedList =
        SpJsonConverterUtil.getServiceList(PreferencesUtil.getService(this.weakReference.get()));
    if (savedList.size() == 0) {
      return this.createData(fetchTargetList);
    }
    return this.updateData(savedList, fetchTargetList);
  }

  /**
   * Keeps the fetched order and drops every entry marked deleted.
   */
  private List<Service> createData(List<Service> serverList) {
    final List<Service> serviceList = new ArrayList<>();
    for (Service service : serverList) {
      if (service.getDeleted()) {
        continue;
      }
      serviceList.add(service);
    }
    return serviceList;
  }

  // Merges saved entries with fetched ones: fetched entries replace saved ones,
  // deleted entries are dropped and new entries are appended.
  private List<Service> updateData(List<Service> savedList, List<Service> serverList) {
    // For saved [A, B, C] and fetched [B', C deleted, D], this loop keeps A, puts B' in B's place
    // and drops C. The second loop skips B' and C as already known and appends D, giving [A, B',
    // D]. Matching is by id only.
    final List<Service> serviceList = new ArrayList<>();
    for (Service saved : savedList) {
      boolean isMatched = false;
      boolean isDeleted = false;
      for (Service server : serverList) {
        if (!server.getId().equals(saved.getId())) {
          continue;
        }
        isMatched = true;
        if (server.getDeleted()) {
          isDeleted = true;
        } else {
          serviceList.add(server);
        }
        break;
      }
      if (!isMatched && !isDeleted) {
        serviceList.add(saved);
      }
    }
    // Fetched entries with no saved counterpart are appended in fetched order, unless they are
    // marked deleted.
    for (Service server : serverList) {
      boolean isNotMatched = true;
      for (Service saved : savedList) {
        if (!server.getId().equals(saved.getId())) {
          continue;
        }
        isNotMatched = false;
        break;
      }
      if (!isNotMatched || server.getDeleted()) {
        continue;
      }
      serviceList.add(server);
    }
    return serviceList;
  }

  private Task<QuerySnapshot> getMainImage(
      QueryDocumentSnapshot document, MainImageCallback callback) {
    // Returns the read task itself so run can wait on it. The callback runs only on success; a
    // failure is just logged here and is detected later from the task's state.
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

    // Orders images by ascending index, so indexes 2, 0, 1 become 0, 1, 2.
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
    Log.d(TAG, "Service loading completed");
    this.taskCompletionSource.setResult("Service loading completed");
  }

  final void setCancelResult() {
    Log.d(TAG, "Service loading cancelled");
    this.taskCompletionSource.setResult("Service loading cancelled");
  }

  /**
   * Receives the mapped images of one document once its subcollection read has succeeded.
   */
  interface MainImageCallback {
    void onMainImageList(List<MainImage> mainImageList);
  }
}
