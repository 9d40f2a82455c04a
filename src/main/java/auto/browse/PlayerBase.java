/*
 * Playback contract: subclasses provide state, play from a Uri or url at a position, stop, pause,
 * seek and position queries.
 */
package auto.browse;

import android.net.Uri;

public abstract class PlayerBase {
  public abstract int getState();
  public abstract boolean play(Uri uri, String url, long position, boolean playWhenReady, boolean startPlay);
  public abstract void stop();
  public abstract long getPosition();
  public abstract void seekTo(long position);
  public abstract boolean isPlaying();
  public abstract void pause();
}
