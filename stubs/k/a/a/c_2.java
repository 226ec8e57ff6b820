package k.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import k.a.a.a.b_2;

/**
 * Stand-in for the maker's cross-promotion library (real names unknown, so it keeps the names the
 * app calls): opens links, and stands for its exit dialog. No network.
 */
public class c_2 {
    private final b_2 config;

    private c_2(b_2 config) {
        this.config = config;
    }

    /**
     * Opens an http(s) URL, or the store page of a package name. A context that is not an
     * activity starts it in a new task.
     */
    public static void a(Context context, String link) {
        boolean web = link.startsWith("http://") || link.startsWith("https://");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web ? link : "market://details?id=" + link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The exit dialog for the given settings. */
    public static c_2 a(b_2 config) {
        return new c_2(config);
    }

    /**
     * Shows nothing: it answers at once, on the main looper, as a dialog the user closed to stay,
     * with a "CLOSE_WAIT" broadcast whose "showRater" is true.
     */
    public void b() {
        new Handler(Looper.getMainLooper()).post(() ->
                config.context.sendBroadcast(new Intent("CLOSE_WAIT").putExtra("showRater", true)));
    }
}
