/*
 * Coordinates interstitial ads from AdMob, AppLovin and IronSource through one shared manager.
 * configure reads the ad settings and preloads each network. showIfAllowed is the entry point: it
 * either continues at once or posts a ShowAdRunnable to the main looper, which picks a network
 * through showAdmobFirst or showAppLovinFirst. The listener classes write back into the
 * package-visible fields adShown and appLovinAd, and call startWaitingTimer, proceedWithoutAd and
 * the load methods, so those fields are state shared with the listeners. proceedWithoutAd is the
 * single way the flow continues, whether an ad closed, failed or never opened.
 */
package com.welmevan.animal.collections.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

public class InterstitialAdManager {
	
	private Context context;
	// AdMob interstitial
	private InterstitialAd admobInterstitial;
	
	/**
	 * Set by every constructor call, so the most recently created manager is the one getInstance
	 * returns.
	 */
	private static InterstitialAdManager instance;
	
	private boolean admobValidate;

	AppLovinAd appLovinAd;
	// The AppLovin interstitial
	private AppLovinInterstitialAdDialog appLovinInterstitial;
	private Handler handler;
	boolean interEnabled;
	/**
	 * Set by the ad listeners when an ad opens; AdShowWaitTimer polls it to cancel its timeout.
	 */
	boolean adShown = false;
	
	/**
	 * True while a CooldownTimer runs; showIfAllowed refuses to show anything during that time.
	 */
	private boolean cooldown = false;
	// How long to wait for an ad to open before proceeding
	long adOpenTimeout = 3000L;
	// Tick interval of that wait
	long adOpenCheckInterval = 500L;
	
	private InterstitialListener listener = null;
	
	/**
	 * Each SDK is initialised in its own try block, so an AdMob failure does not stop AppLovin
	 * from initialising; errors are only logged.
	 */
	private InterstitialAdManager(Context context) {
		this.context = context;
		instance = this;

		try{
			MobileAds.initialize(context, context.getString(R.string.admob_app_id));
		}catch(Exception e){
			RingtoneUtils.logError(e);
		}
		try{
			AppLovinSdk.initializeSdk(context);
		}catch (Exception e){
			RingtoneUtils.logError(e);
		}
	}
	
	/**
	 * Always builds a new manager, which replaces the shared instance through the constructor.
	 */
	public static InterstitialAdManager create(Context ctx) {
		return new InterstitialAdManager(ctx);
	}
	
