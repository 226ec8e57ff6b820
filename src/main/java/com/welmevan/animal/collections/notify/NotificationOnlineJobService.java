/*
 * Fetches notifies from RingtoneRepository on a background thread, stores each through
 * NotificationScheduler.addNotification on the main thread, then finishes the job;
 * scheduleOnlineJob schedules it under job id 0.
 */
package com.welmevan.animal.collections.notify;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.List;

public class NotificationOnlineJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new OnlineNotifyLoader(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells JobScheduler not to reschedule a fetch that the system stopped.
        return false;
    }

    private static class OnlineNotifyLoader extends AsyncTask<String, Integer, List<Notify>> {
        private JobService service;
        private JobParameters params;

        OnlineNotifyLoader(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected List<Notify> doInBackground(String... args) {
            return RingtoneRepository.getNotifiesNone();
        }

        @Override
        protected void onPostExecute(List<Notify> notifies) {
            super.onPostExecute(notifies);
            try {
                // A null list makes size() throw; the catch logs it and the job is still finished
                // below.
                if (notifies.size() > 0) {
                    for (Notify n : notifies) {
                        NotificationScheduler.addNotification(n);
                    }
                }
            } catch (Exception ex) {
                RingtoneUtils.logError(ex);
            }
            // false: a finished fetch is not retried.
            service.jobFinished(params, false);
        }
    }
}
