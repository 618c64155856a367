package c.a.c.z.o;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    /**
     * Picked once when the class loads: PreJava9ReflectionAccessor when
     * JavaVersion.getMajorJavaVersion() is below 9, otherwise Java9ReflectionAccessor.
     */
    private static final ReflectionAccessor instance = JavaVersion.getMajorJavaVersion() < 9
            ? new PreJava9ReflectionAccessor() : new Java9ReflectionAccessor();

    public static ReflectionAccessor getInstance() {
        return instance;
    }

    public abstract void makeAccessible(AccessibleObject ao);
}
