package dk.welbetia.liveHoroscope.util;

import java.util.Objects;

/**
 * An immutable pair of two values.
 *
 * @param <T> The type of the first value
 * @param <U> The type of the second value
 */
public class Pair<T, U> {
    public final T t;
    public final U u;

    private Pair(T t, U u) {
        this.t = t;
        this.u = u;
    }

    /**
     * Pair(t, u)
     *
     * @param t the first value
     * @param u the second value
     */
    public static <T, U> Pair<T, U> of(T t, U u) {
        return new Pair<>(t, u);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Any Pair matches, whatever its type arguments, because erasure cannot check them.
        // Objects.equals makes two null values equal.
        if (obj instanceof Pair) {
            var other = (Pair<?, ?>) obj;
            return Objects.equals(this.t, other.t) && Objects.equals(this.u, other.u);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal pairs hash alike. Null values are
        // allowed.
        return Objects.hash(t, u);
    }

    @Override
    public String toString() {
        return "Pair{" + "t=" + t + ", u=" + u + '}';
    }
}
