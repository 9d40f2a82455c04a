package operators;

/**
 * Empty base of WipCounter (RxJava pads its queue-drain observers' counter the same way).
 */
class WipBase {
}
