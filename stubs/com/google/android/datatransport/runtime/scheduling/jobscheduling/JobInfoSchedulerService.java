// Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling
// .JobInfoSchedulerService (datatransport is not served): the job service that uploads queued
// events. Nothing is queued here, so each job finishes at once.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Upload job service with an empty queue. */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
