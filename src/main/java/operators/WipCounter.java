/*
 * Adds the atomic work-in-progress counter that queue-drain observers use to serialize emission.
 */
package operators;

import java.util.concurrent.atomic.AtomicInteger;

class WipCounter extends WipBase {
    final AtomicInteger wip = new AtomicInteger();
}
