package app.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton holding the one worker that runs every task in the order it was queued.
 */
public final class TaskExecutor {
    public static volatile TaskExecutor instance = null;
    public final ExecutorService executor;

    public TaskExecutor() {
        // Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public static TaskExecutor getInstance() {
        // Double check locking pattern
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }
}
