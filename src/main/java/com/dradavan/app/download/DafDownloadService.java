/*
 * ExoPlayer download service that runs in the foreground while downloads proceed, posting a
 * notification with id 512 on the download channel. Its DownloadManager keeps the download index
 * in a database and the downloaded bytes in a cache folder under the app's files directory,
 * fetched over HTTP.
 */
package com.dradavan.app.download;

import android.app.Notification;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.List;

public class DafDownloadService extends DownloadService {
    public DafDownloadService() {
        // A description resource of 0 gives the created channel no description.
        super(512,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                "com.dradavan.app.DOWNLOAD_CHANNEL",
                R.string.download_notification_channel_name,
                0
                );
    }

    /**
     * With no Scheduler, nothing restarts this service to resume downloads when their requirements
     * are met while it is stopped.
     */
    @Nullable
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // DownloadService asks once per process; the downloads go to a cache under the files dir.
        StandaloneDatabaseProvider database = new StandaloneDatabaseProvider(this);
        // NoOpCacheEvictor never evicts, so downloads stay until removed, and one database
        // provider backs both the download index and the cache. Runnable::run executes each
        // submitted task on the thread that submits it.
        return new DownloadManager(this, database,
                new SimpleCache(new File(getFilesDir(), "downloads"), new NoOpCacheEvictor(), database),
                new DefaultHttpDataSource.Factory(), Runnable::run);
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // ExoPlayer's DownloadNotificationHelper needs androidx.core 1.7+ (setForegroundServiceBehavior);
        // the app builds on core 1.6, so the progress notification is built here.
        return new NotificationCompat.Builder(this, "com.dradavan.app.DOWNLOAD_CHANNEL")
                .setSmallIcon(R.drawable.ic_stat_ldy_logo_blue_white_back_1)
                .setContentTitle(getString(R.string.download_notification_channel_name))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build();
    }
}
