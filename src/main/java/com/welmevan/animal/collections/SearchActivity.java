/*
 * Hosts a search screen: an autocomplete box with suggestions, a SearchFragment for results and a
 * button for requesting a ringtone. A key can arrive in the "keySearch" extra. It prefills the
 * box, and on resume it is trimmed, set as both the adapter keyword and the text, and the keyboard
 * is shown. Searches go through performSearch, which passes the key to every callback registered
 * with addSearchListener, as when the search icon is tapped or back clears the box.
 */
package com.welmevan.animal.collections;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.welmevan.animal.collections.adapter.SuggestAdapter;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.listener.StringCallback;
import com.welmevan.animal.collections.fragment.SearchFragment;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.ui.RingAutoCompleteTextView;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class SearchActivity extends BannerAdActivity {
    private Ringtone selectedRingtone;
    RingAutoCompleteTextView edtSearch;
    private ResultCallback<KeyEvent> searchKeyListener = new SearchKeyListener(this);
    /**
     * Filled from the "keySearch" extra and may be null. consumeSearchKey() hands it out once and
     * resets it to "".
     */
    private String searchKey = "";
    /**
     * Callbacks are keyed by name, and adding one with an existing key replaces the earlier
     * callback. HashMap gives no fixed order for calling them.
     */
    private Map<String, StringCallback> searchListeners = new HashMap<>();

    @Override
    public String getBannerAdUnitId() {
        return getString(R.string.admod_ad_search_banner_unit_id);
    }

    // Returns the pending search key once and clears it.
    public String consumeSearchKey() {
        String key = this.searchKey;
        this.searchKey = "";
        return key;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        initBannerViews();
        this.edtSearch = (RingAutoCompleteTextView) findViewById(R.id.edt_search);
        if (this.edtSearch != null) {
            this.edtSearch.setTypeface(RingtoneUtils.getSemiboldFont(this));
            this.edtSearch.setEventListener(this.searchKeyListener);
            // Suggestions start after a single typed character.
            this.edtSearch.setThreshold(1);
            this.edtSearch.setAdapter(new SuggestAdapter(this));
            this.edtSearch.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
            this.edtSearch.setOnItemClickListener(new SearchItemClickListener(this));
        }
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        this.searchKey = getIntent().getStringExtra("keySearch");
        // Null or empty keys are skipped. setText can start filtering and open the suggestion
        // list, so the list is dismissed right after.
        if (!(this.searchKey == null || this.searchKey.isEmpty())) {
            this.edtSearch.setText(this.searchKey);
            this.edtSearch.dismissDropDown();
        }
        findViewById(R.id.btn_request).setOnClickListener(new RequestClickListener(this));
        // commit() schedules the add, so the fragment is attached asynchronously rather than
        // before this method returns.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_search, new SearchFragment());
        transaction.commit();
    }

    /**
     * Focus is requested first, so the keyboard is hidden from the box's own window token.
     */
    public void hideKeyboard() {
        this.edtSearch.requestFocus();
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public Ringtone getSelectedRingtone() {
        return this.selectedRingtone;
    }

    public void setSelectedRingtone(Ringtone ringtone) {
        this.selectedRingtone = ringtone;
    }

    public void addSearchListener(String key, StringCallback stringCallback) {
        this.searchListeners.put(key, stringCallback);
    }

    /**
     * VISIBLE shows the box and the keyboard. Any other value hides the keyboard.
     */
    private void setSearchVisible(int visibility) {
        this.edtSearch.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            this.edtSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            if (imm != null) {
                imm.showSoftInput(this.edtSearch, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            return;
        }
        hideKeyboard();
    }

    public void setSearchText(String keySearch) {
        ((SuggestAdapter) this.edtSearch.getAdapter()).setKeyword(keySearch);
        this.edtSearch.setText(keySearch);
    }

    @Override
    public void onBackPressed() {
        // With text present, back clears it instead of leaving: the box and the adapter keyword
        // are emptied, listeners get "" and the player is stopped. Only a back press with an empty
        // box leaves.
        if (this.edtSearch.getText() == null || this.edtSearch.getText().toString().isEmpty()) {
            super.onBackPressed();
            return;
        }
        setSearchText("");
        performSearch("");
        RingtonePlayer.getInstance().stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                onBackPressed();
                return;
            case R.id.img_search:
                this.edtSearch.dismissDropDown();
                performSearch(this.edtSearch.getText().toString());
                return;
            default:
                return;
        }
    }

    /**
     * A null key is ignored. An empty key still reaches every listener but leaves the keyboard up.
     * A failing listener is logged and the rest still run.
     */
    void performSearch(String key) {
        if (key != null) {
            if (key.length() > 0) {
                hideKeyboard();
            }
            for (Entry<String, StringCallback> entry : this.searchListeners.entrySet()) {
                try {
                    entry.getValue().onValue(key);
                } catch (Exception e) {
                    RingtoneUtils.logError(e, "doSearchListener");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because consumeSearchKey leaves "", a key handed out earlier is not applied again on a
        // later resume. For example, " cats " is shown as "cats".
        if (this.searchKey != null && !this.searchKey.isEmpty()) {
            setSearchText(this.searchKey.trim());
            setSearchVisible(View.VISIBLE);
        }
    }
}
