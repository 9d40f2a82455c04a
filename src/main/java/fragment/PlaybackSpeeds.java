package fragment;

/**
 * The playback speeds offered, slowest first: the speed list and the speed up/down commands step
 * through them.
 */
public class PlaybackSpeeds {
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f};
}
