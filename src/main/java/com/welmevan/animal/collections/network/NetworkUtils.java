/*
 * Reports whether the device has an active network that is connected or connecting, and, when
 * asked and there is none, posts a task that tells the user. Any failure along the way is logged
 * and reported as not connected.
 */
package com.welmevan.animal.collections.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

public class NetworkUtils
{
    /**
     * Shared with NoNetworkToastTask, which counts the internet dialogs shown with it; nothing
     * here resets it.
     */
    public static int offlinePromptCount = 0;

    public static boolean isConnected(Context context)
    {
        return isConnectedOrPrompt(context, false);
    }

    public static boolean isConnectedOrPrompt(Context context, boolean isPrompt)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting();

            if (!isConnected && isPrompt)
            {
                postNoNetworkToast(context);
            }

            return isConnected;
        }
        catch (Exception e)
        {
            RingtoneUtils.logError(e);
        }

        return false;
    }

    private static void postNoNetworkToast(Context context)
    {
        // new Handler() binds to the calling thread's Looper, so the caller must run on a thread
        // that has one; otherwise the constructor throws and isConnectedOrPrompt logs it and
        // returns false.
        new Handler().post(new NoNetworkToastTask(context));
    }
}
