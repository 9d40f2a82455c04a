/*
 * Holds one process-wide MediaSessionCompat in a static field; clearSession clears it only when
 * given that same instance, so an older owner cannot clear a newer session.
 */
package app.db;

import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionHolder {
	private static MediaSessionCompat session;

	public static void clearSession(MediaSessionCompat mediaSessionCompat) {
		if (mediaSessionCompat == session) {
			session = null;
		}
	}

	public static MediaSessionCompat getSession() {
		return session;
	}

	public static void setSession(MediaSessionCompat mediaSessionCompat) {
		session = mediaSessionCompat;
	}
}
