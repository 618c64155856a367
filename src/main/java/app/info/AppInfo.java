package app.info;

public class AppInfo {
    public static String version = "1.0";
    public static int versionCode = 1;
    public static String packageName = "com.example.customerappp";
    public static Boolean debugOverride = false;
    public static boolean debugForced = false;
    public static String getPackageName() {
        return packageName;
    }
    public static Boolean isDebugEnabled() {
        // Unboxes debugOverride, so setting it to null makes this throw NullPointerException.
        return debugOverride || debugForced;
    }
}
