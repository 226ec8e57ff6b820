/*
 * Shows one of two bundled HTML pages, the privacy policy or the FAQ, together with a banner ad.
 * The intent extra named "key_policy" holds either "key_policy" or "key_faq". titleForKey picks
 * the title string, and loadPageForKey reads the matching asset, which Html.fromHtml renders into
 * text_info. Any other value leaves both title and content empty.
 */
package com.welmevan.animal.collections;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welmevan.animal.collections.network.RingtoneUtils;

import java.io.IOException;
import java.io.InputStream;

public class PolicyActivity extends BannerAdActivity {
    private final String policyPage = "policy";
    private final String faqPage = "faq";

    @Override
    public String getBannerAdUnitId() {
        return getString(R.string.admod_ad_policy_banner_unit_id);
    }

    /**
     * Returns "" for an unknown key without opening any asset.
     */
    private String loadPageForKey(String key) {
        String assetName;
        if ("key_policy".equals(key)) {
            assetName = "policy";
        } else if (key.equals("key_faq")) {
            assetName = "faq";
        } else {
            return "";
        }
        return readAssetText(assetName);
    }

    /**
     * Returns the whole asset text, or "" when the asset cannot be opened, so a missing file shows
     * an empty page.
     */
    private String readAssetText(String assetName) {
        try {
            InputStream inputStream = getApplicationContext().getAssets().open(assetName);
            return RingtoneUtils.readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike loadPageForKey, this calls key.equals directly, so key must not be null.
     */
    private String titleForKey(String key) {
        int titleRes;
        if (key.equals("key_policy")) {
            titleRes = R.string.privacy_policy;
        } else if (key.equals("key_faq")) {
            titleRes = R.string.faq;
        } else {
            return "";
        }
        return getString(titleRes);
    }

    @Override
    protected void initContent(Bundle bundle) {
        setContentView(R.layout.activity_policy);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        String key = getIntent().getStringExtra("key_policy");
        TextView titleView = (TextView) findViewById(R.id.name_title);
        titleView.setText(titleForKey(key));
        TextView contentView = (TextView) findViewById(R.id.text_info);
        contentView.setText(Html.fromHtml(loadPageForKey(key)));
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }
}
