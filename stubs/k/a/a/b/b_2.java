package k.a.a.b;

/**
 * Stand-in for the maker's cross-promotion library (real names unknown, so it keeps the names the
 * app calls): takes the app list JSON the app hands over. No network.
 */
public class b_2 {
    public static void a(String json) {
    }
}
