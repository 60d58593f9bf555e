/*
 * Main screen that hosts fragments in R.id.content and drives permission checks, ads, the upgrade
 * flow, the rate prompt and the close shortcut. onCreate runs first-launch defaults and version
 * migrations before the theme and layout are set up. It then loads the main fragment, builds the
 * permission dialogs and passes the launch intent through onNewIntent so its action triggers the
 * same checks as later intents. Between onResume and onPause the activity is registered on the
 * event bus; a sticky RestartAppEvent sets a flag that makes the next resume recreate it.
 * onDestroy releases the upgrader, ad helper, dialogs and background thread that onCreate set up.
 */
package com.privenex.boostify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privenex.boostify.ad.AdHelper;
import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.appstate.AppStateUtil;
import com.privenex.boostify.events.RestartAppEvent;
import com.privenex.boostify.main.ExceptionFragment;
import com.privenex.boostify.main.MainFragment;
import com.privenex.boostify.permission.OverlayPermission;
import com.privenex.boostify.permission.PermissionManager;
import com.privenex.boostify.prefs.SettingsActivity;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.pro.ProHelper;
import com.privenex.boostify.pro.Upgrader;
import com.privenex.boostify.shortcuts.ShortcutReceiverActivity;
import com.privenex.boostify.ui.AboutFragment;
import com.privenex.boostify.ui.FragmentWrapperActivity;
import com.privenex.boostify.utils.FeatureUtil;
import com.privenex.boostify.utils.UiUtil;
import com.privenex.boostify.utils.UpdateUtil;
import com.privenex.taflib.helpers.ActivityHelper;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.XiaomiHelper;
import com.privenex.taflib.ui.TafReviewManager;

import de.greenrobot.event.EventBus;

public class MainActivity extends AppCompatActivity implements AppController {
    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * onNewIntent matches an incoming action against these strings, so senders must use exactly
     * these values.
     */
    public static String ACTION_CHECK_PERMISSIONS = TAG + ".action.checkPermissions";
    public static String ACTION_SETTINGS = TAG + ".action.settings";
    public static String ACTION_ACCESSIBILITY_ERROR = TAG + ".action.accessibilityError";

    private Context mContext;

    /**
     * Bound to mThread's looper; it is created in startBackgroundThread and cleared together with
     * the thread.
     */
    private Handler mAsyncHandler;

    private AdHelper mAdHelper;

    private Upgrader mUpgrader;

    private FrameLayout mFragContainer;
    private SwitchCompat mStartBtn;

    private EventBus mEventBus;
    private Handler mUiHandler;
    private HandlerThread mThread;

    protected AppCompatDialog mRequestAccessibilityPermissionDialog;
    protected AppCompatDialog mAccessibilityErrorDialog;
    protected AppCompatDialog mRequestBackgroundActivityPermissionDialog;
    AppCompatDialog mRequestOverlayPermissionDialog;
    AppCompatDialog mAppStateAccessibilityDialog;
    /**
     * Set by a RestartAppEvent and read in onResume, which then posts a recreate().
     */
    private boolean mNeedsRestart;

    TafReviewManager mReviewManager;
    private MenuItem mRateMenuItem;

