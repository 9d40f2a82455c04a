package app.util;

/**
 * A predicate is a function that takes a single argument and returns a boolean value
 * indicating whether the condition is true or false.
 */
public interface Predicate<T> {
    /**
     * Called once per element by CollectionUtils, which may pass null items.
     */
    boolean test(T t);
}
