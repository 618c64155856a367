package c.a.c.z;

/**
 * The running Java version.
 */
public final class e_2 {
    private e_2() {
    }

    /**
     * The major version: 8 for "1.8", 17 for "17" or "17.0.2".
     */
    public static int b() {
        String version = System.getProperty("java.specification.version", "1.6");
        String[] parts = version.split("[._]");
        int major = Integer.parseInt(parts[0]);
        return major == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : major;
    }
}
