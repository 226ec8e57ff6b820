/*
 * Copies every field of a CommonInfo into PrefsManager under fixed keys that other code reads
 * back. For example, inter_unit_id is read by InterstitialAdManager.initAdmob and
 * waitingShowNextInter by startWaitingTimer.
 */
package com.welmevan.animal.collections.network;

import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.preferences.PrefsManager;

/**
 * Utility to store common info into PrefsManager.
 */
public class CommonInfoStore {
	/**
	 * Save all common info fields from CommonInfo object via PrefsManager.
	 * @param commonInfo The CommonInfo object containing configuration values.
	 */
	public static void saveCommonInfo(CommonInfo commonInfo) {
		// A null commonInfo fails on the first getter, before anything is stored.
		PrefsManager prefs = PrefsManager.getInstance();
		// Store server URLs and notification domains
		prefs.put("setting_server", commonInfo.getServer());
		prefs.put("setting_storage", commonInfo.getStorage());
		prefs.put("notify_domain", commonInfo.getServerNtf());
		prefs.put("setting_domain_ntf_v2", commonInfo.getServerNtfV2());
		// Store counts
		prefs.put("await_send", commonInfo.getAwaitSend());
		prefs.put("max_listen", commonInfo.getMaxListen());
		prefs.put("ad_count", commonInfo.getAdCount());
		prefs.put("native_ad_count", commonInfo.getNativeAdCount());
		prefs.put("STYLE_ADS", commonInfo.getTypeAds());
		// Store support flags
		prefs.put("supportNative", commonInfo.isSupportNative());
		prefs.put("supportInter", commonInfo.isSupportInter());
		prefs.put("support_app_lovin", commonInfo.isSupportApplovin());
		prefs.put("support_app_lovin_inter", commonInfo.isSupportApplovinInter());
		prefs.put("support_adaptive_banner", commonInfo.isSupportAdaptiveBanner());
		prefs.put("supportIronsrc", commonInfo.isSupportIronsrc());
		// Stored in seconds; startWaitingTimer multiplies it by 1000 to get the cooldown length in
		// milliseconds.
		prefs.put("waitingShowNextInter", commonInfo.getWaitingShowInter());
		// Store miscellaneous settings
		prefs.put("log_play", commonInfo.isLogPlay());
		prefs.put("play_handler", commonInfo.isPlayHandler());
		prefs.put("keep_screen_on", commonInfo.isKeepScreenOn());
		prefs.put("supportOpenWeb", commonInfo.getSupportOpenWeb());
		prefs.put("coordinator", commonInfo.isCoordinator());
		// An empty value here makes initAdmob fall back to the bundled unit id.
		prefs.put("inter_unit_id", commonInfo.getInterUnitId());
		prefs.put("fixedKeywordNum", commonInfo.getFixedKeywordNum());
		prefs.put("scenario_notify", commonInfo.getScenarioNotify());
		prefs.put("delay_config_key", commonInfo.getDelayConfig());
		prefs.clear();
	}
}
