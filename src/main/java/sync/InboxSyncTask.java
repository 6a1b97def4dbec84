/*
 * Runs the inbox job's work on its worker thread, chosen by kind: kind 4 polls the inbox through
 * InboxJob.syncInbox and then finishes the job. A sync failure is swallowed, so the job still
 * finishes.
 */
package sync;

import android.app.job.JobParameters;

import com.fenretra.app.InboxJob;

public final class InboxSyncTask implements Runnable {
    public final int kind;
    public final InboxJob job;
    public final JobParameters params;

    public InboxSyncTask(InboxJob job, JobParameters params, int kind) {
        this.kind = kind;
        this.job = job;
        this.params = params;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
            default:
                try {
                    InboxJob.syncInbox(job);
                } catch (Exception ignored) {
                }
                job.jobFinished(params, false);
                break;
        }
    }
}
