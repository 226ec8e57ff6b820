/*
 * Shows a form where the user asks for a new ringtone or an update to one, with two tab-like
 * choices that set the request type. initContent inflates the layout and wires the views. Taps on
 * the tabs flip updateSelected and redraw them, and focus changes restyle the fields. clickSubmit
 * checks the network, validates the email and the name, saves the email, builds a URL from the
 * typed values and hands it to SendRequestTask, which shows a toast, closes the screen and fetches
 * the URL on a pool thread.
 */
package com.welmevan.animal.collections;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.EncodedParams;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.lang.ref.WeakReference;

public class RequestRingtoneActivity extends BannerAdActivity implements View.OnFocusChangeListener {
    /**
     * False means the "new" tab is chosen and true the "update" tab; it drives both the tab
     * styling and the request type string.
     */
    private boolean updateSelected = false;
    private EditText edtName;
    private EditText edtSinger;
    private EditText edtMail;

    @Override
    public String getBannerAdUnitId() {
        return getString(R.string.admod_ad_rq_banner_unit_id);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        initViews();
        initBannerViews();
    }

    private void initViews() {
        this.edtName = (EditText) findViewById(R.id.edt_name);
        this.edtSinger = (EditText) findViewById(R.id.edt_singger);
        this.edtMail = (EditText) findViewById(R.id.edt_mail);
        this.edtName.setOnFocusChangeListener(this);
        this.edtSinger.setOnFocusChangeListener(this);
        this.edtMail.setOnFocusChangeListener(this);
        findViewById(R.id.img_request_new).setOnClickListener(this);
        findViewById(R.id.txt_request_new).setOnClickListener(this);
        findViewById(R.id.img_request_update).setOnClickListener(this);
        findViewById(R.id.txt_request_update).setOnClickListener(this);
        updateTabState();
        // A saved email prefills the mail field; an empty or missing one leaves the field as laid
        // out.
        String mail = PrefsManager.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(mail)) {
            this.edtMail.setText(mail);
        }
    }

    /**
     * Styles the two tabs as a pair: the chosen one gets the check icon, white text and the
     * semibold font, while the other loses its icon (resource 0 clears it) and gets the input
     * color and the regular font.
     */
    private void updateTabState() {
        TextView txtUpdate;
        if (this.updateSelected) {
            ((ImageView) findViewById(R.id.img_request_new)).setImageResource(0);
            ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getColorCompat(R.color.colorInput));
            ((TextView) findViewById(R.id.txt_request_new)).setTypeface(RingtoneUtils.getRegularFont(this));
            ((ImageView) findViewById(R.id.img_request_update)).setImageResource(R.drawable.icon_checked);
            ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getColorCompat(R.color.white));
            txtUpdate = (TextView) findViewById(R.id.txt_request_update);
            txtUpdate.setTypeface(RingtoneUtils.getSemiboldFont(this));
            return;
        }
        ((ImageView) findViewById(R.id.img_request_new)).setImageResource(R.drawable.icon_checked);
        ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getColorCompat(R.color.white));
        ((TextView) findViewById(R.id.txt_request_new)).setTypeface(RingtoneUtils.getSemiboldFont(this));
        ((ImageView) findViewById(R.id.img_request_update)).setImageResource(0);
        ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getColorCompat(R.color.colorInput));
        txtUpdate = (TextView) findViewById(R.id.txt_request_update);
        txtUpdate.setTypeface(RingtoneUtils.getRegularFont(this));
    }

    /**
     * Context.getColor exists only from API 23 (M), so older devices use the Resources call, which
     * takes no theme.
     */
    private int getColorCompat(int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(colorRes);
        }
        return getColor(colorRes);
    }

    public void clickBack(View v) {
        super.onBackPressed();
    }

    /**
     * Works only with a connection; otherwise it shows a long toast and touches no field. Both
     * checks always run, so both errors can show at once. The name check runs last, so with a bad
     * email and a blank name the focus ends on the name field.
     */
    public void clickSubmit(View v) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            boolean isValid = true;
            // Hides error markers from the previous attempt so only this attempt's errors show.
            findViewById(R.id.tv_name_error).setVisibility(View.GONE);
            findViewById(R.id.img_name_error).setVisibility(View.GONE);
            findViewById(R.id.tv_email_error).setVisibility(View.GONE);
            findViewById(R.id.img_email_error).setVisibility(View.GONE);
            if (!RingtoneUtils.isValidEmail(this.edtMail.getText().toString())) {
                isValid = false;
                findViewById(R.id.tv_email_error).setVisibility(View.VISIBLE);
                findViewById(R.id.img_email_error).setVisibility(View.VISIBLE);
                this.edtMail.requestFocus();
            }
            if (RingtoneUtils.isBlank(this.edtName.getText().toString())) {
                isValid = false;
                findViewById(R.id.tv_name_error).setVisibility(View.VISIBLE);
                findViewById(R.id.img_name_error).setVisibility(View.VISIBLE);
                this.edtName.requestFocus();
            }
            if (isValid) {
                // The email is saved before sending, so initViews prefills it next time.
                PrefsManager.getInstance().setUserEmail(this.edtMail.getText().toString());
                // getUrl() runs before resetForm(), so the URL carries the values as typed.
                new SendRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiConfig.getInstance().newShareRequest(new EncodedParams(getRequestType(), this.edtName.getText(), this.edtSinger.getText(), this.edtMail.getText())).getUrl());
                // executeOnExecutor runs onPreExecute on this thread before it returns, so
                // finish() has already been requested when the form is cleared here.
                resetForm();
                return;
            }
            return;
        }
        Toast.makeText(getApplicationContext(), getString(R.string.msg_toast_connect_network), Toast.LENGTH_LONG).show();
    }

    private String getRequestType() {
        // This string becomes the first value passed to EncodedParams.
        return this.updateSelected ? "update" : "new";
    }

    /**
     * Clears the name and the singer but keeps the email, and moves focus back to the name field.
     */
    private void resetForm() {
        this.edtName.setText("");
        this.edtName.requestFocus();
        clearField(this.edtSinger);
    }

    private void clearField(EditText view) {
        view.setText("");
        view.setTypeface(RingtoneUtils.getRegularFont(getApplicationContext()));
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view leaves the selection unchanged but still redraws the tabs.
        switch (v.getId()) {
            case R.id.img_request_new:
            case R.id.txt_request_new:
                this.updateSelected = false;
                break;
            case R.id.img_request_update:
            case R.id.txt_request_update:
                this.updateSelected = true;
                break;
        }
        updateTabState();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs both when a field gains and when it loses focus, because hasFocus is not read.
        switch (view.getId()) {
            case R.id.edt_mail:
            case R.id.edt_name:
            case R.id.edt_singger:
                // Looking up the view's own id returns the field whose focus changed, and that
                // field is the one made semibold.
                applyFieldTypeface((EditText) findViewById(view.getId()));
                return;
            default:
                return;
        }
    }

    // Highlights the focused field and resets the others to the regular font.
    private void applyFieldTypeface(EditText view) {
        this.edtName.setTypeface(RingtoneUtils.getRegularFont(getApplicationContext()));
        this.edtSinger.setTypeface(RingtoneUtils.getRegularFont(getApplicationContext()));
        this.edtMail.setTypeface(RingtoneUtils.getRegularFont(getApplicationContext()));
        view.setTypeface(RingtoneUtils.getSemiboldFont(getApplicationContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player from RingtonePlayer.getInstance() when this screen leaves the
        // foreground.
        RingtonePlayer.getInstance().pause();
    }

    /**
     * Holds the activity only through a WeakReference, so a running request does not keep a
     * finished activity alive; if the reference has been cleared, the toast is skipped.
     */
    private static class SendRequestTask extends AsyncTask<String, Integer, Void> {
        private WeakReference<RequestRingtoneActivity> activityRef;

        private SendRequestTask(RequestRingtoneActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Only urls[0] is used. Any exception is printed and dropped, and nothing is reported
            // back to the screen.
            try {
                HttpLoader.fetchTextRetry(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background fetch, so the msg_after_request toast
            // and the closing of the screen happen whether or not the request later succeeds.
            RequestRingtoneActivity activity = this.activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.msg_after_request), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }
}
