package c.a.c.z.o;

import static org.junit.Assert.assertEquals;

import c.a.c.z.e_2;
import java.lang.reflect.Field;
import org.junit.Test;

public class AccessorTest {
    @Test
    public void accessorFollowsTheJavaVersionAndOpensPrivateFields() throws Exception {
        assertEquals(Runtime.version().feature(), e_2.b());
        assertEquals(e_2.b() < 9 ? a.class : c_2.class, b_2.a().getClass());

        Field field = Vault.class.getDeclaredField("secret");
        b_2.a().a(field);
        assertEquals("hidden", field.get(new Vault()));
    }
}

/** Not a nestmate of the test, so its private field is closed to it until opened. */
class Vault {
    private final String secret = "hidden";
}
