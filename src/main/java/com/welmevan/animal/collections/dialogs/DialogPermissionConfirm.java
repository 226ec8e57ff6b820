/*
 * Asks for storage access, filling the first title and description and the allow and deny labels
 * after the base setup. A refusal is logged as a DeniedPermission analytics event. The
 * CloseDetailActivity result intent then carries the class name under SendFrom and the choice
 * under isApproved.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.analytics2.Analytics;

public class DialogPermissionConfirm extends PermissionConfirmationDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedInstanceState.clear();
		}
		
		super.onCreate(savedInstanceState);
		showFirstTitle(R.string.permission_storage_title);
		showFirstDescription(R.string.permission_storage);
		setYesButtonText(R.string.allow);
		setNoButtonText(R.string.deny);
		
	}
	
	@Override
	protected Intent createResultIntent(boolean allow) {
		if(!allow){
			Analytics.getInstance().logEvent("DeniedPermission", "", "", 1);
		}
		
		Intent resultIntent = new Intent("CloseDetailActivity");
		resultIntent.putExtra("SendFrom", DialogPermissionConfirm.class.getSimpleName());
		resultIntent.putExtra("isApproved", allow);
		return resultIntent;
	}
}
