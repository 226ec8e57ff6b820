/*
 * Base activity that fills one banner slot by trying ad sources in turn: GMS (an adaptive banner
 * or a fixed layout view), then AppLovin when preferences enable it, then the IronSource banner,
 * and finally hiding the slot. initBannerViews must run before any source starts, because it finds
 * the containers and reads the AppLovin and adaptive flags; refreshBanner calls it when adLayout
 * is still null. The listener classes in this package read and write the package-private fields
 * and call loadNextBanner on failure. loadNextBanner picks the first source whose started flag is
 * still false. The lifecycle methods pause, resume and release the banners.
 */
package com.welmevan.animal.collections;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;

public abstract class BannerAdActivity extends BaseActivity {

    private AdView adMobView = null;
    View gmsAdsLayout = null;
    View adLayout = null;
    ViewGroup adContainer;
    /**
     * Set when an AppLovin ad arrives; while true, refreshBanner starts no new load.
     */
    boolean adReady;
    boolean thirdPartyAdReceived;
    /**
     * Stays true after AppLovin delivers an ad, so later AppLovin failures do not trigger a
     * fallback; only releaseAds clears it.
     */
    boolean appLovinAdReceived;
    private IronSourceBannerLayout bannerView;
    private AppLovinAdView appLovinAdView;
    /**
     * Recomputed on every loadGmsAds call from the ad style preference.
     */
    boolean admobValidated;
    private boolean appLovinEnabled;
    private boolean gmsStarted;
    private boolean appLovinStarted;
    private boolean thirdPartyBannerStarted;
    ViewGroup adaptiveBannerContainer;
    private boolean adaptiveBannerEnabled;
    /**
     * Set once every source has been tried and the slot is hidden; from then on refreshBanner does
     * nothing.
     */
    private boolean fallbackShown;
    boolean adMobBannerLoaded;
    /**
     * Keeps the fixed-layout AdView from getting a new HomeAdListener on each reload; releaseAds
     * clears it so the next load attaches one again.
     */
    private boolean gmsListenerAttached = false;

    /**
     * Converts the adaptive container's width from pixels to dp and asks for an adaptive size for
     * the current orientation. Before layout the container width is 0, so the screen width is used
     * instead. For example, 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize createAdSize() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mDisplay.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adaptiveBannerContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * Hides the third-party container, then loads GMS in one of two ways. With adaptive banners
     * enabled, it posts AdMobBannerLoadRunnable to the adaptive container's queue. Otherwise it
     * uses the ad_detail view inside gmsAdsLayout. If neither view exists, nothing loads and no
     * fallback starts.
     */
    private void loadGmsAds() {
        if (adContainer != null) {adContainer.setVisibility(View.GONE);}
        admobValidated = "admob_validate".equals(PrefsManager.getInstance().getAdStyle());
        if (adaptiveBannerEnabled && adaptiveBannerContainer != null) {
            adaptiveBannerContainer.setVisibility(View.VISIBLE);
            adaptiveBannerContainer.post(new AdMobBannerLoadRunnable(this));
        } else if (gmsAdsLayout != null) {
            adMobView = gmsAdsLayout.findViewById(R.id.ad_detail);
            gmsAdsLayout.setVisibility(View.VISIBLE);
            // The listener is attached only on the first load after a release, so repeated loads
            // reuse a single HomeAdListener.
            if (!gmsListenerAttached) {
                gmsListenerAttached = true;
                adMobView.setAdListener(new HomeAdListener(this));
            }
            adMobView.loadAd(InterstitialAdManager.getInstance().buildAdRequest());
        }
    }

    /**
     * Marks AppLovin as tried before the enable check, so the source counts as used even when it
     * returns early. Any earlier AppLovin view is destroyed and the container emptied, so only one
     * banner occupies it. The new view fills the container, centered, and reports to
     * AdLoadListener.
     */
    private void startAppLovinBanner() {
        appLovinStarted = true;
        if (!appLovinEnabled) {return;}
        if (gmsAdsLayout != null) {
            gmsAdsLayout.setVisibility(View.GONE);
        }
        if (appLovinAdView != null) {appLovinAdView.destroy();}
        // Without a container there is nowhere to add the view; the method stops here with the
        // flag already set.
        if (adContainer == null) {return;}
        adContainer.removeAllViews();
        appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, this);
        appLovinAdView.setAdLoadListener(new AdLoadListener(this));
        adContainer.addView(appLovinAdView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        appLovinAdView.loadNextAd();
    }

    /**
     * Follows the same pattern for IronSource. It marks the source tried, hides the GMS layout and
     * destroys any earlier banner. Then it inserts a new full-width, wrap-height banner at index 0
     * of the emptied container and loads it through IronSourceBannerListener.
     */
    private void startThirdPartyBanner() {
        thirdPartyBannerStarted = true;
        if (gmsAdsLayout != null) {
            gmsAdsLayout.setVisibility(View.GONE);
        }
        if (bannerView != null) {IronSource.destroyBanner(bannerView);}
        if (adContainer == null) {return;}
        adContainer.removeAllViews();
        bannerView = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        adContainer.addView(bannerView, 0, layoutParams);
        bannerView.setBannerListener(new IronSourceBannerListener(this));
        IronSource.loadBanner(bannerView);
    }