    @Override
    protected void attachBaseContext(Context newBase) {
        LogHelper.log(TAG, "attachBaseContext");
        // Wraps the base context in the language from settings so that every resource in this
        // activity resolves in that language; this relies on App.onCreate having loaded the
        // settings.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingsHelper.i().getLanguage()));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        mContext = this;


        // The persistent flag is cleared at once, so defaults are loaded only on the first launch,
        // while App.isFirstTime() stays true for the rest of this process.
        if (SettingsHelper.i().getFirstTime()) {
            SettingsHelper.i().loadDefaultPrefs();
            App.setFirstTime(true);
            SettingsHelper.i().setFirstTime(false);
        }

        // Migrations run only when the stored version code differs; e.g. stored 19 and current 20
        // runs runUpdates(19, 20) and then stores 20. If runUpdates throws, nothing is stored and
        // the migration runs again on the next launch.
        int currentVerCode = AppHelper.getVersionCode(mContext);
        if (SettingsHelper.i().getVersionCode() != currentVerCode) {
            UpdateUtil.runUpdates(SettingsHelper.i().getVersionCode(), currentVerCode);
            App.settings().setVersionCode(currentVerCode);
        }

        // Applied before super.onCreate and setContentView so that the inflated layout uses the
        // theme.
        UiUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNeedsRestart = false;


        startBackgroundThread();

        // Loads MainFragment as the root; loadFragment keeps it off the back stack.
        loadFragment(MainFragment.TAG);

        mUpgrader = new Upgrader(this);
        ProHelper.applyProState(App.settings().getIsAppUpgraded());

        mEventBus = EventBus.getDefault();
        mUiHandler = new Handler();


        // Each dialog is built once and only shown later, by checkConstraints,
        // showAccessibilityError or the MIUI check; onDestroy dismisses each one.
        mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(this);
        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(this);
        mAccessibilityErrorDialog = PermissionManager.createAccessibilityErrorDialog(this);
        mRequestBackgroundActivityPermissionDialog = AppStateUtil.createBackgroundActivityPermissionDialog(this);

        // Must come after setContentView, because setTitle looks up R.id.app_title in the inflated
        // layout.
        setupActionBar();
        initView();

        // The launching intent goes through the same path as later intents, so an action on it
        // (e.g. check permissions) is handled on a cold start too.
        onNewIntent(getIntent());

        if (App.IS_TEST || App.FORCE_PRO) {
            MsgHelper.toastLong(mContext, "Test mode");
        }

        mReviewManager = new TafReviewManager(mContext);
        mReviewManager.preload();

        // adHelper() creates the helper lazily, so without ads none is created here.
        if (FeatureUtil.hasAds()) {
            adHelper().load();
        }

        // Calls the MIUI check off the main thread and discards the result; checkConstraints calls
        // it again later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XiaomiHelper.isMiUi();
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.log(TAG, "onNewIntent");

        // A null intent, or one without an action, is ignored.
        if (intent == null) return;

        if (intent.getAction() != null) {
            checkPermissionAction(intent.getAction());
        }
    }

    /**
     * Only the check-permissions and accessibility-error actions do anything; any other action
     * string is ignored.
     */
    public void checkPermissionAction(String action) {
        if (ACTION_CHECK_PERMISSIONS.equals(action)) {
            checkConstraints();
        } else if (ACTION_ACCESSIBILITY_ERROR.equals(action)) {
            showAccessibilityError();
        }
    }


    void setupActionBar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Goes through the setTitle override below, which writes into the toolbar's own TextView.
        setTitle(ProHelper.getAppTitle(mContext));

