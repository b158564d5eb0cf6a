/*
 * Downloads the games changed since the last stored fetch for the user's language from Firestore,
 * merges them into the game list kept as JSON in preferences, and reports the outcome through a
 * TaskCompletionSource. run() checks that the activity is alive and the network is up, then
 * queries the games collection. Its callback builds Game objects and hands them to gameConverter,
 * which merges them with the stored list through checkData and writes the JSON, then the fetch
 * start time. Each handled path ends in one call to setCompleteResult or setCancelResult, and both
 * give the task a plain string result.
 */
package com.melvovio.kaigaidpoint.task.firestore;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.Game;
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

public class GameRunnable implements Runnable {

    private static final String TAG = "GameRunnable";
    private static final String COLLECTION_PATH = "games";

    /**
     * Held weakly so a pending query does not keep a closed activity in memory; each use reads it
     * again and cancels when it is gone or finishing.
     */
    private final WeakReference<BaseAppCompatActivity> weakReference;
    private final TaskCompletionSource<String> taskCompletionSource;
    private final FirebaseFirestore firebaseFirestore;
    /**
     * Set in run() just before the query is sent, and stored as the new last fetch time only after
     * a successful merge.
     */
    private String fetchStartTime;

    public GameRunnable(BaseAppCompatActivity activity, TaskCompletionSource<String> taskCompletionSource, FirebaseFirestore firebaseFirestore) {
        weakReference = new WeakReference<>(activity);
        this.taskCompletionSource = taskCompletionSource;
        this.firebaseFirestore = firebaseFirestore;
    }

    @Override
    public void run() {
        final BaseAppCompatActivity activity = weakReference.get();
        // A missing, finishing or destroyed activity ends the run as cancelled before any query,
        // and the stored data stays as it was.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        if (!NetworkCheckUtil.isConnect(activity)) {
            setCancelResult();
            return;
        }

        final int languageId = PreferencesUtil.getLanguage(activity).getId();
        // Only documents whose updatedAt is strictly later than the start of the last stored fetch
        // are requested, so each run is incremental.
        final Date lastFetchTime = DateUtil.parseDateTimeAnother(PreferencesUtil.getLastFetchGame(activity));
        // Taking the time before the query, not when results arrive, means a game updated while
        // the query is in flight is still newer than the saved time and is fetched again next run.
        fetchStartTime = DateUtil.getCurrentTime();
        firebaseFirestore.collection(COLLECTION_PATH)
                .whereEqualTo("language", languageId)
                .whereGreaterThan("updatedAt", lastFetchTime)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        final List<Game> fetchedList = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Game game = document.toObject(Game.class);
                            // The language of each document is checked again against the requested
                            // id, and documents that differ are skipped; the Firestore document id
                            // becomes the game id used for merging.
                            if (game.getLanguage().equals(languageId)) {
                                game.setId(document.getId());
                                fetchedList.add(game);
                            }
                        }

                        // A JSONException while building the JSON cancels the run before anything
                        // is written, so neither the game list nor the fetch time changes.
                        try {
                            gameConverter(fetchedList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setCancelResult();
                        }
                    } else {
                        // A failed query is only logged; the fetch time is not advanced, so the
                        // next run asks again from the same point.
                        Log.d(TAG, "Error getting documents: ", task.getException());
                        setCancelResult();
                    }
                });
    }

    private void gameConverter(List<Game> fetchedList) throws JSONException {
        final BaseAppCompatActivity activity = weakReference.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // An empty result, for example when nothing changed since the last fetch, ends as
            // cancelled and leaves both stored values untouched.
            if (fetchedList.size() > 0) {
                // The local activity variable keeps the activity reachable, so the
                // weakReference.get() inside checkData returns the instance checked here.
                fetchedList = checkData(fetchedList);
                final JSONArray jsonArray = new JSONArray();
                for (Game game : fetchedList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", game.getId());
                    jsonObject.put("captionTitle", game.getCaptionTitle());
                    jsonObject.put("thumbnailImageUrl", game.getThumbnailImageUrl());
                    jsonObject.put("link", game.getLink());
                    jsonObject.put("startDate", game.getStartDate());
                    jsonObject.put("endDate", game.getEndDate());
                    jsonObject.put("publishedAt", game.getPublishedAt());
                    jsonObject.put("updatedAt", game.getUpdatedAt());
                    jsonArray.put(jsonObject);
                }
                // The merged list replaces the whole stored string, so a game left out of it is
                // gone from storage.
                PreferencesUtil.setGame(activity, jsonArray.toString());
                // Saving the query's start time after the games means the next run asks only for
                // changes made since the query began.
                PreferencesUtil.setLastFetchGame(activity, fetchStartTime);
                setCompleteResult();
            } else {
                setCancelResult();
            }
        } else {
            setCancelResult();
        }
    }

    private List<Game> checkData(List<Game> fetchedList) {
        final List<Game> existingList = SpJsonConverterUtil.getGameList(PreferencesUtil.getGame(weakReference.get()));
        if (existingList.size() == 0) {
            return createData(fetchedList);
        } else {
            return updateData(existingList, fetchedList);
        }
    }

    /**
     * Keeps the fetched games not flagged deleted, in query order; a deleted game that was never
     * stored has nothing to remove.
     */
    private List<Game> createData(List<Game> fetchedList) {
        List<Game> createList = new ArrayList<>();
        for (Game game : fetchedList) {
            if (!game.getDeleted()) {
                createList.add(game);
            }
        }
        return createList;
    }

    // Replaces stored games with fetched versions, drops those marked deleted and appends new ones
    private List<Game> updateData(List<Game> existingList, List<Game> fetchedList) {
        // Example: stored [A, B, C] and fetched [B', C deleted, D, E deleted] give [A, B', D]: A
        // is kept, B is replaced in place, C is dropped, D is appended and E is skipped.
        final List<Game> updateList = new ArrayList<>();
        for (Game game : existingList) {
            boolean updateFlag = false;
            boolean deleteFlag = false;
            for (Game fetchedGame : fetchedList) {
                if (fetchedGame.getId().equals(game.getId())) {
                    if (fetchedGame.getDeleted()) {
                        deleteFlag = true;
                    } else {
                        updateList.add(fetchedGame);
                        updateFlag = true;
                    }
                }
            }
            if (!updateFlag && !deleteFlag) {
                updateList.add(game);
            }
        }
        for (Game fetchedGame : fetchedList) {
            // A fetched game counts as new only if it is not deleted and its id matches no stored
            // game; once an id matches, the flag stays false.
            boolean isNew = !fetchedGame.getDeleted();
            for (Game game : existingList) {
                isNew = isNew && !fetchedGame.getId().equals(game.getId());
            }
            if (isNew) {
                updateList.add(fetchedGame);
            }
        }
        return updateList;
    }

    private void setCompleteResult() {
        Log.d(TAG, "Game loading completed");
        taskCompletionSource.setResult("Game loading completed");
    }

    /**
     * A cancel is reported as a successful task carrying this text, not as a failed or cancelled
     * task.
     */
    private void setCancelResult() {
        Log.d(TAG, "Game loading cancelled");
        taskCompletionSource.setResult("Game loading cancelled");
    }
}
