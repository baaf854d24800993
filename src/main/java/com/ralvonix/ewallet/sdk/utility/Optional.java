package com.ralvonix.ewallet.sdk.utility;

import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This class wraps a value of type {@code T} which might not be present.
 *
 * @param <T> The type of value wrapped.
 */
public final class Optional<T> implements Serializable {
    /**
     * Null is the only marker for "empty", so a present null can never be held. Serialization
     * succeeds only if the wrapped value is itself serializable.
     */
    private T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * Returns an empty {@code Optional} instance. No value is present for this option.
     *
     * @param <T> The type.
     *
     * @return An empty {@code Optional}.
     */
    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    /**
     * Returns an {@code Optional} with the specified present non-null value.
     *
     * @param value The value to be present in the returned optional.
     * @param <T>   The type of the value.
     *
     * @return An {@code Optional} with the value present.
     *
     * @throws NullPointerException If {@code value} is null.
     */
    public static <T> Optional<T> of(T value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException();
        }

        return new Optional<T>(value);
    }

    /**
     * Returns an {@code Optional} describing the specified value if non-null, otherwise returns an
     * empty {@code Optional}.
     *
     * @param value The possible-null value to be present in the returned optional.
     * @param <T>   The type of the value.
     *
     * @return An {@code Optional} with the value present if the specified value is non-null,
     *         otherwise an empty {@code Optional}.
     */
    public static<T> Optional<T> ofNullable(T value) {
        // A null value yields exactly the same state as empty().
        return new Optional<T>(value);
    }

    /**
     * Gets the underlying value.
     *
     * @return The value or throws {@code NoSuchElementException} if a value is not present.
     */
    public T get() throws NoSuchElementException {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    /**
     * Returns {@code true} if a value is present, otherwise {@code false}.
     *
     * @return {@code true} if a value is present, otherwise {@code false}.
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * Returns the value if present, otherwise returns {@code other}.
     *
     * @param other The value to be returned, if a value is not present, may be null.
     *
     * @return The value, if present, otherwise {@code other}.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }

    /**
     * Indicates whether some {@code other} object is "equal to" this one.
     *
     * @param o The reference object to compare with.
     *
     * @return {@code true} if this object is the same as the {@code o}; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Optional<?>)) {
            return false;
        }

        Optional<?> other = (Optional<?>)o;
        // Two empty instances are equal whatever their declared type parameter.
        if (!this.isPresent() && !other.isPresent()) {
            return true;
        }

        if (this.isPresent() && !other.isPresent()) {
            return false;
        }

        if (!this.isPresent() && other.isPresent()) {
            return false;
        }

        // When both are present, equality is the wrapped values' own equals.
        return this.get().equals(other.get());
    }

    @Override
    public int hashCode() {
        // Empty hashes to 0 and present to the value's hash, which keeps hashCode consistent with
        // equals.
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // An empty instance prints as "Optional{null}".
        return String.format(Locale.ENGLISH, "Optional{%s}", String.valueOf(value));
    }
}