        // The home button is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    private void initView() {
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }

    @Override
    public synchronized AdHelper adHelper() {
        if (mAdHelper == null) {
            mAdHelper = new AdHelper(this);
        }
        return mAdHelper;
    }

    /**
     * Both overloads write to R.id.app_title instead of the framework title, so they need the
     * layout to be inflated first.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView tv = findViewById(R.id.app_title);
        tv.setText(title);
    }

    public void setTitle(String title) {
        TextView tv = findViewById(R.id.app_title);
        tv.setText(title);
    }

    public void onEvent(RestartAppEvent event) {
        LogHelper.log(TAG, "onEvent RestartAppEvent");
        // Removing the sticky event stops registerSticky in a later onResume from delivering it
        // again and causing a second restart.
        mEventBus.removeStickyEvent(RestartAppEvent.class);

        mNeedsRestart = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        LogHelper.log(TAG, "onResume");
        super.onResume();

        setTitle(ProHelper.getAppTitle(mContext));

        try {
            // registerSticky delivers a pending sticky RestartAppEvent right away, which sets
            // mNeedsRestart before the check below; errors are only logged.
            mEventBus.registerSticky(this);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        if (mNeedsRestart) {
            // recreate() is posted so that it runs after onResume returns, not inside it.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        } else if (AppStateUtil.isAppStateEnabled()
                && !FeatureUtil.isAccessibilityServiceEnabled() && AppStateSettings.i().getClosedApps().size() > 0) {

            // Shown when the app-state feature is on, the accessibility service is off and at
            // least one closed app is recorded. Any earlier copy is dismissed first, so only one
            // instance is open even though a new dialog is built on every resume.
            ActivityHelper.dismissDialog(mAppStateAccessibilityDialog);
            mAppStateAccessibilityDialog = AppStateUtil.createRequestAccessibilityPermissionDialog(this);
            mAppStateAccessibilityDialog.show();
        }

    }

    @Override
    protected void onPause() {
        LogHelper.log(TAG, "onPause");
        super.onPause();

        try {
            // Pairs with registerSticky in onResume, so events are delivered only while the
            // activity is in the foreground.
            mEventBus.unregister(this);
        } catch (Exception e) {
            LogHelper.logx(e);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");

        if (mUpgrader != null) {
            mUpgrader.release();
        }
        if (mAdHelper != null) {
            mAdHelper.release();
            // Cleared so that a later adHelper() call cannot return a released helper.
            mAdHelper = null;
        }


        // Dismissing each dialog stops its window from outliving the destroyed activity.
        ActivityHelper.dismissDialog(mRequestAccessibilityPermissionDialog);
        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);
        ActivityHelper.dismissDialog(mAccessibilityErrorDialog);
        ActivityHelper.dismissDialog(mRequestBackgroundActivityPermissionDialog);
        ActivityHelper.dismissDialog(mAppStateAccessibilityDialog);

        // Stops the background thread that onCreate started.
        stopBackgroundThread();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The send-log item is shown only in test mode.
        if (App.IS_TEST) {
            MenuItem actionSend = menu.findItem(R.id.action_send_log);
            actionSend.setVisible(true);
        }

        mRateMenuItem = menu.findItem(R.id.action_rate);

        // The rate item is hidden once it has been used, or during the first day after install.
        // Integer division does this: 20 hours elapsed gives 72,000,000 / 86,400,000 = 0, so the
        // item is hidden, while 30 hours gives 1, so it is shown.
        if (SettingsHelper.i().getActionConsumed(R.id.action_rate)) {
            mRateMenuItem.setVisible(false);
        } else if ((System.currentTimeMillis() - PackageHelper.getAppFirstInstallTime(mContext, mContext.getPackageName())) / (24 * 60 * 60 * 1000) < 1) {
            mRateMenuItem.setVisible(false);
        }

        // Upgraded users do not see the remove-ads and system-services items.
        if (App.isPro()) {
            MenuItem itemRmAds = menu.findItem(R.id.action_removeAds);
            itemRmAds.setVisible(false);

            MenuItem itemSysServices = menu.findItem(R.id.action_system_services);
            itemSysServices.setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_aboutUs:
                this.showAboutUs();
                return true;
            case R.id.action_send_log:
                return true;
            case R.id.action_settings:
                this.showSettings();
                return true;

            case R.id.action_create_shortcut:
                this.createCloseShortcut();
                return true;

            case R.id.action_rate:
                // Marked as consumed before the store page opens, so the item stays hidden the
                // next time the menu is created.
                App.settings().setActionConsumed(R.id.action_rate, true);

                MarketHelper.showProductPage(mContext);

                mRateMenuItem.setVisible(false);
                return true;

            case R.id.action_removeAds:
                // Hands the purchase to the shared Upgrader, which onDestroy releases.
                upgrader().upgrade();
                return true;
            case R.id.action_whitelist:
                this.showWhitelist();
                return true;
            case R.id.action_system_services:
                // The system-apps screen runs in a separate wrapper activity, chosen by the
                // KEY_FRAGMENT extra, and not in R.id.content.
                Intent i = new Intent(this, FragmentWrapperActivity.class);
                i.putExtra(FragmentWrapperActivity.KEY_FRAGMENT, FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("all")
    private boolean showRateDialog() {

        // Returns the result of requestReview, whose callback finishes the activity. It returns
        // false when no review can be requested, and onBackPressed then falls back to the default
        // back behaviour.
        if (mReviewManager.canRequestReview()) {
            return mReviewManager.requestReview(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        LogHelper.log(TAG, "onBackPressed");
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // When the back stack has entries, the fragment in R.id.content is removed and the
            // stack popped; executePendingTransactions applies both right away, since popBackStack
            // alone is asynchronous.
            if (fm.getBackStackEntryCount() > 0) {
                LogHelper.log(TAG, "fm.getBackStackEntryCount() " + fm.getBackStackEntryCount());

                Fragment currentFragment = fm.findFragmentById(R.id.content);
                if (currentFragment != null) {
                    ft.remove(currentFragment);
                }
                fm.popBackStack();
                ft.commit();
                fm.executePendingTransactions();
            } else {

                // At the root, the review flow gets the first chance to handle back, and finishing
                // happens in its callback; otherwise the default back behaviour closes the screen.
                if (!showRateDialog()) {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            // Any fragment error falls back to the default back behaviour, so back still does
            // something.
            LogHelper.logx(e);
            super.onBackPressed();
        }
    }

    @Override
    public boolean checkConstraints() {

        // Accessibility is checked first, then overlay only if the progress window is enabled. The
        // method returns false at the first missing permission, so only one of these dialogs opens
        // at a time.
        if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            mRequestAccessibilityPermissionDialog.show();
            return false;
        } else if (SettingsHelper.i().getShowProgressWindow()
                && !OverlayPermission.hasOverlayPermissionGranted()) {
            mRequestOverlayPermissionDialog.show();
            return false;
        }
        // On MIUI the background-activity dialog may be shown, but it does not make the result
        // false.
        if (XiaomiHelper.isMiUi()
                && !XiaomiHelper.isBackgroundActivityPermissionGranted(mContext)) {
            mRequestBackgroundActivityPermissionDialog.show();
        }


        return true;
    }

    /**
     * Shows the prebuilt error dialog and returns true in every case.
     */
    public boolean showAccessibilityError() {
        LogHelper.log(TAG, "showAccessibilityError ");

        mAccessibilityErrorDialog.show();
        return true;
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {

            if (mThread != null) {
                // quitSafely (API 18+) lets messages that are already due finish first, while quit
                // drops every pending message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();
                mThread = null;
            }
            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Android O+ pins a shortcut with the fixed id "close"; older launchers get the legacy
     * INSTALL_SHORTCUT broadcast with duplicate set to false. A launcher that cannot pin gets
     * nothing and no message. Errors are logged and do not reach the caller.
     */
    void createCloseShortcut() {
        // The shortcut targets ShortcutReceiverActivity with the close action, and the flags start
        // it in a fresh task that replaces any existing one.
        Intent launchIntent = new Intent(this, ShortcutReceiverActivity.class);
        launchIntent.setAction(ShortcutReceiverActivity.ACTION_CLOSE);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);

                if (shortcutManager.isRequestPinShortcutSupported()) {
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(mContext, "close").setShortLabel(getString(R.string.app_name))

                                    .setIcon(Icon.createWithResource(mContext, R.mipmap.ic_shortcut)).setIntent(launchIntent).build();

                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                } else {
                    return;
                }
            } else {
                Intent addIntent = new Intent();
                addIntent.putExtra("duplicate", false);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                        this,
                        R.mipmap.ic_shortcut));

                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);
            }
            // The toast appears once the request or broadcast is sent, whether or not the launcher
            // actually adds the shortcut.
            MsgHelper.toastSlow(this, R.string.shortcut_createdMsg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    /**
     * Unknown names fall back to MainFragment; e.g. loadFragment("x") builds a MainFragment but
     * tags it "x", and that tag is also used for the back-stack decision below.
     */
    public void loadFragment(String fragmentName) {

        try {
            Fragment fragment = null;
            if (fragmentName.equals(AboutFragment.TAG)) {
                fragment = new AboutFragment();
            } else if (fragmentName.equals(ExceptionFragment.TAG)) {
                fragment = new ExceptionFragment();
            } else {
                fragment = new MainFragment();
            }


            // Any fragment already carrying this tag is removed in its own transaction before the
            // replace.
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
            if (oldFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commit();
            }


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.content, fragment, fragmentName);

            // Only non-main screens go on the back stack, so pressing back from About or
            // Exceptions returns to the main fragment, while at the main fragment it reaches the
            // root branch of onBackPressed.
            if (!fragmentName.equals(MainFragment.TAG)) {
                transaction.addToBackStack(null);
            }

            transaction.commit();


        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void updateStartBtnState(final boolean checked) {
        // Posted to the main-thread handler so the method can be called from any thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mStartBtn.setChecked(checked);
            }
        });

    }

    private void showAboutUs() {
        loadFragment(AboutFragment.TAG);
    }


    private void showSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showWhitelist() {
        loadFragment(ExceptionFragment.TAG);
    }

}
