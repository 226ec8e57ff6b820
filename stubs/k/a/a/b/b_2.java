package k.a.a.b;

/**
 * Stand-in for the maker's cross-promotion library (real names unknown, so it keeps the names the
 * app calls): keeps the app list JSON the app hands over. No network.
 */
public class b_2 {
    /** The last app list JSON handed over. */
    public static volatile String appsJson;

    public static void a(String json) {
        appsJson = json;
    }
}
