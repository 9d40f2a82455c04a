package collections;

import java.util.Map;

/**
 * Static facade forwarding to MapCapacity and MapConverters.
 */
public final class MapsKt extends MapsBase {
    public static int mapCapacity(int expectedSize) {
        return MapCapacity.mapCapacity(expectedSize);
    }

    public static Map toMap(Iterable MapsJVM) {
        return MapConverters.toMap(MapsJVM);
    }
}
