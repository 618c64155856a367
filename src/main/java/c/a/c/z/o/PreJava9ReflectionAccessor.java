package c.a.c.z.o;

import java.lang.reflect.AccessibleObject;

/**
 * Used when JavaVersion.getMajorJavaVersion() is below 9; opens members directly.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        // Turns off Java access checks on the member so reflection can use it.
        ao.setAccessible(true);
    }
}
