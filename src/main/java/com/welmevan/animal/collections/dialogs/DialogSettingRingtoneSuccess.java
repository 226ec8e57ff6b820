/*
 * Reports that a ringtone, alarm or notification sound was set, choosing both texts from the
 * confirm_setting_success extra. key_save_alarm and key_save_notifi pick their own strings, and
 * any other value picks the ringtone strings. Either choice is logged as TryNewRingtone or
 * RejectTryNewRingtone before the CloseDetailActivity result intent is built.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.view.View;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.analytics2.Analytics;

public class DialogSettingRingtoneSuccess extends PermissionConfirmationDialog {

	@Override
	protected int getSecondMessageRes() {
		String confirmAction = getIntent().getStringExtra(
				"confirm_setting_success");
		if (confirmAction.equals("key_save_alarm")) {
			return R.string.msg_popup_set_alarm_succes;
		}

		if (confirmAction.equals("key_save_notifi")) {
			return R.string.msg_popup_set_notifi_succes;
		}

		return R.string.msg_popup_set_ringtone_succes;

	}

	@Override
	protected int getFirstMessageRes() {
		// Besides returning the title resource, this makes the first_message view visible.
		findViewById(R.id.first_message).setVisibility(View.VISIBLE);
		String confirmAction = getIntent().getStringExtra(
				"confirm_setting_success");
		if (confirmAction.equals("key_save_alarm")) {
			return R.string.title_popup_set_alarm_succes;
		}

		if (confirmAction.equals("key_save_notifi")) {
			return R.string.title_popup_set_notifi_succes;
		}

		return R.string.title_popup_set_ringtone_succes;
	}

	@Override
	protected Intent createResultIntent(boolean allow) {
		if (allow) {
			Analytics.getInstance().logEvent("TryNewRingtone", "", "", 1);
		} else {
			Analytics.getInstance().logEvent("RejectTryNewRingtone", "", "", 1);
		}

		Intent resultIntent = new Intent("CloseDetailActivity");
		resultIntent.putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName());
		resultIntent.putExtra("isApproved", allow);
		return resultIntent;
	}

}