	/**
	 * Lazily creates the manager from the application context; returns null when MainApplication
	 * has no instance yet.
	 */
	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			synchronized(InterstitialAdManager.class) {
				if (instance == null) {
					MainApplication application = MainApplication.getInstance();
					if (application != null) {
						instance = create(application.getApplicationContext());
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns true only when a loaded AdMob ad was shown; if show throws, the interstitial is
	 * dropped so the next loadAdmobAd call rebuilds it.
	 */
	public boolean showAdmobInterstitial() {
		if ((isAdmobLoaded())) {
			try {
				admobInterstitial.show();
				return true;
			} catch (Exception e) {
				admobInterstitial = null;
				return false;
			}
		}
		return false;
	}
	
	private boolean showAppLovinInterstitial() {
		if (isAppLovinReady()) {
			try {
				appLovinInterstitial.show();
				return true;
			} catch (Exception ex) {
					return false;
			}
		}
		return false;
	}
	
	/**
	 * The display listener is attached before the first load, so events from the very first ad
	 * already reach this manager.
	 */
	private void initAppLovin() {
		appLovinInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
		appLovinInterstitial.setAdDisplayListener(new AppLovinDisplayListener(this));
		loadInterstitial();
	}
	
	private void initAdmob() {
		try {
			// A unit id stored from the remote common info takes precedence over the bundled
			// resource id.
			String id = PrefsManager.getInstance().getStringOrEmpty("inter_unit_id");
			if (TextUtils.isEmpty(id)) {
				id = context.getString(R.string.admod_ad_inter_unit_id);
			}
			admobInterstitial = new InterstitialAd(context);
			admobInterstitial.setAdUnitId(id);
			admobInterstitial.setAdListener(new AdMobListener(this));
			loadAdmobAd();
		} catch (Exception e) {
			RingtoneUtils.logError(e, "error: ");
		}
	}
	
	private boolean isAdmobLoaded() {
		return admobInterstitial != null && admobInterstitial.isLoaded();
	}
	private boolean isAppLovinReady() {
		// appLovinAd is filled by AppLovinLoadListener and cleared on a load failure or when an ad
		// is hidden.
		return appLovinAd != null && appLovinInterstitial.isAdReadyToDisplay();
	}
	
	/**
	 * Assumes initAppLovin has already created the dialog; a new request is made only when the
	 * dialog has no displayable ad.
	 */
	final void loadAppLovinAd() {
		if (!appLovinInterstitial.isAdReadyToDisplay()) {
			AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinLoadListener(this));
		}
	}
	
	/**
	 * A null interstitial is rebuilt through initAdmob, which loads on its own. Otherwise a
	 * request is sent only when no ad is loaded or loading, so repeated calls do not stack
	 * requests. Any exception drops the interstitial, which forces a rebuild next time.
	 */
	final void loadAdmobAd() {
		try {
			if (admobInterstitial == null) {
				initAdmob();
			} else {
				if (!isAdmobLoaded() && !admobInterstitial.isLoading()) {
					admobInterstitial.loadAd(buildAdRequest());
				}
			}
		} catch (Exception ignored) {
			admobInterstitial = null;
		}
	}
	
	private void loadInterstitial() {
		try {
			// AppLovin stays untouched unless configure enabled it.
			if (!interEnabled) {
				return;
			}
			if (appLovinInterstitial == null) {
				initAppLovin();
			} else if (!isAppLovinReady()) {
				loadAppLovinAd();
			}
		} catch (Exception e) {
			RingtoneUtils.logError(e);
		}
	}

	/**
	 * Sends the close-detail broadcast that lets the app continue; failures, including a missing
	 * application, are swallowed.
	 */
	final void proceedWithoutAd() {
		try {
			MainApplication.getInstance().sendCloseDetailBroadcast();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Falls back from AppLovin to AdMob, then to IronSource, then to continuing without an ad. The
	 * recursion ends: showAdmobFirst is entered only with a loaded ad. If its show throws, that ad
	 * is dropped, so a second pass here finds AdMob not loaded and moves on to IronSource or
	 * proceedWithoutAd.
	 */
	final synchronized void showAppLovinFirst() {
		if (!(adShown = showAppLovinInterstitial())) {
			if (isAdmobLoaded())
				showAdmobFirst();
			else if (IronSource.isInterstitialReady()) 
				IronSource.showInterstitial();
			else proceedWithoutAd();
		}
	}
	
	/**
	 * In the admob_validate style a failed AdMob show stops here, and the AdShowWaitTimer
	 * continues the flow when it expires. Otherwise it falls back to AppLovin when enabled, then
	 * to IronSource, then to proceeding without an ad.
	 */
	final synchronized void showAdmobFirst() {
		adShown = showAdmobInterstitial();
		if (!adShown && !admobValidate){
			if (interEnabled)
				showAppLovinFirst();
			else if (IronSource.isInterstitialReady()) 
				IronSource.showInterstitial();
			else proceedWithoutAd();
		}		
	}
	// Admob ad request builder
	public AdRequest buildAdRequest() {
		Bundle extras = new Bundle();
		// When interstitial support is off, the request is limited to PG-rated content through the
		// AdMob adapter extras.
		if (!PrefsManager.getInstance().isSupportInter()) {
			extras.putString("max_ad_content_rating", "PG");
		}
		return new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.addTestDevice("F9AC422CF712DFF2DE2DF62452030FC8")
				.build();
	}

	/**
	 * Start cooldown timer after an ad was shown. During cooldown, new ads can't be shown.
	 */
	public void startWaitingTimer() {
		// The stored value is in seconds. For example, 30 gives a 30000 ms cooldown ticking every
		// 3000 ms, while 0 or a negative value starts no cooldown.
		long waitInter = PrefsManager.getInstance().getLong("waitingShowNextInter", 0L);
		// Convert seconds to milliseconds
		long millis = waitInter * 1000L;
		// Check if we have a waiting time
		if (millis > 0L) {
			// Create a countdown timer with 1/10 tick interval
			new CooldownTimer(millis, millis / 10).start();
		}
	}
	
	/**
	 * Created lazily on the main looper, so posted runnables and the timers they start run on the
	 * main thread.
	 */
	public Handler getHandler() {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}
	// Main configuration method for the ad manager
	public void configure() {
		// Get ad style from preferences
		String style = PrefsManager.getInstance().getAdStyle();
		// admobValidate is true only for the style string admob_validate, compared ignoring case.
		interEnabled = PrefsManager.getInstance().isSupportAppLovinInter();
		admobValidate = "admob_validate".equalsIgnoreCase(style);
		// Preload AdMob ad
		loadAdmobAd();
		// Preload AppLovin ad if enabled
		if (interEnabled) {
			loadInterstitial();
		}
		// Register state listener if not already registered
		if (listener == null) {
			// The IronSource listener is registered once per manager; later configure calls reuse
			// it.
			listener = new InterstitialStateListener(this);
			// Register state listener for ad state changes
			IronSource.setInterstitialListener(listener);
		}
		// If validating AdMob or already ready, nothing else
		if (admobValidate || IronSource.isInterstitialReady())
			return;
		// Otherwise, load an IronSource interstitial
		IronSource.loadInterstitial();
	}
	// Release resources and clear references
	public void release() {
		admobInterstitial = null;
		handler = null;
		context = null;
		// Clearing instance makes the next getInstance call create a fresh manager.
		instance = null;
	}
	/**
	 * Show interstitial ad if allowed (not in cooldown, support is enabled, network connected)
	 * otherwise just proceed through.
	 */
	public synchronized boolean showIfAllowed() {
		// Check if ad can be shown based on cooldown, support setting, and network availability
		if (cooldown || !PrefsManager.getInstance().isSupportInter() || !NetworkUtils.isConnected(context)) {
			// Every refused show still continues the flow, so callers need not act on the false
			// result themselves.
			proceedWithoutAd();
			return false;
		}
		// Run show-ad logic on the main looper
		getHandler().post(new ShowAdRunnable(this));
		// True means only that showing was scheduled, not that an ad appeared.
		return true;
	}
	/**
	 * Timeout for an ad to open. With the defaults of 3000 ms and 500 ms it checks adShown about
	 * every half second and stops once an ad opens; if none opens in time, onFinish continues
	 * without an ad.
	 */
	class AdShowWaitTimer extends CountDownTimer {
		public AdShowWaitTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			proceedWithoutAd();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (adShown)
				cancel();
		}
	}
	
	/**
	 * Cooldown timer after showing an ad. Prevents multiple ads being shown too quickly.
	 */
	private class CooldownTimer extends CountDownTimer {
		/**
		 * @param duration Total cooldown time (ms)
		 * @param tick Timer interval (ms)
		 */
		public CooldownTimer(long duration, long tick) {
			super(duration, tick);
			// Cooldown begins as soon as the timer is built, before start is called.
			cooldown = true;
		}
		
		/**
		 * Called when cooldown completes.
		 */
		@Override
		public void onFinish() {
			cooldown = false;
		}
		
		/**
		 * Called on each tick. No action needed.
		 */
		@Override
		public void onTick(long remaining) {

		}
	}
}
