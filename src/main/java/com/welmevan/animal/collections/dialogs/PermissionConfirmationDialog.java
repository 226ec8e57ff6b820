/*
 * Base for permission prompt dialogs: onCreate sets up a window 70% of the screen wide with two
 * message texts, optional titles and descriptions, and yes and no buttons. Yes, no and back all
 * end in finishWithResult, which asks the subclass for a result intent, broadcasts it when it is
 * not null, and finishes. Subclasses supply that intent and may relabel the buttons or reveal the
 * optional texts through the protected helpers.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.animal.collections.R;

public abstract class PermissionConfirmationDialog extends AppCompatActivity {

    private TextView noButton;
    private TextView yesButton;
    protected TextView firstTitle;
    protected TextView firstDescription;
    protected TextView secondTitle;
    protected TextView secondDescription;

    /**
     * Returning null finishes the dialog without any broadcast.
     */
    protected abstract Intent createResultIntent(boolean granted);

    protected void finishWithResult(boolean granted) {
        Intent result = createResultIntent(granted);
        if (result != null) {
            getApplicationContext().sendBroadcast(result);
        }
        finish();
    }

    /**
     * These helpers use views looked up in onCreate, so they must run after it; each makes its
     * view visible before setting the text.
     */
    protected void showFirstDescription(int text) {
        firstDescription.setVisibility(View.VISIBLE);
        firstDescription.setText(getString(text));
    }

    protected void showSecondDescription(int text) {
        secondDescription.setVisibility(View.VISIBLE);
        secondDescription.setText(getString(text));
    }

    protected void setNoButtonText(int text) {
        noButton.setText(getString(text));
    }

    protected void setYesButtonText(int text) {
        yesButton.setText(getString(text));
    }

    protected void showFirstTitle(int text) {
        firstTitle.setVisibility(View.VISIBLE);
        firstTitle.setText(getString(text));
    }

    protected void showSecondTitle(int text) {
        secondTitle.setVisibility(View.VISIBLE);
        secondTitle.setText(getString(text));
    }

    @Override
    public void onBackPressed() {
        // The result goes out before the default back handling runs.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing saved state before super.onCreate keeps an earlier instance's state from being
        // restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_confirmation);
        setFinishOnTouchOutside(true);
        // A 1080 px wide screen gives a width of 756 px, and the height wraps the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        int height = LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);

        ((TextView) findViewById(R.id.first_message)).setText(getFirstMessageRes());
        ((TextView) findViewById(R.id.second_message)).setText(getSecondMessageRes());

        firstTitle = (TextView) findViewById(R.id.title1);
        secondTitle = (TextView) findViewById(R.id.title2);
        firstDescription = (TextView) findViewById(R.id.description1);
        secondDescription = (TextView) findViewById(R.id.description2);

        noButton = (TextView) findViewById(R.id.btn_no);
        noButton.setOnClickListener(new ClickListener());

        yesButton = (TextView) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new ClickListener());
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only btn_yes counts as granted; any other view using this listener reports false.
            finishWithResult(v.getId() == R.id.btn_yes);
        }
    }

    /**
     * Subclasses override these two getters to change the fixed messages.
     */
    protected int getFirstMessageRes() {
        return R.string.empty;
    }

    protected int getSecondMessageRes() {
        return R.string.permission_require;
    }

}
