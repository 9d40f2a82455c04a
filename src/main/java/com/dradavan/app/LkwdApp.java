/*
 * Sets up the process on start: MultiDex, logging, a database copied from assets, an RxJava error
 * handler that only logs, and a binding that creates StreamerService. It also holds state shared
 * with screens and the service: a MediaControllerCompat for the session StreamerService hands
 * over, and a background flag that, together with lastActive, drives shouldRefresh.
 */
package com.dradavan.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.AppApplication;
import app.db.DatabaseHelper;
import app.task.AppUpdater;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import com.dradavan.app.streamer.StreamerService;
import com.rustybrick.util.RBLog;

import java.util.Calendar;
import java.util.Date;

public class LkwdApp extends AppApplication {
    private MediaControllerCompat mediaController;
    public Date lastActive;
    private boolean background;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RBLog.init(this, "SampleApp", 0, true);
        final Context c = this.getApplicationContext();
        DatabaseHelper.copyDatabaseFromAssets(c);

        Intent intent = new Intent(c, StreamerService.class);
        // BIND_AUTO_CREATE creates StreamerService and keeps it alive while bound; the connection
        // callbacks stay empty because only the binding itself matters.
        c.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Errors RxJava cannot deliver would otherwise reach the thread's uncaught-exception
        // handler and crash the app; here they are only logged.
        RxJavaPlugins.setErrorHandler(LkwdApp::logRxError);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        final Context c = this.getApplicationContext();
        c.unbindService(serviceConnection);
    }

    @NonNull
    public static LkwdApp from(@NonNull Context context) {
        return (LkwdApp) context.getApplicationContext();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName cn, IBinder binder) {
        }

        public void onServiceDisconnected(ComponentName cn) {
        }
    };


    private static void logRxError(Throwable throwable) throws Throwable {
        RBLog.logError("LkwdApp", "Unhandled RxJava Error", throwable, true);
    }

    /**
     * StreamerService passes its session when it is created and null when it is destroyed, so
     * getMediaController returns null whenever no session is live.
     */
    public void setMediaSession(MediaSessionCompat session) {
        if (session == null) {
            mediaController = null;
        } else {
            mediaController = new MediaControllerCompat(this, session);
        }
    }

    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    /**
     * In the foreground it always returns true and stamps lastActive. In the background it returns
     * true only when lastActive is unset or more than five minutes old, and then restarts the
     * clock. With lastActive at 10:00, a call at 10:04 returns false and a call at 10:06 returns
     * true.
     */
    public boolean shouldRefresh() {
        if (!background) {
            lastActive = new Date();
            return true;
        }
        if (lastActive == null) {
            lastActive = new Date();
            return true;
        } else {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.MINUTE, -5);
            Date fiveMinutesAgo = now.getTime();
            if (lastActive.before(fiveMinutesAgo)) {
                lastActive = new Date();
                return true;
            }
        }
        return false;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * Called with true when a catalog update starts and false when it ends; published on
     * AppUpdater.updatingState.
     */
    public void setUpdating(boolean updating) {
        AppUpdater.updatingState.onNext(updating);
    }
}
