package c.a.c.z.o;

import java.lang.reflect.AccessibleObject;

/**
 * Used from Java 9 on, where the module system may refuse access: asks first, and says which
 * member was refused.
 */
final class Java9ReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        if (!ao.trySetAccessible()) {
            throw new IllegalStateException("Access to " + ao + " is refused by the module system");
        }
    }
}
