package c.a.c.z.o;

import java.lang.reflect.AccessibleObject;

/**
 * Used from Java 9 on, where the module system may refuse access: asks first, and says which
 * member was refused.
 */
final class c_2 extends b_2 {
    @Override
    public void a(AccessibleObject ao) {
        if (!ao.trySetAccessible()) {
            throw new IllegalStateException("Access to " + ao + " is refused by the module system");
        }
    }
}
