package app.util;

import androidx.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypes {
  /**
   * Create a new parameterized type. Use this method to only create a new instance of {@link
   * ParameterizedType} so client code does not need to implement {@link ParameterizedType}
   * directly.
   *
   * <p>For example to obtain the {@link Type} object for a parameterized type {@code Set<String>},
   * use the following call.
   *
   * <pre>{@code
   * Type setOfStrings = ParameterizedTypes.newParameterizedType(Set.class, String.class);
   * }</pre>
   *
   * @param rawType raw type, e.g., {@link java.util.Set}
   * @param typeArgument type argument, e.g., {@link String}
   * @return {@link ParameterizedType} of the given parameterized type
   */
  public static ParameterizedType newParameterizedType(final Type rawType, final Type typeArgument) {
    // The returned type always has exactly one type argument and no owner, so it can describe
    // Set<String> but not Map<K, V> or a nested generic class.
    return new ParameterizedType() {
      @Override
      @NonNull
      public Type[] getActualTypeArguments() {
        // A fresh array is built on each call, so a caller changing it does not affect later
        // calls.
        return new Type[]{typeArgument};
      }

      @Override
      public Type getOwnerType() {
        // A null owner marks the raw type as a top-level class.
        return null;
      }

      @Override
      @NonNull
      public Type getRawType() {
        return rawType;
      }
    };
  }
}
