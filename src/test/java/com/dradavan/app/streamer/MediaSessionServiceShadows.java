/*
 * Keeps static lists of the MediaSession and MediaController objects created under these shadows,
 * and matches them by session token. Controller calls and transport controls go through dispatch,
 * which finds the controller's session and calls the named session method by reflection, with a
 * RemoteUserInfo for this process put first. setMetadata stores metadata on the session's shadow
 * and pushes it to each controller on the same token. The lists are static, so reset must run
 * between tests; AppHost does so after each.
 */
package com.dradavan.app.streamer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for Android's media session service, which Robolectric does not run: what a
 * MediaController sends reaches its session's callback (posted, as the system does), and the
 * metadata a session publishes reaches its controllers. Playback state needs no help: the compat
 * controller reads it from the session itself.
 */
public class MediaSessionServiceShadows {
  /**
   * Entries are added by the shadow constructors; sessions leave on release, controllers only on
   * reset.
   */
  private static final List<MediaSession> sessions = new ArrayList<>();
  private static final List<MediaController> controllers = new ArrayList<>();

  public static void reset() {
    sessions.clear();
    controllers.clear();
  }

  /**
   * Linear search by token; null when the session was released or was not created under this
   * shadow.
   */
  private static MediaSession sessionOf(MediaController controller) {
    for (MediaSession session : sessions) {
      if (session.getSessionToken().equals(controller.getSessionToken()))
        return session;
    }
    return null;
  }

  private static void dispatch(MediaController controller, String method, ClassParameter<?>... args) {
    MediaSession session = sessionOf(controller);
    // A controller whose session is gone has its call dropped.
    if (session == null)
      return;
    // The session method is called with the caller's RemoteUserInfo first, so it goes at index 0
    // and the call's own arguments move up one place.
    ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
    all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
        new MediaSessionManager.RemoteUserInfo(controller.getPackageName(), Process.myPid(), Process.myUid()));
    System.arraycopy(args, 0, all, 1, args.length);
    // The method is found by name and parameter types at run time, so a name or signature the
    // platform's MediaSession lacks fails only here.
    ReflectionHelpers.callInstanceMethod(session, method, all);
  }

  @Implements(MediaSession.class)
  public static class Session extends ShadowMediaSession {
    @RealObject MediaSession real;
    private MediaMetadata metadata;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
      // The real constructor still runs, so the session has its token before it is registered.
      Shadow.invokeConstructor(MediaSession.class, real, ClassParameter.from(Context.class, context),
          ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
      sessions.add(real);
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
      // Stored so that Controller.getMetadata can return it to controllers created after this
      // call.
      this.metadata = metadata;
      for (MediaController controller : controllers) {
        if (real.getSessionToken().equals(controller.getSessionToken())) {
          ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
        }
      }
    }

    @Implementation
    protected void release() {
      // Once removed, calls from its controllers are dropped and their metadata reads as null.
      sessions.remove(real);
    }
  }

  @Implements(MediaController.class)
  public static class Controller extends ShadowMediaController {
    @RealObject MediaController real;

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
      super.__constructor__(context, token);
      // Registered after the super constructor, so its session token is set before any matching.
      controllers.add(real);
    }

    @Override
    @Implementation
    protected MediaMetadata getMetadata() {
      MediaSession session = sessionOf(real);
      return session == null ? null : ((Session) Shadow.extract(session)).metadata;
    }

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
      // The key event travels inside an ACTION_MEDIA_BUTTON intent, which is what
      // dispatchMediaButton is given here.
      dispatch(real, "dispatchMediaButton", ClassParameter.from(Intent.class,
          new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
      // Reports the event as handled even when no session received it.
      return true;
    }
  }

  @Implements(MediaController.TransportControls.class)
  public static class Controls {
    @RealObject MediaController.TransportControls real;

    private void send(String method, ClassParameter<?>... args) {
      // this$0 is the MediaController that owns this inner TransportControls instance, read by
      // reflection to find its session.
      dispatch(ReflectionHelpers.getField(real, "this$0"), method, args);
    }

    @Implementation protected void play() { send("dispatchPlay"); }
    @Implementation protected void pause() { send("dispatchPause"); }
    @Implementation protected void stop() { send("dispatchStop"); }
    @Implementation protected void fastForward() { send("dispatchFastForward"); }
    @Implementation protected void rewind() { send("dispatchRewind"); }
    @Implementation protected void skipToNext() { send("dispatchNext"); }
    @Implementation protected void skipToPrevious() { send("dispatchPrevious"); }
    /**
     * long.class must match the session method's primitive parameter, or the reflective lookup
     * finds no method.
     */
    @Implementation protected void seekTo(long pos) { send("dispatchSeekTo", ClassParameter.from(long.class, pos)); }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
      send("dispatchCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, args));
    }
  }
}
