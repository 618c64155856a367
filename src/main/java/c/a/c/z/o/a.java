package c.a.c.z.o;

import java.lang.reflect.AccessibleObject;

/**
 * Used when e_2.b() is below 9; opens members directly.
 */
final class a extends b_2 {
    @Override
    public void a(AccessibleObject ao) {
        // Turns off Java access checks on the member so reflection can use it.
        ao.setAccessible(true);
    }
}
