package app.util;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A container object which may or may not contain a non-{@code null} value. If a value is present,
 * {@code isPresent()} returns {@code true}. If no value is present, the object is considered
 * <i>empty</i> and {@code isPresent()} returns {@code false}.
 *
 * <p>Additional methods that depend on the presence or absence of a contained value are provided,
 * such as {@link #orElse(Object) orElse()} (return a default value if value not present).
 *
 * @param <T> the type of value
 */
@SuppressWarnings("ALL")
public class OptionalCompat<T> {
  /**
   * Common instance for {@code empty()}.
   */
  private static final OptionalCompat<?> EMPTY = new OptionalCompat<>();

  /**
   * If non-null, the value; if null, indicates no value is present
   */
  private final T value;

  /**
   * Constructs an empty instance.
   *
   * @implNote Generally only one empty instance, {@link OptionalCompat#EMPTY}, should exist per
   * class loader.
   */
  private OptionalCompat() {
    // Only this constructor leaves the value null; every other path goes through requireNonNull,
    // so null always means empty.
    this.value = null;
  }

  /**
   * If a value is present in this {@code OptionalCompat}, returns the value, otherwise throws
   * {@code NoSuchElementException}.
   *
   * @return the non-{@code null} value described by this {@code OptionalCompat}
   * @throws NoSuchElementException if no value is present
   * @see #isPresent()
   */
  public T get() {
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  /**
   * Indicates whether some other object is "equal to" this {@code OptionalCompat}. The other object
   * is considered equal if:
   * <ul>
   * <li>it is also an {@code OptionalCompat} and;
   * <li>both instances have no value present or;
   * <li>the present values are "equal to" each other via {@code equals()}.
   * </ul>
   *
   * @param obj an object to be tested for equality
   * @return {@code true} if the other object is "equal to" this object otherwise {@code false}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(obj instanceof OptionalCompat)) {
      return false;
    }

    OptionalCompat<?> other = (OptionalCompat<?>) obj;
    // Objects.equals treats two nulls as equal, so any two empty instances compare equal even when
    // they are distinct objects.
    return Objects.equals(value, other.value);
  }

  /**
   * Returns a non-empty string representation of this {@code OptionalCompat} suitable for debugging.
   * The exact presentation format is unspecified and may vary between implementations and versions.
   *
   * @return the string representation of this instance
   * @implSpec If a value is present the result must include its string representation in the
   * result. Empty and present OptionalCompats must be unambiguously differentiable.
   */
  @Override
  @NonNull
  public String toString() {
    // A present value prints as OptionalCompat[...] with brackets, which the empty text never has,
    // so the two forms cannot be confused.
    return value != null
           ? String.format("OptionalCompat[%s]", value)
           : "OptionalCompat.empty";
  }

  /**
   * Constructs an instance with the described value.
   *
   * @param value the non-{@code null} value to describe
   * @throws NullPointerException if value is {@code null}
   */
  private OptionalCompat(T value) {
    // Rejecting null here keeps the rule that a present value is never null, which get, isPresent
    // and orElse all rely on.
    this.value = Objects.requireNonNull(value);
  }

  /**
   * Returns an empty {@code OptionalCompat} instance.  No value is present for this OptionalCompat.
   *
   * @param <T> Type of the non-existent value
   * @return an empty {@code OptionalCompat}
   * @apiNote Though it may be tempting to do so, avoid testing if an object is empty by comparing
   * with {@code ==} against instances returned by {@code Option.empty()}. There is no guarantee
   * that it is a singleton. Instead, use {@link #isPresent()}.
   */
  public static <T> OptionalCompat<T> empty() {
    // The unchecked cast cannot fail at use because the shared empty instance holds no value of
    // any type.
    @SuppressWarnings("unchecked")
    OptionalCompat<T> t = (OptionalCompat<T>) EMPTY;
    return t;
  }

  /**
   * Returns an {@code OptionalCompat} describing the given non-{@code null} value.
   *
   * @param value the value to describe, which must be non-{@code null}
   * @param <T>   the type of the value
   * @return an {@code OptionalCompat} with the value present
   * @throws NullPointerException if value is {@code null}
   */
  public static <T> OptionalCompat<T> of(T value) {
    // A null argument throws NullPointerException from the constructor; use ofNullable when the
    // value may be null.
    return new OptionalCompat<>(value);
  }

  /**
   * Returns an {@code OptionalCompat} describing the given value, if non-{@code null}, otherwise
   * returns an empty {@code OptionalCompat}.
   *
   * @param value the possibly-{@code null} value to describe
   * @param <T>   the type of the value
   * @return an {@code OptionalCompat} with a present value if the specified value is non-{@code
   * null}, otherwise an empty {@code OptionalCompat}
   */
  public static <T> OptionalCompat<T> ofNullable(T value) {
    // Null maps to the shared empty instance, so no object is allocated for the empty case.
    return value == null ? empty() : of(value);
  }

  /**
   * If a value is present, returns the value, otherwise returns the default value {@code null}.
   *
   * @return the value, if present, otherwise the default {@code null}.
   */
  public T orElseNull() {
    // The field is returned directly because an empty instance stores null.
    return value;
  }

  /**
   * If a value is present, returns {@code true}, otherwise {@code false}.
   *
   * @return {@code true} if a value is present, otherwise {@code false}
   */
  public boolean isPresent() {
    return value != null;
  }

  /**
   * If a value is present, returns the value, otherwise returns {@code other}.
   *
   * @param other the value to be returned, if no value is present. May be {@code null}.
   * @return the value, if present, otherwise {@code other}
   */
  public T orElse(T other) {
    return value != null ? value : other;
  }

  /**
   * Returns a hash code of the contained value, if present, otherwise {@code 0}.
   *
   * @return hash code value of the present value or {@code 0} if not present
   */
  @Override
  public int hashCode() {
    // Objects.hashCode gives 0 for null, so all empty instances hash alike, consistent with
    // equals.
    return Objects.hashCode(value);
  }
}
