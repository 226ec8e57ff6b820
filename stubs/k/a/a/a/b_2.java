package k.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's cross-promotion library (real names unknown, so it keeps the names the
 * app calls): the settings of its exit dialog. No network.
 */
public class b_2 {
    /** The activity the dialog answers to. */
    public Context context;

    public static b_2 e() {
        return new b_2();
    }

    public void a(Context context) {
        this.context = context;
    }

    public void a(String appsUrl) {
    }

    public void b(String contentUrlFormat) {
    }

    public void a(SharedPreferences prefs) {
    }

    public void c(String storage) {
    }
}
