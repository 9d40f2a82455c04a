/*
 * Empty class that passes on the work-in-progress counter from WipCounter.
 */
package operators;

class DrainBase extends WipCounter {
}
