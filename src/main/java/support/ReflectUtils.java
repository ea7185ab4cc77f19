package support;

import java.lang.reflect.Field;

/**
 * Reads fields that a library keeps to itself.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * The value of the field with that name, declared by the object's class or one of its
     * superclasses; null when none declares it.
     */
    public static Object getField(Object target, String name) throws IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
