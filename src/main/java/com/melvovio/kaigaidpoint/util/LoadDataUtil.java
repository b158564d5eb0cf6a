/*
 * Starts background loads of app content and gives callers one Task per load so they can wait on
 * them. Each private *Exe method follows the same steps. It creates a TaskCompletionSource and
 * gives it to a runnable running on a new single-thread executor. It shuts that executor down at
 * once and appends the source's Task to taskList. A Task completes only when its source is given a
 * result or exception, so each load's outcome comes from its runnable. The public methods choose
 * which loads to start; their loads run in parallel, and finish order does not follow start order.
 */
package com.melvovio.kaigaidpoint.util;

import com.melvovio.kaigaidpoint.data.model.api.UW1004Runnable;
import com.melvovio.kaigaidpoint.task.firestore.AppInBannerRunnable;
import com.melvovio.kaigaidpoint.task.firestore.BannerRunnable;
import com.melvovio.kaigaidpoint.task.firestore.ConfigurationRunnable;
import com.melvovio.kaigaidpoint.task.firestore.GameRunnable;
import com.melvovio.kaigaidpoint.task.firestore.NewsRunnable;
import com.melvovio.kaigaidpoint.task.firestore.ServiceRunnable;
import com.melvovio.kaigaidpoint.task.firestore.TopRunnable;
import com.melvovio.kaigaidpoint.task.firestore.VideoRunnable;
import com.melvovio.kaigaidpoint.task.xml.WowRssRunnable;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The type Load data util.
 */
public class LoadDataUtil {
    private static final String TAG = "LoadDataUtil";

    private final FirebaseFirestore firestore;
    private final BaseAppCompatActivity baseAppCompatActivity;
    /**
     * Grows by one Task per started load and is never cleared in this class. Calling loadDataTop
     * twice on one instance leaves twenty tasks, including the ten from the first call. All adds
     * happen on the caller's thread.
     */
    private List<Task<String>> taskList;

    /**
     * Instantiates a new Load data util.
     *
     * @param baseAppCompatActivity the base app compat activity
     */
    public LoadDataUtil(BaseAppCompatActivity baseAppCompatActivity) {
        // Turns off Firestore's local disk persistence on the shared instance that every Firestore
        // runnable here receives. Firestore applies settings only before that instance is first
        // used, so construction must come before other Firestore access.
        this.firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        this.firestore.setFirestoreSettings(settings);

        this.baseAppCompatActivity = baseAppCompatActivity;
        this.taskList = new ArrayList<>();
    }

    /**
     * Gets task list.
     *
     * @return the task list
     */
    public List<Task<String>> getTaskList() {
        // Returns the live list, not a copy; loads started later are appended to the same list the
        // caller holds.
        return this.taskList;
    }

    /**
     * Load configuration.
     */
    public void loadConfiguration() {
        loadConfigurationExe();
    }

    /**
     * Starts nine loads and, unlike loadDataTop, no configuration load. A caller needing
     * configuration here calls loadConfiguration, whose Task joins the same list.
     */
    public void loadDataSplash() {
        loadAppInBannerExe();
        loadBannerExe();
        loadGameExe();
        loadNewsExe();
        loadServiceExe();
        loadTopExe();
        loadVideoExe();
        loadWowRssExe();
        loadDPointExe();
    }

    /**
     * Load data top.
     */
    public void loadDataTop() {
        // Same loads as loadDataSplash plus configuration, ten tasks in all.
        loadAppInBannerExe();
        loadBannerExe();
        loadConfigurationExe();
        loadGameExe();
        loadNewsExe();
        loadServiceExe();
        loadTopExe();
        loadVideoExe();
        loadWowRssExe();
        loadDPointExe();
    }

    /**
     * Load d point.
     */
    public void loadDPoint() {
        // Starts just the point load, adding one Task.
        loadDPointExe();
    }

    private void loadAppInBannerExe() {
        // The runnable receives this source and the activity. Until it sets a result or exception,
        // the Task added below stays pending.
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        AppInBannerRunnable runnable = new AppInBannerRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        // shutdown does not cancel the runnable already passed to execute. It only lets the
        // executor's thread end after that runnable finishes, so no thread is left behind per
        // load.
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        // Added while still pending, so the list holds tasks that may finish at any later time.
        this.taskList.add(task);
    }

    private void loadBannerExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        BannerRunnable runnable = new BannerRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadConfigurationExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        ConfigurationRunnable runnable = new ConfigurationRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadGameExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        GameRunnable runnable = new GameRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadNewsExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        NewsRunnable runnable = new NewsRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadServiceExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        ServiceRunnable runnable = new ServiceRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadTopExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        TopRunnable runnable = new TopRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadVideoExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        VideoRunnable runnable = new VideoRunnable(this.baseAppCompatActivity, completionSource, this.firestore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadWowRssExe() {
        TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        // This runnable gets no Firestore instance, unlike the loads above.
        WowRssRunnable runnable = new WowRssRunnable(this.baseAppCompatActivity, completionSource);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        Task<String> task = completionSource.getTask();
        this.taskList.add(task);
    }

    private void loadDPointExe() {
        final TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();

        // Like the WowRss load, this runnable is built without the Firestore instance.
        UW1004Runnable runnable = new UW1004Runnable(this.baseAppCompatActivity, completionSource);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();

        final Task<String> task = completionSource.getTask();
        this.taskList.add(task);
        // Besides joining taskList, this Task gets its own listener, which runs once the load
        // finishes and reads the result without keeping it.
        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                task.getResult();
            }
        });
    }
}
