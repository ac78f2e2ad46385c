package app.typetoken;

import app.reflect.TypeUtils;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}.
 */
public class TypeToken<T> {

    public Class<? super T> rawType;
    public Type type;
    public int hash;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     * 
     * Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute it
     * at runtime despite erasure.
     */
    public TypeToken() {
        // A direct "new TypeToken<X>()" with no subclass has Object as its superclass. Object is a
        // Class, so that call is rejected here, as is a raw anonymous subclass.
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // Only the first type argument is used. It is stored in canonical form, so equals and
        // hashCode compare canonical forms.
        this.type = TypeUtils.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        // The hash is computed once, from the canonical type.
        this.hash = this.type.hashCode();
    }

    public TypeToken(Type type) {
        this.type = TypeUtils.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Returns the represented type in {@link TypeUtils canonical form}.
     */
    public final Type getType() {
        return type;
    }

    /**
     * Returns an instance of type token with specified type.
     */
    public static TypeToken<?> ofType(Type type) {
        // The result is a wildcard token because the type is only known at runtime.
        return new TypeToken<>(type);
    }

    /**
     * Returns an instance of type token with specified type.
     */
    public static <T> TypeToken<T> of(Class<T> clazz) {
        // For example, of(String.class) gives a token whose type and raw type are both String.
        return new TypeToken<>(clazz);
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares through TypeUtils.typesEqual rather than identity, so tokens built separately
        // for the same type are equal.
        return o instanceof TypeToken
                && TypeUtils.typesEqual(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(this.type);
    }
}
