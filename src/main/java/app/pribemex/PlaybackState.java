package app.pribemex;

/**
 * Seek state of the player's slider: while the user drags it (beginSeek until endSeek), incoming
 * playback positions must not move it.
 */
public class PlaybackState {
  private boolean seeking;
  private boolean userSeeking;

  public boolean isSeeking() {
    return seeking;
  }

  /** Whether the slider's last value change came from the user. */
  public void setUserSeeking(boolean userSeeking) {
    this.userSeeking = userSeeking;
  }

  public void beginSeek() {
    seeking = true;
  }

  public void endSeek() {
    seeking = false;
  }

  public void resetSeekState() {
    seeking = false;
    userSeeking = false;
  }
}
