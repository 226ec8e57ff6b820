/*
 * Runs a splash screen that turns an incoming link into a search key, plays the loading animations
 * and then hands over to MainActivity. initContent parses the link and starts the animations, and
 * onResume starts a single 1.5-second countdown. When the countdown ends, a missing or zero
 * FirstOpenTime preference shows the start container; otherwise finish() runs. The overridden
 * finish() is where MainActivity is started, with the pending search key, before the splash
 * closes.
 */
package com.welmevan.animal.collections;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import notifier.core.alarm.AlarmHandler;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.AlarmNotification;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.Arrays;

public class StartActivity extends BaseActivity {
    private SplashCountDownTimer countDownTimer;
    /**
     * This is the search key sent to MainActivity as "onSearchKey"; it stays empty when no link
     * marker matched.
     */
    private String pendingSearchKey = "";

    private class SplashCountDownTimer extends CountDownTimer {
        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // 0 is the default, so a preference that was never stored counts as a first open.
            if (PrefsManager.getInstance().getLong("FirstOpenTime", 0L) <= 0L) {
                StartActivity.this.findViewById(R.id.container_start).setVisibility(View.VISIBLE);
                StartActivity.this.findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
                return;
            }
            StartActivity.this.finish();
        }
    }

    private void parseDeepLink() {
        String uri;
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            uri = String.valueOf(intent.getData());
            // Markers are tried in list order and the first one found wins; index > 0 means a
            // marker at the very start of the string is not counted.
            for (String item : Arrays.asList("/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads")) {
                int index = uri.indexOf(item);
                if (index > 0) {
                    if (item.equals("/top-news")) {
                        this.pendingSearchKey = "topnew";
                        return;
                    } else if (item.equals("/top-downloads")) {
                        this.pendingSearchKey = "topdown";
                        return;
                    } else {
                        // Turn the rest of the link into space-separated search words
                        uri = uri.substring(index + item.length());
                        // For example, if the part after "/tim-kiem/" is "cat-meow_sound.html", it
                        // loses ".html", then "_" and "-" become spaces, giving "cat meow sound".
                        this.pendingSearchKey = uri.replace(".html", "").replace("_", " ").replace("-", " ").replace("%20", " ").replace("+", " ").replace(".", " ");
                        // One pass can leave doubles: three spaces become two, and the next pass
                        // makes one.
                        while (this.pendingSearchKey.contains("  ")) {
                            this.pendingSearchKey = this.pendingSearchKey.replace("  ", " ");
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * The synchronized modifier and the null check keep repeated onResume calls from creating or
     * restarting a timer. It runs 1500 ms in total and ticks every 1000 ms.
     */
    private synchronized void startCountdown() {
        if (this.countDownTimer == null) {
            this.countDownTimer = new SplashCountDownTimer(1500, 1000);
            this.countDownTimer.start();
        }
    }

    private void startLoadingAnimations() {
        ImageView imgLoading1 = (ImageView) findViewById(R.id.img_loading1);
        ImageView imgLoading2 = (ImageView) findViewById(R.id.img_loading2);
        ImageView imgLoading3 = (ImageView) findViewById(R.id.img_loading3);
        ImageView imgLoading4 = (ImageView) findViewById(R.id.img_loading4);
        ImageView imgLoading5 = (ImageView) findViewById(R.id.img_loading5);
        Animation startAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start1);
        Animation startAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2);
        Animation startAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3);
        Animation startAnimation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4);
        Animation startAnimation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5);
        Animation startReverseAnimation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5_reverse);
        Animation startReverseAnimation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4_reverse);
        Animation startReverseAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3_reverse);
        Animation startReverseAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2_reverse);
        Animation startReverseAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_reverse);
        imgLoading1.startAnimation(startAnimation1);
        // The listeners are wired crosswise. The first forward animation's listener gets images 2
        // to 5 with their forward animations plus startReverseAnimation1. The reverse listener
        // gets images 5 to 1 with reverse animations, ending in startAnimation1.
        startAnimation1.setAnimationListener(new StartAnimationsListener(this, imgLoading2, startAnimation2, imgLoading3, startAnimation3, imgLoading4, startAnimation4, imgLoading5, startAnimation5, imgLoading1, startReverseAnimation1));
        startReverseAnimation1.setAnimationListener(new ChainedAnimationListener(this, imgLoading5, startReverseAnimation5, imgLoading4, startReverseAnimation4, imgLoading3, startReverseAnimation3, imgLoading2, startReverseAnimation2, imgLoading1, startAnimation1));
    }

    private void openMainActivity() {
        try {
            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Custom enter and exit animations are passed as options. If building or starting
            // fails, the catch retries without them and with flags that clear the task.
            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_activity).toBundle();
            if (!TextUtils.isEmpty(this.pendingSearchKey)) {
                mainActivityIntent.putExtra("onSearchKey", this.pendingSearchKey);
            }
            startActivity(mainActivityIntent, bundle);
        } catch (Exception e) {
            RingtoneUtils.logError(e);
            Intent mainActivityIntent2 = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(this.pendingSearchKey)) {
                mainActivityIntent2.putExtra("onSearchKey", this.pendingSearchKey);
            }
            startActivity(mainActivityIntent2);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        parseDeepLink();
        startLoadingAnimations();
        findViewById(R.id.txt_start).setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public void finish() {
        // Cancelled so that a countdown still running after a tap cannot call finish() again and
        // start MainActivity a second time.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // A non-empty idLastSent extra is marked as sent and AlarmHandler is refreshed before
        // leaving.
        String lastSentId = getIntent().getStringExtra("idLastSent");
        if (!(lastSentId == null || lastSentId.isEmpty())) {
            AlarmNotification.markIdSent(lastSentId);
            AlarmHandler.refresh(getApplicationContext());
        }
        // An onSearchKey extra overrides a key parsed from the link, so it has to be read before
        // openMainActivity.
        String searchKey = getIntent().getStringExtra("onSearchKey");
        if (!(searchKey == null || searchKey.isEmpty())) {
            this.pendingSearchKey = searchKey;
        }
        openMainActivity();
        String openApp = getIntent().getStringExtra("openApp");
        if (openApp != null && openApp.length() > 0) {
            k.a.a.c_2.a(this, openApp);
        }
        // super.finish() runs last, after MainActivity has been started.
        super.finish();
    }

    @Override
    protected void onResume() {
        // The countdown starts when the screen is resumed, and startCountdown ignores later calls.
        startCountdown();
        super.onResume();
    }
}
