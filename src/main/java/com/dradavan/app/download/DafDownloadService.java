package com.dradavan.app.download;

import android.app.Notification;

import androidx.annotation.Nullable;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;

import java.util.List;

public class DafDownloadService extends DownloadService {
    public DafDownloadService() {
        // 512 is the foreground notification id. The 0 means there is no channel description
        // resource.
        super(512,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                "com.dradavan.app.DOWNLOAD_CHANNEL",
                R.string.download_notification_channel_name,
                0
                );
    }

    @Nullable
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return null;
    }
}
