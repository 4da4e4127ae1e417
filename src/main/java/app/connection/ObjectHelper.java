package app.connection;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * General utilities for handling {@link Object objects}, such as {@link #equal(Object, Object) equals} and {@link #hashCode hashCode}.
 */
public final class ObjectHelper {
    /**
     * Determine if two objects are equal.
     * @param first First object to compare. May be null.
     * @param second Second object to compare. May be null.
     * @return {@code true} if the objects are the same, {@code false} otherwise.
     */
    public static boolean equal (Object first, Object second) {
        // Two nulls are equal; one null and one non-null are not.
        return (first == second) || (first != null && first.equals(second));
    }

    /**
     * Generate a hash code for multiple values.
     * @param values Values to be hashed.
     * @return Hash value.
     */
    public static int hashCode (@RecentlyNonNull Object... values) {
        // Order matters, and a null element is allowed: (a, b) and (b, a) usually hash
        // differently.
        return Arrays.hashCode(values);
    }

    /**
     * Start constructing a {@link String} representation of an {@link Object}. Example: <pre>{@code
     *      ObjectHelper.toStringHelper(person)
     *          .add("name", name)
     *          .add("age", age)
     *          .add("position", position)
     *          .toString();
     * }</pre>
     * @param object The object to convert into a String.
     * @return Builder to create a well-formatted String.
     */
    @RecentlyNonNull
    public static ToStringHelper toStringHelper (@RecentlyNonNull Object object) {
        return new ToStringHelper(object);
    }

    /**
     * Helper class to generate representative Strings from object attributes.
     */
    public static final class ToStringHelper {
        public final Object value;
        public final List<String> entries;

        public ToStringHelper (Object value) {
            Preconditions.checkNotNull(value);
            this.value = value;
            this.entries = new ArrayList<>();
        }

        /**
         * Add name and value pair to generate the {@link String}. Example: <pre>{@code
         *      ObjectHelper.toStringHelper(job)
         *          .add("id", job.getId())
         *          .add("status", job.getStatus())
         *          .toString();
         * }</pre>
         * @param name Name to pair with the value.
         * @param value Value to pair with the name.
         * @return Current instance for chaining.
         */
        @RecentlyNonNull
        public final ToStringHelper add (@RecentlyNonNull String name, Object value) {
            // A null value is written as the text "null"; a null name fails the check.
            this.entries.add(Preconditions.checkNotNull(name) + "=" + value);
            return this;
        }

        @Override
        @RecentlyNonNull
        public final String toString () {
            // The initial capacity of 100 is only a sizing hint; longer output still works.
            StringBuilder sb = new StringBuilder(100);
            sb.append(value.getClass().getSimpleName());
            sb.append('{');

            int size = entries.size();
            for (int i = 0; i < size; i++) {
                sb.append(entries.get(i));
                // Puts a separator only between entries, e.g. "Job{id=1, status=done}", and gives
                // "Job{}" when no entries were added.
                if (i < size - 1) {
                    sb.append(", ");
                }
            }

            return sb.append('}').toString();
        }
    }
}
