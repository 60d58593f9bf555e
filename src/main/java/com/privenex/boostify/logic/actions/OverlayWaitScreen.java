/*
 * Draws the wait overlay for a closing run: a donut progress with a percentage and the current app
 * name, plus an error layout naming a detected app-lock app. Progress updates are routed through
 * postOnUi before they touch the views. The close button and both error-view controls mark the
 * overlay as not running, show the stopping text and notify close-clicked listeners.
 * CloseAppsAction responds to that notice by shutting the run down.
 */
package com.privenex.boostify.logic.actions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.boostify.R;
import com.privenex.boostify.utils.UiUtil;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = "OverlayWaitScreen";

    ImageView mErrorAppIcon;
    TextView mErrorAppName;
    View mErrorAppLayout;

    DonutProgress mProgressView;
    TextView mAppName;
    Button mCloseErrorView;

    View mMainLayout;
    View mErrorLayout;

    /**
     * progress is a fraction from 0 to 1; a null app keeps the current name.
     */
    public void updateProgress(final float progress, final String app) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(progress, app);
            }
        });
    }

    public OverlayWaitScreen(Context context, Context appPackageContext) {
        super(context, appPackageContext);
    }

    protected View setupView(){
        super.setupView();

        // Inflated with the app-themed context; making the root clickable lets it consume taps on
        // empty areas.
        View rootView = LayoutInflater.from(UiUtil.getAppThemedContext(mContext)).inflate(R.layout.overlay_wait_screen, null, false);
        rootView.setClickable(true);

        mAppName = rootView.findViewById(R.id.app_name);
        mProgressView = rootView.findViewById(R.id.progress);
        View okView = rootView.findViewById(R.id.close);
        TextView hintmsgView = rootView.findViewById(R.id.msg);

        mMainLayout = rootView.findViewById(R.id.main_layout);
        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mCloseErrorView  =rootView.findViewById(R.id.error_close);
        mErrorAppIcon = rootView.findViewById(R.id.error_app_icon);
        mErrorAppName = rootView.findViewById(R.id.error_app_name);
        mErrorAppLayout = rootView.findViewById(R.id.error_app_layout);

        // A max of 100 lets the bar take percent values; it shows the starting text until the
        // first update.
        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText(mContext.getResources().getString(R.string.msg_starting));

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mRunning first stops onProgressUpdated from overwriting the stopping
                // text.
                mRunning = false;
                mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));

                notifyOnCloseClickedListeners();
            }
        });

        mCloseErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOverlay();

            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Small-caps font features need API 21 or later.
            mAppName.setFontFeatureSettings("smcp");
        }

        return rootView;
    }

    protected void onProgressUpdated(float progress, String app){
        // Example: progress 0.375 sets the bar to 37.5 and the text to "37%", since the int cast
        // truncates.
        mProgressView.setProgress(progress*100f);
        // Once the run is stopped, the stopping text stays.
        if(mRunning)
            mProgressView.setText((int)(progress*100f)+"%");

        if(app != null) {
            String appName = getAppName(app);

            // A failed label lookup yields an empty string, and the previous name stays.
            if (!appName.isEmpty()) {
                mAppName.setText(appName);
            }
        }
    }
    /**
     * Both the error layout's app row and its close button end the run through closeOverlay.
     */
    public void enableErrorMode(String appLockPackage){
        super.enableErrorMode(appLockPackage);
        mErrorAppName.setText(PackageHelper.getAppLabel(mContext, appLockPackage));
        mErrorAppIcon.setImageDrawable(PackageHelper.getAppIcon(mContext,appLockPackage));
        mErrorAppLayout.setClickable(true);
        mErrorAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOverlay();
            }
        });
        mMainLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    public void enableDefaultMode() {
        super.enableDefaultMode();

        mMainLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Has the same effect as the main close button's handler.
     */
    void closeOverlay(){
        mRunning = false;
        mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));

       notifyOnCloseClickedListeners();
    }

    private String getAppName(String app){
        String name ="";
        try {
            name = PackageHelper.getAppLabel(mContext, app);
        }
        catch(Exception e){}

        return name;
    }
}
