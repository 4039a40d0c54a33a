/*
 * A WorkManager worker that MyFirebaseMessagingService.scheduleJob enqueues when a data message
 * arrives. doWork only logs a line and returns success, so WorkManager never retries it or marks
 * it failed.
 */
package com.raldarix.HAHW;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    // TODO(developer): add long running task here.
    @Override
    @NonNull
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
