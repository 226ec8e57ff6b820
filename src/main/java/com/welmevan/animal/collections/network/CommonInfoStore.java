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
		PrefsManager prefs = PrefsManager.getInstance();
		// Store server URLs and notification domains
		prefs.put("setting_server", (Object) commonInfo.getServer());
		prefs.put("setting_storage", (Object) commonInfo.getStorage());
		prefs.put("notify_domain", (Object) commonInfo.getServerNtf());
		prefs.put("setting_domain_ntf_v2", (Object) commonInfo.getServerNtfV2());
		// Store counts
		prefs.put("await_send", Integer.valueOf(commonInfo.getAwaitSend()));
		prefs.put("max_listen", Integer.valueOf(commonInfo.getMaxListen()));
		prefs.put("ad_count", Integer.valueOf(commonInfo.getAdCount()));
		prefs.put("native_ad_count", Integer.valueOf(commonInfo.getNativeAdCount()));
		prefs.put("STYLE_ADS", (Object) commonInfo.getTypeAds());
		// Store support flags
		prefs.put("supportNative", (Object) commonInfo.isSupportNative());
		prefs.put("supportInter", (Object) commonInfo.isSupportInter());
		prefs.put("support_app_lovin", (Object) commonInfo.isSupportApplovin());
		prefs.put("support_app_lovin_inter", (Object) commonInfo.isSupportApplovinInter());
		prefs.put("support_adaptive_banner", (Object) commonInfo.isSupportAdaptiveBanner());
		prefs.put("supportIronsrc", (Object) commonInfo.isSupportIronsrc());
		prefs.put("waitingShowNextInter", (Object) commonInfo.getWaitingShowInter());
		// Store miscellaneous settings
		prefs.put("log_play", (Object) commonInfo.isLogPlay());
		prefs.put("play_handler", (Object) commonInfo.isPlayHandler());
		prefs.put("keep_screen_on", (Object) commonInfo.isKeepScreenOn());
		prefs.put("supportOpenWeb", (Object) commonInfo.getSupportOpenWeb());
		prefs.put("coordinator", (Object) commonInfo.isCoordinator());
		prefs.put("inter_unit_id", (Object) commonInfo.getInterUnitId());
		prefs.put("fixedKeywordNum", Integer.valueOf(commonInfo.getFixedKeywordNum()));
		prefs.put("scenario_notify", (Object) commonInfo.getScenarioNotify());
		prefs.put("delay_config_key", (Object) commonInfo.getDelayConfig());
		prefs.clear();
	}
}
