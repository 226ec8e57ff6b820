/*
 * Shows a rating prompt with Yes, No and Later choices in a narrow dialog-styled activity, and
 * turns it into a feedback form when the user answers No. Each button gets a ButtonClickListener
 * tagged with one of the label fields. onClick branches on that label to store the dontshowagain
 * preference, show a thank-you toast, send feedback in the background and end with finishAffinity.
 * Destroying the activity calls MainActivity.setShowRater(true).
 */
package com.welmevan.animal.collections.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.animal.collections.MainActivity;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.api.RingtoneRepository;


public class DialogExitActivity extends AppCompatActivity {

    /**
     * These labels act only as keys matched with equals in ButtonClickListener; they are never set
     * as button text here.
     */
    private final String laterLabel = "Later";
    private final String yesLabel ="Yes";
    private final String noLabel ="No";
    private final String sendLabel="Send";
    private final String cancelLabel="Cancel";


    private TextView laterButton;
    private TextView yesButton;
    private TextView noButton;
    private EditText feedbackForm;
    private TextView sendButton;
    private TextView cancelButton;

    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_exit);
        // The window is 70% of the screen width, with its height wrapping the content. On a
        // 1080-pixel-wide screen that is 756 pixels, and the cast truncates any fraction.
        int dWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);

        getWindow().setLayout(dWidth, LayoutParams.WRAP_CONTENT);
        bindButtons();
    }


    /**
     * feedbackForm, sendButton and cancelButton must be bound here before showFeedbackForm or the
     * Send branch touches them.
     */
    private void bindButtons() {
        feedbackForm = findViewById(R.id.feedbackForm);
        noButton  = findViewById(R.id.btn_rate_no);
        noButton.setOnClickListener(new ButtonClickListener(noLabel));
        yesButton = findViewById(R.id.btn_rate_yes);
        yesButton.setOnClickListener(new ButtonClickListener(yesLabel));
        laterButton =findViewById(R.id.btn_rate_later);
        laterButton.setOnClickListener(new ButtonClickListener(laterLabel));
        sendButton =findViewById(R.id.btn_rate_send);
        sendButton.setOnClickListener(new ButtonClickListener(sendLabel));
        cancelButton = findViewById(R.id.btn_rate_cancel);
        cancelButton.setOnClickListener(new ButtonClickListener(cancelLabel));
    }

    @Override
    protected void onDestroy() {
        MainActivity.setShowRater(true);
        super.onDestroy();
    }

    /**
     * Handles clicks on the rating and feedback buttons
     */
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * Set once by the constructor; an unknown label falls to the final else, and the click
         * then does nothing.
         */
        private String action = "";

        private ButtonClickListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            Activity activity = DialogExitActivity.this;

            // Later stores false under dontshowagain, while Yes and No store true.
            if (action.equals(laterLabel)) {
                PrefsManager.getInstance().setBoolean("dontshowagain", false);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();

            } else if (action.equals(yesLabel)) {
                PrefsManager.getInstance().setBoolean("dontshowagain", true);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();

                k.a.a.c_2.a(activity, activity.getPackageName());
                Analytics.getInstance().logEvent("ClickRateApp", 1);
            } else if (action.equals(noLabel)) {
                // No swaps in the feedback form and returns before finishAffinity, so the activity
                // stays open for the user to type.
                showFeedbackForm();
                PrefsManager.getInstance().setBoolean("dontshowagain", true);
                return;
            } else if (action.equals(sendLabel)) {
                String message = feedbackForm.getText().toString();
                // A blank message such as three spaces passes isEmpty but fails the trim check, so
                // nothing is sent; the thank-you toast appears either way.
                if (!TextUtils.isEmpty(message) && message.trim().length() > 0) {
                    new FeedbackSendTask().execute(message);
                }

                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();

            }
            else if (action.equals(cancelLabel)) {
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            }else {
                return;
            }
            // Every handled label except No reaches here, closing this activity and any activities
            // beneath it in the task that share its affinity.
            DialogExitActivity.this.finishAffinity();
        }
    }

    /**
     * Shows the feedback form
     */
    private void showFeedbackForm() {
        // Send and Cancel replace the three rating buttons, and the first_message title switches
        // to the rate_title text.
        sendButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        laterButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        feedbackForm.setVisibility(View.VISIBLE);
        TextView titleTxt = (TextView) findViewById(R.id.first_message);
        titleTxt.setText(getString(R.string.rate_title));
    }

    /**
     * Declared static so the background task holds no reference to the activity. It passes the
     * message and the stored user email to RingtoneRepository.sendFeedback.
     */
    private static class FeedbackSendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            RingtoneRepository.sendFeedback(params[0], PrefsManager.getInstance().getUserEmail());
            return null;
        }
    }

}
