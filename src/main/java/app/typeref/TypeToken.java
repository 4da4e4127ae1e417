package app.typeref;

import com.a.a.b.b_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Java doesn't yet provide a way to
 * represent generic types, so this class does. Forces clients to create a
 * subclass of this class which enables retrieval the type information even at
 * runtime.
 * <p>
 * For example, to create a type literal for {@code List<String>}, you can
 * create an empty anonymous inner class:
 * <pre>
 * {@code
 * TypeToken<List<String>> list = new TypeToken<List<String>>() {};
 * }
 * </pre>
 * <p>
 * This syntax cannot be used with primitive types like {@code int}.
 */
public class TypeToken<T> {

    /**
     * All three fields are set once in the constructor. equals compares tokenType only, so rawType
     * plays no part in equality.
     */
    public final Class<? super T> rawType;
    public final Type tokenType;
    public final int hashCode;

    /**
     * Only works through a subclass. For example, new TypeToken<List<String>>() {} reads
     * List<String> from the generic superclass of the runtime class.
     */
    public TypeToken() {
        this.tokenType = captureSuperclassType(getClass());
        this.rawType = (Class<? super T>) b_2.e(this.tokenType);
        this.hashCode = this.tokenType.hashCode();
    }

    public TypeToken(Type type) {
        m1.a.a(type);
        this.tokenType = b_2.d(type);
        this.rawType = (Class<? super T>) b_2.e(this.tokenType);
        this.hashCode = this.tokenType.hashCode();
    }


    public final Type getType() {
        return this.tokenType;
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken<Object>(type);
    }

    public static <T> TypeToken<T> get(Class<T> clazz) {
        return new TypeToken<T>(clazz);
    }

    /**
     * A subclass that extends TypeToken without a type argument has a plain Class as its
     * superclass and is rejected. Only the first type argument is used.
     */
    public static Type captureSuperclassType(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return b_2.d(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && b_2.a(this.tokenType, ((TypeToken) o).tokenType);
    }

    /**
     * Returns the value cached at construction; the type is never rehashed.
     */
    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return b_2.f(this.tokenType);
    }
}
