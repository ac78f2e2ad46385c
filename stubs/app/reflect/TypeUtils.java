// Stand-in for Gson's type utilities (served: com.google.gson.internal.$Gson$Types), under the name TypeToken's copy uses.
package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class TypeUtils {
    private TypeUtils() {
    }

    public static Type canonicalize(Type type) { return $Gson$Types.canonicalize(type); }

    public static Class<?> getRawType(Type type) { return $Gson$Types.getRawType(type); }

    public static boolean typesEqual(Type a, Type b) { return $Gson$Types.equals(a, b); }

    public static String typeToString(Type type) { return $Gson$Types.typeToString(type); }
}
