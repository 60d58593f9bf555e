/*
 * show and hide each post to a main-looper handler, where they add or remove the view from
 * setupView and tell the listeners before and after. mShown changes only on that thread, which
 * makes a repeated show or hide do nothing. The dim flag is read only when the window is added, so
 * dim must be called before show; the error-mode fields are only stored for callers and subclasses
 * to read.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A full-screen overlay window over the screens a task drives. show and hide may be called from
 * any thread: the window work runs on the UI thread, and the listeners are told from there.
 */
public class UiTaskOverlay {
    public static String TAG = UiTaskOverlay.class.getSimpleName();

    protected Context mContext;
    protected Context mAppPackageContext;
    protected volatile boolean mRunning;

    /**
     * Every window change goes through this handler, so the view is touched only on the UI thread,
     * whatever thread called.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * hide passes this to removeView, so it must still be the view that show added.
     */
    private View mView;
    private volatile boolean mShown;
    private volatile boolean mDim;
    private volatile boolean mErrorLayout;
    private volatile String mAppLockPackage;

    public interface Listener {
        void onShowFailed();
        void onPreShow();
        void onShown();
        void onPreHide();
        void onHidden();
        void onCloseClicked();
    }

    /**
     * context gives the resources, appPackageContext the window manager that holds the overlay.
     */
    public UiTaskOverlay(Context context, Context appPackageContext) {
        mContext = context;
        mAppPackageContext = appPackageContext;
    }

    /**
     * Subclasses build and return the overlay's view.
     */
    protected View setupView() {
        return null;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    public void notifyOnCloseClickedListeners() {
        // Runs on the caller's thread, unlike the show and hide events.
        for (Listener listener : mListeners)
            listener.onCloseClicked();
    }

    public boolean isShown() {
        return mShown;
    }

    public void dim() {
        mDim = true;
    }

    public void undim() {
        mDim = false;
    }

    /**
     * Runs the view work on the UI thread, and only while the overlay's view is up.
     */
    public void postOnUi(final Runnable runnable) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // mShown is checked when the runnable runs, not when posted, so work queued behind
                // a hide is dropped.
                if (mShown)
                    runnable.run();
            }
        });
    }

    public void show() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Two shows posted back to back add the view once, since the first sets mShown
                // before the second runs.
                if (mShown)
                    return;
                for (Listener listener : mListeners)
                    listener.onPreShow();
                try {
                    mView = setupView();
                    getWindowManager().addView(mView, getLayoutParams());
                    // The flags are set only after addView succeeds, so a failed add leaves the
                    // overlay hidden and a later show may retry; listeners then get onPreShow and
                    // onShowFailed but no onShown.
                    mRunning = true;
                    mShown = true;
                } catch (Exception e) {
                    LogHelper.logx(e);
                    for (Listener listener : mListeners)
                        listener.onShowFailed();
                    return;
                }
                for (Listener listener : mListeners)
                    listener.onShown();
            }
        });
    }

    public void hide() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mShown)
                    return;
                for (Listener listener : mListeners)
                    listener.onPreHide();
                try {
                    // A failed removal is only logged; the state below is reset anyway, so the
                    // overlay counts as hidden.
                    getWindowManager().removeView(mView);
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
                mView = null;
                mShown = false;
                mRunning = false;
                for (Listener listener : mListeners)
                    listener.onHidden();
            }
        });
    }

    /**
     * Error mode names the app lock that keeps covering the task's screens.
     */
    public void enableErrorMode(String appLockPackage) {
        mAppLockPackage = appLockPackage;
        // The package is written before the flag, so a thread that sees the flag true also sees
        // the package.
        mErrorLayout = true;
    }

    public void enableDefaultMode() {
        mErrorLayout = false;
    }

    public void enableErrorModeOnUi(final String appLockPackage) {
        // Through postOnUi, so the change is dropped if the overlay is not shown when it runs.
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableErrorMode(appLockPackage);
            }
        });
    }

    public void enableDefaultModeOnUi() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableDefaultMode();
            }
        });
    }

    public boolean isErrorLayout() {
        return mErrorLayout;
    }

    public String getAppLockPackage() {
        return mAppLockPackage;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) mAppPackageContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams getLayoutParams() {
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        if (mDim) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // 0.8 darkens what is behind strongly, on a scale from 0, no dimming, to 1, fully
            // dark.
            params.dimAmount = 0.8f;
        }
        return params;
    }
}