    /**
     * Builds a fresh AdView on each call and replaces whatever the adaptive container holds. The
     * view is added before its size is computed. Any exception, such as one from a container that
     * initBannerViews did not find, is logged rather than thrown, and no fallback starts in that
     * case.
     */
    final void loadAdMobBanner() {
        try {
            adMobView = new AdView(this);
            adMobView.setAdUnitId(getBannerAdUnitId());
            adMobView.setAdListener(new BannerAdListener(this));
            adLayout.setVisibility(View.VISIBLE);
            adaptiveBannerContainer.setVisibility(View.VISIBLE);

            // 1. empty contents
            adaptiveBannerContainer.removeAllViews();
            // 2. add adview
            adaptiveBannerContainer.addView(adMobView);
            // 3. set adsize
            AdSize adSize = createAdSize();
            adMobView.setAdSize(adSize);

            // 4. Load

            adMobView.loadAd(InterstitialAdManager.getInstance().buildAdRequest());
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    // Falls back to the next banner source that has not been tried yet.
    final void loadNextBanner() {
        // gmsStarted marks GMS as tried (random mode tries it first), so each source is tried once:
        // GMS, AppLovin, then the third-party banner, then hide.
        if (!gmsStarted) {
            gmsStarted = true;
            loadGmsAds();
        } else if (appLovinEnabled && !appLovinStarted) {
            startAppLovinBanner();
        } else if (!thirdPartyBannerStarted) {
            startThirdPartyBanner();
        } else {
            // Every source has been tried, so the slot is hidden, and this also stops
            // refreshBanner from retrying.
            hideBannerLayout();
        }
    }

    /**
     * Subclasses may override this to use another ad unit; in this class only loadAdMobBanner
     * reads it.
     */
    protected String getBannerAdUnitId() {
        return getString(R.string.admod_ad_list_banner_unit_id);
    }

    /**
     * Uses INVISIBLE, so the slot keeps its space. Only a visible layout is changed; a GONE one
     * stays GONE.
     */
    protected void hideBannerLayout() {
        fallbackShown = true;
        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the slot's views by id in the current content view, so it must run after the
     * content view is set. The two preference flags are read once here and then decide which paths
     * loadGmsAds and loadNextBanner take.
     */
    protected void initBannerViews() {
        adLayout = findViewById(R.id.layout_ad);
        gmsAdsLayout = findViewById(R.id.layout_gms_ads);
        adContainer = findViewById(R.id.adViewContainer);
        adaptiveBannerContainer = findViewById(R.id.adaptive_ad_view_banner);
        appLovinEnabled = PrefsManager.getInstance().isSupportAppLovin();
        adaptiveBannerEnabled = PrefsManager.getInstance().isSupportAdaptiveBanner();
    }

    /**
     * Destroys each banner that was created and removes the slot from layout. It clears the
     * received flags and the listener flag, but leaves adReady, fallbackShown and the started
     * flags as they are.
     */
    public void releaseAds() {
        thirdPartyAdReceived = false;
        appLovinAdReceived = false;
        gmsListenerAttached = false;
        if (adMobView != null) {
            adMobView.removeAllViews();
            adMobView.destroy();
        }
        if (bannerView != null) {
            IronSource.destroyBanner(bannerView);
        }
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public void refreshBanner() {
        // In random mode GMS is tried first and marked started. Otherwise GMS is marked untried,
        // so loadNextBanner can fall back to it after AppLovin or IronSource fails.
        if (!fallbackShown && !adReady) {
            if (adLayout == null) {initBannerViews();}
            if (NetworkUtils.isConnected(this)) {
                if (PrefsManager.getInstance().isRandomAds()) {
                    gmsStarted = true;
                    loadGmsAds();
                } else {
                    gmsStarted = false;
                    // If a third-party or AppLovin ad has already arrived and a GMS view exists,
                    // that view is only resumed and nothing new loads.
                    if (thirdPartyAdReceived || appLovinAdReceived) {
                        if (adMobView != null) {
                            adMobView.resume();
                            return;
                        }
                    }
                    if (appLovinEnabled) {
                        startAppLovinBanner();
                    } else {
                        startThirdPartyBanner();
                    }
                }
            } else {
                // When offline, the slot is removed without setting fallbackShown, so a later
                // refresh tries again once connected.
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Banners are released before the superclass teardown runs.
        releaseAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loaded GMS banner that onPause paused refreshes again; refreshBanner leaves it alone.
        if (adReady && adMobView != null) {
            adMobView.resume();
        }
        refreshBanner();
    }

}
