/*
 * Runs a short satisfaction survey in a dialog-styled activity that is 80% of the screen wide. A
 * Yes answer, or any of the follow-up reasons, swaps in a thank-you view with an OK button and
 * logs a named analytics event. A No answer reveals the reasons panel instead. One
 * SatisfyClickListener class serves every clickable view and branches on the clicked view's id,
 * while the two show methods toggle the title texts and layout visibility.
 */
package com.welmevan.animal.collections.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.analytics2.Analytics;

public class DialogSatisfy extends  AppCompatActivity {

    private TextView firstTitle;
    private TextView secondTitle;

    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_satisfy);
        setFinishOnTouchOutside(true);

        // On a 1080-pixel-wide screen the window is 864 pixels wide, with the cast dropping any
        // fraction; the height wraps the content.
        int dWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setLayout(dWidth, LayoutParams.WRAP_CONTENT);

        firstTitle = findViewById(R.id.txt_title_first_satisfy);
        secondTitle = findViewById(R.id.txt_title_second_satisfy);

        findViewById(R.id.btn_no_satisfy).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_yes_satisfy).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_try_other).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_ok).setOnClickListener(new SatisfyClickListener());

        // Each reason can be clicked through its icon or its text, and both ids lead to the same
        // event.
        findViewById(R.id.icon_two_sim).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_two_sim).setOnClickListener(new SatisfyClickListener());

        findViewById(R.id.icon_quality_internet).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_quality_internet).setOnClickListener(new SatisfyClickListener());

        findViewById(R.id.icon_install_problem).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_install_problem).setOnClickListener(new SatisfyClickListener());

    }


    /**
     * firstTitle and secondTitle are bound in onCreate, so these helpers work only after it has
     * run.
     */
    private void showFirstTitle(int stringId) {
        firstTitle.setText(getString(stringId));
        firstTitle.setVisibility(View.VISIBLE);
    }

    private void showSecondTitle(int stringId) {
        secondTitle.setText(getString(stringId));
        secondTitle.setVisibility(View.VISIBLE);
    }

    private class SatisfyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids are tested in turn; a view whose id matches none of them is ignored.
            int viewId = v.getId();

            // Yes goes straight to the thank-you view, while No leads to the reasons panel, whose
            // choices then lead to the thank-you view.
            if (viewId == R.id.btn_yes_satisfy) {
                showThanks();
                Analytics.getInstance().logEvent("UserSastify", 1);
                return;
            }

            if (viewId == R.id.btn_no_satisfy) {
                showNoAnswer();
                return;
            }

            if (viewId == R.id.btn_ok) {
                // OK is the only button here that calls finish; showThanks makes it visible.
                finish();

                return;
            }

            if (viewId == R.id.btn_try_other) {
                showThanks();
                Analytics.getInstance().logEvent("TryOtherRing", 1);
                return;
            }

            if (viewId == R.id.icon_two_sim || viewId == R.id.txt_two_sim) {
                showThanks();
                Analytics.getInstance().logEvent("UserHas2SIM", 1);
                return;
            }

            if (viewId == R.id.icon_quality_internet || viewId == R.id.txt_quality_internet) {
                showThanks();
                Analytics.getInstance().logEvent("InternetUnstable", 1);
                return;
            }

            if (viewId == R.id.icon_install_problem || viewId == R.id.txt_install_problem) {
                showThanks();
                Analytics.getInstance().logEvent("ProblemInstall", 1);
                return;
            }
        }
    }


    /**
     * Hides the first title and the question layout, then shows the title_popup_ask_check text and
     * the reasons panel.
     */
    private void showNoAnswer() {
        firstTitle.setVisibility(View.GONE);
        showSecondTitle(R.string.title_popup_ask_check);

        findViewById(R.id.layout_ask_answer).setVisibility(View.GONE);
        findViewById(R.id.layout_answer_no).setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the question and the reasons panel, so the thank-you view replaces whichever was
     * on screen.
     */
    private void showThanks() {
        showFirstTitle(R.string.title_popup_thank);
        showSecondTitle(R.string.msg_popup_thank);

        findViewById(R.id.layout_ask_answer).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_answer_no).setVisibility(View.GONE);

    }

    /**
     * Back presses are ignored, so the dialog ends through OK or a touch outside the window.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


}
