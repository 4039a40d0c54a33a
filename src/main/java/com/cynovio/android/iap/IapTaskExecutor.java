package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.function.BiConsumer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task executor for IapTask.
 *
 */
public class IapTaskExecutor {
    private final ExecutorService executor;

    /**
     * A single worker thread runs tasks one at a time in submission order.
     */
    public IapTaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    /**
     * Package-private so tests can supply their own executor.
     */
    IapTaskExecutor(@NonNull ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Submits a value-returning task for execution and returns a Future representing the pending results of the task. The Future's get method will return the task's result upon successful completion.
     *
     */
    public <T> Future<T> submit(@NonNull IapTask<T> task) {
        // A task failure surfaces from Future.get as an ExecutionException; no subscriber is
        // involved.
        return executor.submit(task);
    }

    /**
     * The subscriber is called on the executor's thread, not the caller's. After shutdown, new
     * tasks are rejected with RejectedExecutionException.
     */
    public <T> void execute(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> subscriber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(subscriber);
            }
        });
    }

    /**
     * Initiates an orderly shutdown in which previously submitted tasks are executed, but no new tasks will be accepted.
     *
     */
    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Attempts to stop all actively executing tasks, halts the processing of waiting tasks, and returns a list of the tasks that were awaiting execution. These tasks are drained (removed) from the task queue upon return from this method.<p/>
     * This method does not wait for actively executing tasks to terminate.
     *
     * @return list of tasks that never commenced execution.
     */
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }
}
