package c.a.c.z.o;

import c.a.c.z.e_2;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
    /**
     * Picked once when the class loads: a when e_2.b() is below 9, otherwise c_2.
     */
    private static final b_2 a = e_2.b() < 9 ? new a() : new c_2();

    public static b_2 a() {
        return a;
    }

    public abstract void a(AccessibleObject p0);
}
