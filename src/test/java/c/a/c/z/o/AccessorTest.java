package c.a.c.z.o;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class AccessorTest {
    @Test
    public void accessorFollowsTheJavaVersionAndOpensPrivateFields() throws Exception {
        assertEquals(Runtime.version().feature() < 9 ? PreJava9ReflectionAccessor.class : Java9ReflectionAccessor.class,
                ReflectionAccessor.getInstance().getClass());

        Field field = Vault.class.getDeclaredField("secret");
        ReflectionAccessor.getInstance().makeAccessible(field);
        assertEquals("hidden", field.get(new Vault()));
    }
}

/** Not a nestmate of the test, so its private field is closed to it until opened. */
class Vault {
    private final String secret = "hidden";
}
