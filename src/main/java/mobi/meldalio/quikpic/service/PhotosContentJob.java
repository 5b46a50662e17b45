/*
 * Watches the media store for new or changed images and videos on Android N and later, using a
 * content-triggered JobScheduler job. Each run takes the row ids from the triggered URIs and
 * queries both the image and video tables for them. It collects the distinct bucket ids of the
 * matching rows, posts them in an EventContentResolverChanged on the default EventBus, and clears
 * the set. It then reschedules itself through mWorker, because a content-trigger job fires only
 * once per schedule.
 */
package mobi.meldalio.quikpic.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mobi.meldalio.quikpic.eventbus.EventContentResolverChanged;

import org.greenrobot.eventbus.EventBus;

public class PhotosContentJob extends JobService {

    public static final Uri MEDIA_URI = Uri.parse("content://media/");
    /**
     * Item URIs have one more segment than this base, the row id; for example
     * external/images/media has three segments, so external/images/media/42 has four and yields id
     * 42.
     */
    public static final List<String> EXTERNAL_PATH_SEGMENTS =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments();
    /**
     * Column order matters: index 2 is read as the bucket id in onStartJob.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID
    };
    /**
     * Stays null below Android N, where nothing schedules the job.
     */
    public static JobInfo JOB_INFO;

    /**
     * Holds distinct bucket ids for one run only and is emptied after the event is posted.
     */
    public HashSet<String> mHashIds = new HashSet<>();

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Job id 1000 must match the id cancelJob passes.
            JobInfo.Builder builder = new JobInfo.Builder(1000,
                    new ComponentName("mobi.meldalio.quikpic", PhotosContentJob.class.getName()));
            builder.addTriggerContentUri(
                    new JobInfo.TriggerContentUri(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            builder.addTriggerContentUri(
                    new JobInfo.TriggerContentUri(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            // Flag 0 reacts only to changes reported on the media root itself, not its
            // descendants.
            builder.addTriggerContentUri(
                    new JobInfo.TriggerContentUri(MEDIA_URI, 0));
            // The job runs 1 ms after changes settle, and no later than 100 ms after the first
            // change.
            builder.setTriggerContentUpdateDelay(1);
            builder.setTriggerContentMaxDelay(100);
            JOB_INFO = builder.build();
        }
    }

    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler js = context.getSystemService(JobScheduler.class);
            js.schedule(JOB_INFO);
        }
    }

    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler js = context.getSystemService(JobScheduler.class);
            js.cancel(1000);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, so mWorker runs there
     * after onStartJob returns.
     */
    public final Handler mHandler = new Handler();
    // Re-arms the content trigger and finishes the current run
    public final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            scheduleJob(PhotosContentJob.this);
            // False asks for no retry, since the fresh schedule already re-arms the trigger.
            jobFinished(mRunningParams, false);
        }
    };
    public JobParameters mRunningParams;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept so mWorker can finish this run later.
        mRunningParams = params;
        StringBuilder sb = new StringBuilder();
        // Null when the run was not started by a content change; then no event is posted and the
        // job is only re-armed.
        if (params.getTriggeredContentAuthorities() != null) {
            if (params.getTriggeredContentUris() != null) {
                ArrayList<String> ids = new ArrayList<>();
                Uri[] uris = params.getTriggeredContentUris();
                for (Uri u : uris) {
                    List<String> segments = u.getPathSegments();
                    // Video item URIs have the same depth, so their ids pass this check too; the
                    // root URI does not.
                    if (segments != null && segments.size() == EXTERNAL_PATH_SEGMENTS.size() + 1) {
                        ids.add(segments.get(segments.size() - 1));
                    }
                }
                if (ids.size() > 0) {
                    // Builds one "_id=?" per id joined by OR, so two ids give "_id=? OR _id=?"
                    // with the values bound through selectionArgs.
                    StringBuilder selection = new StringBuilder();
                    for (int i = 0; i < ids.size(); i++) {
                        if (selection.length() > 0) {
                            selection.append(" OR ");
                        }
                        selection.append(MediaStore.Images.Media._ID);
                        selection.append("=?");
                    }
                    String[] selectionArgs = ids.toArray(new String[0]);
                    Cursor photoCursor = null;
                    Cursor videoCursor = null;
                    try {
                        photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION, selection.toString(), selectionArgs, null);
                        // The same ids are tried against the video table, because a triggered id
                        // may belong to either table.
                        videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION, selection.toString(), selectionArgs, null);
                        ArrayList<Cursor> cursors = new ArrayList<>();
                        if (photoCursor != null && photoCursor.getCount() > 0) {
                            cursors.add(photoCursor);
                        }
                        if (videoCursor != null && videoCursor.getCount() > 0) {
                            cursors.add(videoCursor);
                        }
                        for (Cursor c : cursors) {
                            while (c.moveToNext()) {
                                long bucketId = c.getLong(2);
                                if (!mHashIds.contains(String.valueOf(bucketId))) {
                                    mHashIds.add(String.valueOf(bucketId));
                                }
                            }
                            try {
                                c.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (SecurityException e) {
                        sb.append("Error: no access to media!");
                    } finally {
                        if (photoCursor != null) {
                            photoCursor.close();
                        }
                        if (videoCursor != null) {
                            videoCursor.close();
                        }
                    }
                }
            }

            // Posted even when no rows matched, carrying an empty set.
            EventContentResolverChanged eventContentResolverChanged = new EventContentResolverChanged();
            eventContentResolverChanged.setHashIds(mHashIds);
            EventBus.getDefault().post(eventContentResolverChanged);
            mHashIds.clear();

        }
        // Finishing is deferred to the handler, and returning true keeps the job running until
        // jobFinished is called.
        mHandler.post(mWorker);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Dropping the pending worker skips the reschedule, and returning false asks for no retry,
        // so the trigger stays unarmed until scheduleJob is called again.
        mHandler.removeCallbacks(mWorker);
        return false;
    }
}
