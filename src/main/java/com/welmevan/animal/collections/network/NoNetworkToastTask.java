/*
 * Tells the user the network is missing: for the first five runs it starts the
 * DialogRequireInternet activity in a new task, and after that, or when starting it fails, it
 * shows a short toast. The limit lives in NetworkUtils.offlinePromptCount, shared by every task.
 */
package com.welmevan.animal.collections.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.dialogs.DialogRequireInternet;

final class NoNetworkToastTask implements Runnable
{
    final Context context;

    NoNetworkToastTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        // Show the "require internet" dialog a limited number of times, then fall back to a toast
        if (NetworkUtils.offlinePromptCount < 5)
        {
            NetworkUtils.offlinePromptCount++;
            RingtoneUtils.logErrorMessage("mIsShowToast = " + NetworkUtils.offlinePromptCount);
            try
            {
                Intent intent = new Intent(context, DialogRequireInternet.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
                // Returning here skips the toast; a failed start falls through to it, yet still
                // counts toward the five.
                return;
            }
            catch (Exception e)
            {
                RingtoneUtils.logError(e);
            }
        }

        Toast.makeText(context, context.getString(R.string.msg_toast_connect_network), Toast.LENGTH_SHORT)
                .show();
    }
}
