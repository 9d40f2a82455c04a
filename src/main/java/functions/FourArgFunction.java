package functions;

import kotlin.Function;

public interface FourArgFunction<P1, P2, P3, P4, R> extends Function<R> {

    /**
     * Takes four arguments in order and returns a single result of type R.
     */
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
