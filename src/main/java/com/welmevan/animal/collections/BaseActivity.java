/*
 * Provides a shared base for the app's screens. It fixes portrait full-screen mode, asks
 * subclasses for their layout through initContent, then wires the optional toolbar, navigation
 * drawer and footer tabs that swap fragments in R.id.containerList. Each fragment swap also sets
 * the title text, menu icon and analytics screen name from one of four string keys. Ringtone reset
 * and the storage, contact and write-settings checks are chained through three broadcast receivers
 * that react to dialog results; onCreate registers them and onDestroy removes them. Lifecycle
 * hooks stop, pause or resume the shared RingtonePlayer and OriginStorageManager.
 */
package com.welmevan.animal.collections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.animal.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.animal.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.animal.collections.fragment.CollectionListFragment;
import com.welmevan.animal.collections.fragment.HomeFragment;
import com.welmevan.animal.collections.fragment.MoreAppFragment;
import com.welmevan.animal.collections.fragment.UserProfileFragment;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.OriginStorageManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The value -1 means no tab has been chosen yet. onFooterSelected and openCollection store the
     * current tab id here, and onFooterSelected compares against it to skip reloading the tab
     * already shown.
     */
    public int currentFooterId = -1;
    /**
     * Reset to false on every onResume.
     */
    protected boolean skipOnResume;
    /**
     * Set when a ringtone reset is blocked by missing write-settings or storage access, or when
     * the permission dialog result is a refusal.
     */
    protected boolean permissionDenied;
    /**
     * These codes drive checkPermissionRequest: 101 asks for storage and write settings, 111 for
     * storage only, 222 for write settings only, and 102 for contacts and write settings. 103 is
     * the contact picker's result.
     */
    protected final int requestCodeSettings = 101;
    protected final int requestCodeStorage = 111;
    protected final int requestCodeWriteSettings = 222;
    protected final int requestCodeContacts = 102;
    protected final int requestCodeContactPick = 103;
    /**
     * This storage set is checked by hasAllPermissions and requested under code 111.
     * MODIFY_AUDIO_SETTINGS is listed here, but hasPermissions never requires it to be granted.
     */
    protected final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECEIVE_BOOT_COMPLETED"};
    /**
     * Requested under code 102 and checked by checkContactAndWrite. Because the set includes the
     * two storage permissions, contact access also needs storage.
     */
    protected final String[] contactPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    protected DrawerLayout drawerLayout;
    /**
     * Set by the reset menu item and cleared when PermissionDialogReceiver handles one matching
     * permission-dialog result.
     */
    protected boolean resetPending;
    /**
     * May stay null; showProgress and hideProgress then do nothing.
     */
    protected ProgressBar progressBar;
    /**
     * The receivers are held so onDestroy can unregister exactly what onCreate registered. Each is
     * nulled afterwards so it is not unregistered twice.
     */
    private BroadcastReceiver dialogApprovalReceiver;
    private RingtoneResetReceiver ringtoneResetReceiver;
    protected PermissionDialogReceiver permissionDialogReceiver;

    public BaseActivity() {
    }

    /**
     * Called in onCreate before any view lookup, so implementations must set the content view
     * here. The toolbar, drawer, title and footer views are all looked up in that layout.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
    }

    /**
     * Same as replaceFragmentWithId with an empty id, so the new fragment gets no arguments.
     */
    protected void replaceFragment(Class<? extends Fragment> fragmentClass, String title) {
        replaceFragmentWithId(fragmentClass, title, "");
    }

    /**
     * Builds the fragment by reflection, so the class needs a public no-argument constructor. A
     * non-empty id is passed to the fragment as its "collection_id_key" argument. The transaction
     * goes on the back stack under the class's canonical name. Only after commit are the title,
     * menu icon and analytics screen updated from the title key. Any exception is logged and not
     * rethrown.
     */
    public void replaceFragmentWithId(Class<? extends Fragment> fragmentClass, String title, String id) {
        try {
            Fragment frag = fragmentClass.newInstance();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.containerList, frag);
            if (!TextUtils.isEmpty(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("collection_id_key", id);
                frag.setArguments(bundle);
            }

            transaction.addToBackStack(fragmentClass.getCanonicalName());
            transaction.commit();
            this.setTitleForKey(title);
            this.updateMenuIcon(title);
            this.logScreenView(title);
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Exception");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and full-screen flags are applied before initContent builds the layout.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.initContent(savedInstanceState);
        Toolbar toolbar = this.findViewById(R.id.top_toolbar);
        // Layouts without top_toolbar skip the whole drawer setup, leaving drawerLayout null,
        // which closeDrawer checks for. With a toolbar present, the layout must also contain
        // drawer_layout, nav_view, the notification switch and label, and the email views, or the
        // lookups below fail with a NullPointerException.
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.drawerLayout = this.findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.app_name, R.string.app_name);
            this.drawerLayout.addDrawerListener(toggle);
            // The toggle still tracks drawer events but draws no hamburger indicator.
            toggle.setDrawerIndicatorEnabled(false);
            toggle.syncState();
            NavigationView navigationView = this.findViewById(R.id.nav_view);
            navigationView.setItemIconTintList(null);
            SwitchCompat switchCompat = navigationView.findViewById(R.id.switch_show_notification);
            TextView txtNotify = navigationView.findViewById(R.id.txt_menu_show_notify);
            // The switch and its label both start from the stored notification preference;
            // TypefaceSwitchListener receives later changes.
            switchCompat.setChecked(PrefsManager.getInstance().isOnNotify());
            this.setOnOffText(this.getApplicationContext(), PrefsManager.getInstance().isOnNotify(), txtNotify);
            switchCompat.setOnCheckedChangeListener(new TypefaceSwitchListener(this, txtNotify));
            TextView tvEmail = navigationView.findViewById(R.id.contact_email);
            navigationView.findViewById(R.id.layout_menu_email).setOnClickListener(new EmailClickListener(this, tvEmail));
        }

        // DialogApprovalReceiver and PermissionDialogReceiver both listen for
        // "CloseDetailActivity". Each filters by the SendFrom extra, so one broadcast reaches both
        // and at most the matching one acts.
        this.dialogApprovalReceiver = new DialogApprovalReceiver();
        this.registerReceiver(this.dialogApprovalReceiver, new IntentFilter("CloseDetailActivity"));
        this.ringtoneResetReceiver = new RingtoneResetReceiver();
        this.registerReceiver(this.ringtoneResetReceiver, new IntentFilter("confirmResetRingtone"));
        this.permissionDialogReceiver = new PermissionDialogReceiver();
        this.registerReceiver(this.permissionDialogReceiver, new IntentFilter("CloseDetailActivity"));

        // The restart handler wraps whatever default handler is current. The instanceof check
        // stops each later activity from wrapping it again.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashRestartHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(currentHandler));
        }

        RingtoneUtils.fetchRemoteConfig(this);
    }

    @Override
    protected void onDestroy() {
        if (this.dialogApprovalReceiver != null) {
            this.unregisterReceiver(this.dialogApprovalReceiver);
            this.dialogApprovalReceiver = null;
        }

        if (this.ringtoneResetReceiver != null) {
            this.unregisterReceiver(this.ringtoneResetReceiver);
            this.ringtoneResetReceiver = null;
        }

        if (this.permissionDialogReceiver != null) {
            this.unregisterReceiver(this.permissionDialogReceiver);
            this.permissionDialogReceiver = null;
        }

        // The shared player is stopped whenever any screen built on this class is destroyed.
        RingtonePlayer.getInstance().stop();
        super.onDestroy();
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only when the keep-screen-on preference is enabled; clearKeepScreenOn removes the flag
     * under the same condition.
     */
    public void keepScreenOn() {
        if (PrefsManager.getInstance().isKeepScreenOn()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * Opens the system screen that controls this package's write-settings access, tagged with code
     * 222. Any failure to start it is only logged.
     */
    protected void requestWriteSettings() {
        try {
            Intent requestWriteSetting = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            requestWriteSetting.setData(Uri.parse("package:" + this.getApplicationContext().getPackageName()));
            requestWriteSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivityForResult(requestWriteSetting, requestCodeWriteSettings);
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

    }

    /**
     * Returns true when access is missing, not when it is granted, and in that case opens
     * DialogPermissionConfirm. Missing means system settings cannot be written or a required
     * storage permission is absent. Below API 23 it returns false without checking.
     */
    protected boolean checkWriteSettingsPermission() {
        boolean isDeny = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            isDeny = !Settings.System.canWrite(this) || !this.hasAllPermissions(this);
            if (isDeny) {
                Intent intent = new Intent(this, DialogPermissionConfirm.class);
                this.startActivity(intent);
            }
        }

        return isDeny;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Four simultaneous pointers turn on RingtoneUtils logging; nothing here turns it off
        // again.
        int pointerCount = event.getPointerCount();
        if (pointerCount == 4) {
            RingtoneUtils.loggingEnabled = true;
        }

        return super.onTouchEvent(event);
    }

    public void showProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each code picks a ringtone type and its default system URI. A URI stored in preferences
     * under the same code, when present, replaces it before being set as the actual default. For
     * example, "defaultAlarmURI" with no stored value sets TYPE_ALARM to DEFAULT_ALARM_ALERT_URI.
     * A SecurityException stops the loop and switches the final toast to permission_denied. Other
     * exceptions are logged and the next code is tried, and one toast follows the loop.
     */
    protected void resetRingtones(String... codes) {
        int toastMsg = R.string.reset_ringtone_success;
        // A true result means access is missing, so this branch skips the reset and shows no
        // toast.
        if (this.checkWriteSettingsPermission()) {
            this.permissionDenied = true;
        } else {
            int count = codes.length;

            for (int index = 0; index < count; ++index) {
                String type = codes[index];

                try {
                    Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
                    // The type must stay paired with the URI chosen alongside it. The ringtone
                    // pair is the fallback for unknown codes.
                    int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    if (type.equals("defaultNotificationURI")) {
                        ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                        uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    } else if (type.equals("defaultAlarmURI")) {
                        ringtoneType = RingtoneManager.TYPE_ALARM;
                        uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    }

                    // the original ringtone saved under this type, if any
                    String key = PrefsManager.getInstance().getString(type, "");
                    if (!TextUtils.isEmpty(key)) {
                        uri = Uri.parse(key);
                    }

                    RingtoneManager.setActualDefaultRingtoneUri(this.getApplicationContext(), ringtoneType, uri);
                    // Logged once for each code whose default was set without an exception.
                    Analytics.getInstance().logEvent("ResetRingtone", 1);
                } catch (Exception e) {
                    RingtoneUtils.logError(e);
                    if (e instanceof SecurityException) {
                        toastMsg = R.string.permission_denied;
                        break;
                    }
                }
            }

            this.showMessage(toastMsg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Covers only storagePermissions; contact permissions are checked through
     * checkContactAndWrite.
     */
    protected boolean hasAllPermissions(Context context) {
        return this.hasPermissions(context, this.storagePermissions);
    }

    /**
     * Returns true below API 23, for a null context and for an empty array. Otherwise the first
     * ungranted permission returns false, except MODIFY_AUDIO_SETTINGS, which is skipped. For
     * example, storage granted with MODIFY_AUDIO_SETTINGS denied still gives true.
     */
    protected boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            int count = permissions.length;

            for (int index = 0; index < count; ++index) {
                String perm = permissions[index];
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED && !perm.equals("android.permission.MODIFY_AUDIO_SETTINGS")) {
                    return false;
                }
            }
        }

        return true;
    }

    // Returns false when a permission request or the write-settings screen was started.
    protected boolean checkPermissionRequest(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage is requested only for codes 101 and 111 when a storage permission is
            // missing, and always under code 111. Otherwise code 102 asks for contacts if a
            // contact permission is missing. That contact request leaves requested false, so on
            // its own it does not make the method return false.
            boolean storageRequest = requestCode == requestCodeSettings || requestCode == requestCodeStorage;
            boolean requested = false;
            if (!(storageRequest && !this.hasAllPermissions(this))) {
                if (requestCode == requestCodeContacts && !this.checkContactAndWrite(false, false)) {
                    ActivityCompat.requestPermissions(this, this.contactPermissions, requestCodeContacts);
                }
            } else {
                ActivityCompat.requestPermissions(this, this.storagePermissions, requestCodeStorage);
                requested = true;
            }

            // Codes 101, 222 and 102 also open the write-settings screen when settings cannot be
            // written. For example, 101 with storage and write access both missing fires the
            // storage request and the settings screen, then returns false.
            boolean writeRequest = requestCode == requestCodeSettings || requestCode == requestCodeWriteSettings || requestCode == requestCodeContacts;
            if (writeRequest && !Settings.System.canWrite(this)) {
                this.requestWriteSettings();
                requested = true;
            }

            return !requested;
        } else {
            // Runtime permission requests and the write-settings screen start at API 23, so older
            // versions pass without asking.
            return true;
        }
    }

    /**
     * Checks contact and storage permissions plus write-settings access, and opens
     * DialogContactPermissionConfirm when any of them is missing.
     */
    protected boolean checkContactPermissions(boolean showConfirm) {
        return this.checkContactAndWrite(showConfirm, true);
    }

    /**
     * Returns true below API 23. includeSettings adds the write-settings check after the
     * permission check, and showConfirm opens the confirm dialog on failure.
     * checkPermissionRequest passes false for both, so it only tests permissions.
     */
    protected boolean checkContactAndWrite(boolean showConfirm, boolean includeSettings) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = this.hasPermissions(this, this.contactPermissions);
            if (granted && includeSettings) {
                granted = Settings.System.canWrite(this);
            }

            if (showConfirm && !granted) {
                Intent intent = new Intent(this, DialogContactPermissionConfirm.class);
                this.startActivity(intent);
            }
        }

        return granted;
    }

    /**
     * Runs the code-101 flow for storage and write-settings access. Returns false when either one
     * had to be requested.
     */
    protected boolean checkWritePermission() {
        return this.checkPermissionRequest(requestCodeSettings);
    }

    public void clearKeepScreenOn() {
        if (PrefsManager.getInstance().isKeepScreenOn()) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * The collection tab is marked current before the swap, so onFooterSelected later skips a tap
     * on that tab unless a search is active. catalogId reaches the fragment as its
     * collection_id_key argument.
     */
    public void openCollection(String catalogId) {
        this.currentFooterId = R.id.footer_collection;
        this.replaceFragmentWithId(CollectionListFragment.class, "key_to_collection_fragment", catalogId);
        this.updateFooter(R.id.footer_collection);
    }

    /**
     * true shows the menu icon and hides back, and false does the opposite. Both views must exist
     * in the layout.
     */
    public void toggleMenuButtons(boolean show) {
        if (show) {
            this.findViewById(R.id.icon_menu).setVisibility(View.VISIBLE);
            this.findViewById(R.id.icon_back).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.icon_menu).setVisibility(View.GONE);
            this.findViewById(R.id.icon_back).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true only when the start drawer was open and is now closing. Returns false when
     * there is no drawer or the drawer was already shut.
     */
    protected boolean closeDrawer() {
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The four fragment keys map to string resources, and any other non-null text is shown as
     * given. Needs a name_title view in the layout.
     */
    public void setTitleForKey(String title) {
        TextView name_title = this.findViewById(R.id.name_title);
        if (title.equals("key_to_home_fragment")) {
            name_title.setText(R.string.app_name);
        } else if (title.equals("key_to_collection_fragment")) {
            name_title.setText(R.string.title_collection);
        } else if (title.equals("key_to_user_fragment")) {
            name_title.setText(R.string.personal);
        } else if (title.equals("key_to_moreapp_fragment")) {
            name_title.setText(R.string.more_apps);
        } else if (title != null) {
            name_title.setText(title);
        }

    }

    /**
     * visibility is passed straight to setVisibility, so it must be a View visibility value.
     * isBackgroundCatalogs selects the collection-styled icon and background.
     */
    public void setSearchButton(int visibility, boolean isBackgroundCatalogs) {
        ImageView search = this.findViewById(R.id.button_search_top);
        search.setVisibility(visibility);
        if (isBackgroundCatalogs) {
            search.setImageResource(R.drawable.img_search_collection);
            search.setBackgroundResource(R.drawable.bg_img_search_collection);
        } else {
            search.setImageResource(R.drawable.img_search);
            search.setBackgroundResource(R.drawable.bg_img_search);
        }

    }

    /**
     * Uses the same four keys as setTitleForKey. An unknown key leaves the icon and background
     * unchanged.
     */
    private void updateMenuIcon(String key) {
        ImageView iMenu = this.findViewById(R.id.icon_menu);
        if (key.equals("key_to_home_fragment")) {
            iMenu.setImageResource(R.drawable.img_menu_home);
            iMenu.setBackgroundResource(R.drawable.bg_menu_home);
        } else if (key.equals("key_to_collection_fragment")) {
            iMenu.setImageResource(R.drawable.img_menu_collection);
            iMenu.setBackgroundResource(R.drawable.bg_menu_collection);
        } else if (key.equals("key_to_user_fragment")) {
            iMenu.setImageResource(R.drawable.img_menu_profile);
            iMenu.setBackgroundResource(R.drawable.bg_menu_profile);
        } else if (key.equals("key_to_moreapp_fragment")) {
            iMenu.setImageResource(R.drawable.icon_menu_more_app);
            iMenu.setBackgroundResource(R.drawable.bg_menu_moreapp);
        }

    }

    // Highlights the selected footer tab and resets the others.
    protected void updateFooter(int id) {
        // The six arrays are parallel: index i in each belongs to the same tab (home, collection,
        // profile, more apps). Their order and length must stay matched.
        final int[] footerId = new int[]{R.id.footer_home, R.id.footer_collection, R.id.footer_profile, R.id.footer_moreapp};
        final int[] footerIconId = new int[]{R.id.icon_home_action, R.id.icon_collection_action, R.id.icon_profile_action, R.id.icon_more_app_action};
        final int[] backgroundFooter = new int[]{R.drawable.bg_footer_home, R.drawable.bg_footer_collection, R.drawable.bg_footer_profile, R.drawable.bg_footer_moreapp};
        final int[] backgroundFooterActive = new int[]{R.color.color_home, R.color.color_collection, R.color.color_profile, R.color.color_moreapp};
        int[] iconFooter = new int[]{R.drawable.home, R.drawable.collection, R.drawable.profile, R.drawable.moreapp};
        int[] iconFooterActive = new int[]{R.drawable.icon_home_active, R.drawable.icon_collection_active, R.drawable.icon_profile_active, R.drawable.icon_more_app_active};

        for (int i = 0; i < footerId.length; ++i) {
            int resId = footerId[i];
            int iconId = footerIconId[i];
            int backgroundActive = backgroundFooterActive[i];
            int background = backgroundFooter[i];
            int icon = iconFooter[i];
            int iconActive = iconFooterActive[i];
            RelativeLayout footer = this.findViewById(resId);
            // Tabs missing from the current layout are skipped.
            if (footer != null) {
                ImageView iconView = footer.findViewById(iconId);
                // The selected tab widens to weight 1.4 with the button animation, and each other
                // tab shrinks to 0.9 with the zoom-in animation. Every tab keeps this activity as
                // its click listener.
                if (id == resId) {
                    footer.setOnClickListener(this);
                    footer.setBackgroundResource(backgroundActive);
                    iconView.setImageResource(iconActive);
                    this.setFooterWeight(footer, 1.4F);
                    footer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_button_footer));
                } else {
                    footer.setOnClickListener(this);
                    footer.setBackgroundResource(background);
                    iconView.setImageResource(icon);
                    this.setFooterWeight(footer, 0.9F);
                    footer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_zoomin_button_footer));
                }
            }
        }

    }

    /**
     * The cast to LinearLayout.LayoutParams requires the tab to sit directly in a LinearLayout.
     * The footer_action weight sum is reset to 4 on every call.
     */
    private void setFooterWeight(RelativeLayout layout, float weight) {
        LinearLayout footer_action = this.findViewById(R.id.footer_action);
        footer_action.setWeightSum(4.0F);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        lp.weight = weight;
        layout.setLayoutParams(lp);
    }

    /**
     * Home and collection reload even when already current if a search is active, and home also
     * ends the search. Profile and more apps reload only when switching from another tab. In every
     * case the menu icon is shown, the footer is restyled and currentFooterId is updated. For
     * example, tapping home while already on home with no search only restyles the footer.
     */
    protected void onFooterSelected(int id) {
        if (id == R.id.footer_home) {
            if (this.currentFooterId != R.id.footer_home || CollectionListFragment.isSearching) {
                CollectionListFragment.isSearching = false;
                this.replaceFragment(HomeFragment.class, "key_to_home_fragment");
                this.setSearchButton(View.VISIBLE, false);
            }
        } else if (id == R.id.footer_collection) {
            if (this.currentFooterId != R.id.footer_collection || CollectionListFragment.isSearching) {
                this.replaceFragment(CollectionListFragment.class, "key_to_collection_fragment");
                this.setSearchButton(View.VISIBLE, true);
            }
        } else if (id == R.id.footer_profile && this.currentFooterId != id) {
            this.replaceFragment(UserProfileFragment.class, "key_to_user_fragment");
            this.setSearchButton(View.INVISIBLE, false);
        } else if (id == R.id.footer_moreapp && this.currentFooterId != id) {
            this.replaceFragment(MoreAppFragment.class, "key_to_moreapp_fragment");
            this.setSearchButton(View.INVISIBLE, false);
        }

        this.toggleMenuButtons(true);
        this.updateFooter(id);
        this.currentFooterId = id;
    }

    /**
     * Every branch ends by closing the drawer; unknown ids do nothing else.
     */
    protected void onMenuItemSelected(int id) {
        if (id == R.id.menu_rate) {
            PrefsManager.getInstance().put("dontshowagain", true);
            Analytics.getInstance().logEvent("Give5Stars", 1);
            k.a.a.c_2.a(this, this.getPackageName());
        } else if (id == R.id.menu_request) {
            Analytics.getInstance().logEvent("RequestNewRingtone", 1);
            this.openRequestRingtone();
        } else {
            Intent intentPolicy;
            if (id == R.id.menu_reset) {
                // resetPending stays set until PermissionDialogReceiver clears it.
                this.resetPending = true;
                Analytics.getInstance().logEvent("ResetRingtone", 1);
                intentPolicy = new Intent(this, DialogConfirmResetRingtone.class);
                this.startActivity(intentPolicy);
            } else if (id == R.id.menu_policy) {
                Analytics.getInstance().logEvent("Policy", 1);
                intentPolicy = new Intent(this, PolicyActivity.class);
                // Policy and FAQ both open PolicyActivity; the key_policy extra carries either
                // "key_policy" or "key_faq".
                intentPolicy.putExtra("key_policy", "key_policy");
                this.startActivity(intentPolicy);
            } else if (id == R.id.menu_faq) {
                Analytics.getInstance().logEvent("FAQ", 1);
                intentPolicy = new Intent(this, PolicyActivity.class);
                intentPolicy.putExtra("key_policy", "key_faq");
                this.startActivity(intentPolicy);
            }
        }

        this.closeDrawer();
    }

    /**
     * Playback is stopped before the request screen opens.
     */
    private void openRequestRingtone() {
        RingtonePlayer.getInstance().stop();
        Intent intent = new Intent(this.getApplicationContext(), RequestRingtoneActivity.class);
        this.startActivity(intent);
    }

    /**
     * Falls back to the MainApplication singleton when getApplication returns null.
     */
    protected MainApplication getApp() {
        MainApplication app = (MainApplication) this.getApplication();
        return app == null ? MainApplication.getInstance() : app;
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread.
     */
    private void showMessage(int resId, int duration) {
        this.runOnUiThread(new BaseActivityToastRunnable(this, resId, duration));
    }

    /**
     * The label text follows isOn, while the color is the same in both states.
     */
    void setOnOffText(Context context, boolean isOn, TextView txtNotify) {
        txtNotify.setText(isOn ? R.string.on : R.string.off);
        txtNotify.setTextColor(context.getResources().getColor(R.color.color_text_main_second));
    }

    public void setAnimAlarmRotate(View thumb) {
        thumb.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_alarm_rotate));
    }

    public void setAnimScale(View thumb) {
        thumb.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fake_call_scale));
    }

    /**
     * Any tag other than the home, collection or user key is reported as MoreAppScreen. The shared
     * player is also stopped, so every fragment swap stops playback.
     */
    private void logScreenView(String tag) {
        String screen;
        if ("key_to_home_fragment".equals(tag)) {
            screen = "HomeScreen";
            Analytics.getInstance().setScreen(this, screen);
        } else if ("key_to_collection_fragment".equals(tag)) {
            screen = "CollectionScreen";
            Analytics.getInstance().setScreen(this, screen);
        } else if ("key_to_user_fragment".equals(tag)) {
            screen = "ProfileScreen";
            Analytics.getInstance().setScreen(this, screen);
        } else {
            screen = "MoreAppScreen";
            Analytics.getInstance().setScreen(this, screen);
        }

        RingtonePlayer.getInstance().stop();
    }

    /**
     * Playback stops on every back press.
     */
    @Override
    public void onBackPressed() {
        RingtonePlayer.getInstance().stop();
        super.onBackPressed();
    }

    /**
     * Each resume clears skipOnResume, flags the application as needing a refresh and resumes the
     * storage manager. onPause pauses the player and the storage manager before super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.skipOnResume = false;
        this.getApp().setNeedsRefresh(true);
        OriginStorageManager.getInstance().resume();
    }

    @Override
    protected void onPause() {
        RingtonePlayer.getInstance().pause();
        OriginStorageManager.getInstance().pause();
        super.onPause();
    }

    /**
     * Only the first result for code 111 is checked, and a denial shows a short toast. Other codes
     * and empty results are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == requestCodeStorage && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only while resetPending is set and SendFrom matches DialogPermissionConfirm's simple
     * name, ignoring case. Clearing the flag first means one result is handled per reset request.
     * Approval reruns the code-101 permission flow, while refusal sets permissionDenied and shows
     * a toast.
     */
    private class PermissionDialogReceiver extends BroadcastReceiver {
        private PermissionDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            if (BaseActivity.this.resetPending && DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                BaseActivity.this.resetPending = false;
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    BaseActivity.this.checkWritePermission();
                } else {
                    BaseActivity.this.permissionDenied = true;
                    BaseActivity.this.showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
                }
            }

        }
    }

    /**
     * An approving confirmation resets the ringtone, notification and alarm defaults. A missing
     * isApproved extra counts as refusal.
     */
    private class RingtoneResetReceiver extends BroadcastReceiver {
        private RingtoneResetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (isApproved) {
                BaseActivity.this.resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }

        }
    }

    /**
     * Responds only to SendFrom "Dialog" in any case with isApproved true, by running the code-101
     * permission flow. A null SendFrom is ignored.
     */
    private class DialogApprovalReceiver extends BroadcastReceiver {
        private DialogApprovalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            if (sendFrom != null && sendFrom.equalsIgnoreCase("Dialog")) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    BaseActivity.this.checkWritePermission();
                }
            }

        }
    }
}
