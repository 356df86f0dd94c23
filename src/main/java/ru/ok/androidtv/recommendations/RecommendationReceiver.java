/*
 * Starts the recommendation update worker after device boot or on the custom start action. Each
 * trigger cancels work already tagged with TAG before enqueueing one fresh request, so repeated
 * broadcasts leave a single pending job.
 */
package ru.ok.androidtv.recommendations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class RecommendationReceiver extends BroadcastReceiver {

    public final static String TAG = RecommendationReceiver.class.getSimpleName();

    private void scheduleWork(Context context) {
        WorkManager workManager;

        workManager = WorkManager.getInstance();
        workManager.cancelAllWorkByTag(TAG);
        // Runs 5 s after enqueueing; on retry the delay grows linearly in steps of 30 minutes,
        // that is 1,800,000 ms per attempt.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.
                Builder(UpdateRecommendationsWorker.class).
                setInitialDelay(5000, TimeUnit.MILLISECONDS).
                setBackoffCriteria(BackoffPolicy.LINEAR, 30 * 60 * 1_000, TimeUnit.MILLISECONDS).
                addTag(TAG).
                build();
        workManager.enqueue(workRequest);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals("start_recomendation_work")) {
            Log.d(TAG, "onReceive: starting updating work for recommendations");
            scheduleWork(context);
        }
    }
}
