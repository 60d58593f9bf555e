/*
 * Shows memory use and the running apps, and closes the apps the user selects. Each resume shows
 * the current memory figures and starts a new ReadAppsTask with this fragment as listener.
 * onReadAppsCompleted turns the AppInfo list into package names, hands them to RunningAppsAdapter
 * and hides the progress view. The select-all box stores its state through SettingsHelper and
 * applies it to the adapter at once and again after every read. The close button asks the host
 * AppController to check its constraints before it passes the selected packages to
 * ServerManager.closeApps.
 */
package com.privenex.boostify.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.AppController;
import com.privenex.boostify.R;
import com.privenex.boostify.logic.MemoryUtil;
import com.privenex.boostify.logic.ReadAppsTask;
import com.privenex.boostify.logic.ServerManager;
import com.privenex.boostify.model.AppInfo;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.pro.ProHelper;
import com.privenex.boostify.shared.DividerItemDecoration;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: memory use and the running apps that may be closed, with a select-all box and
 * the close button. The list is read again on every resume.
 */
public class MainFragment extends Fragment implements ReadAppsTask.Listener {
    public static String TAG = "MainFragment";

    Context mContext;
    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper; each
     * ReadAppsTask is given it.
     */
    protected Handler mUiHandler;
    AppController mAppController;

    protected RecyclerView mRunningAppsListView;
    protected RunningAppsAdapter mRunningAppsAdapter;
    View mRunningListProgress;
    TextView mMemoryPercent;
    TextView mMemorySize;
    CheckBox mSelectAll;

    /**
     * The task of the latest read. readApps cancels and detaches the one before it, and onStop
     * detaches it.
     */
    ReadAppsTask mReadAppsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mUiHandler = new Handler();
        // The host activity must implement AppController.
        mAppController = (AppController) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        mMemoryPercent = view.findViewById(R.id.memory_percent);
        mMemorySize = view.findViewById(R.id.memory_size);
        mRunningListProgress = view.findViewById(R.id.running_list_progress);
        mSelectAll = view.findViewById(R.id.select_all);

        mRunningAppsListView = view.findViewById(R.id.running_apps_list);
        // The adapter gets the activity, which it holds weakly, to inflate its rows.
        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        // The stored choice is set before the listener is attached, so this first setChecked
        // neither writes the setting back nor touches the adapter.
        mSelectAll.setChecked(SettingsHelper.i().getSelectAllApps());
        mSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.i().setSelectAllApps(isChecked);
                mRunningAppsAdapter.setAllSelected(isChecked);
            }
        });

        view.findViewById(R.id.close_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is closed unless the host activity's checks pass; the selection is read
                // from the adapter at the moment of the tap, in list order.
                if (mAppController.checkConstraints()) {
                    ServerManager.closeApps(mRunningAppsAdapter.getSelectedApps());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back from the whitelist or the about screen, the title is the app's again.
        getActivity().setTitle(ProHelper.getAppTitle(mContext));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
        // Memory figures are read synchronously; the app list is read by the task, and the
        // progress view stays visible until the task reports.
        showMemory();
        readApps();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A read that ends after this point does not touch the views.
        mReadAppsTask.setListener(null);
    }

    private void showMemory() {
        MemoryUtil.MemoryInfo info = MemoryUtil.getMemoryInfo();
        mMemoryPercent.setText(info.getUsedMemoryPercent() + "%");
        // Used and total memory are each formatted by MemoryUtil.formatFileSize and shown as "used
        // / total".
        mMemorySize.setText(MemoryUtil.formatFileSize(info.usedMem) + " / " + MemoryUtil.formatFileSize(info.totalMem));
    }

    private void readApps() {
        mRunningListProgress.setVisibility(View.VISIBLE);

        // Only the newest read may report back.
        if (mReadAppsTask != null) {
            mReadAppsTask.cancel(true);
            // Clearing the listener as well means a task that still finishes after the cancel
            // cannot call onReadAppsCompleted with stale data.
            mReadAppsTask.setListener(null);
        }
        mReadAppsTask = new ReadAppsTask(mUiHandler);
        mReadAppsTask.setListener(this);
        mReadAppsTask.execute();
    }

    @Override
    public void onReadAppsCompleted(List<AppInfo> apps) {
        // Only the package names go to the adapter; it looks up labels and icons itself.
        List<String> packages = new ArrayList<>();
        for (AppInfo app : apps)
            packages.add(app.getPackageName());

        mRunningAppsAdapter.setData(packages);
        // Select-all is applied again after setData, because setData keeps only the earlier
        // selections of apps still listed; newly listed apps would otherwise start unselected.
        if (SettingsHelper.i().getSelectAllApps())
            mRunningAppsAdapter.setAllSelected(true);
        mRunningListProgress.setVisibility(View.GONE);
    }
}
