/*
 * Shows the launched system apps in a RecyclerView and reloads them each time the fragment
 * resumes. onCreate keeps the application context and a Handler, and onCreateView inflates the
 * layout and wires the list through initView. onResume calls readRunningApps, which shows the
 * progress bar, cancels any earlier ReadLaunchedSystemAppsTask and starts a new one with this
 * fragment as listener. The task reports back through onReadLaunchedAppsCompleted, which hands the
 * package names to the adapter and hides the progress bar through the handler. onStop detaches the
 * listener, and the next onResume starts a fresh task.
 */
package com.privenex.boostify.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.R;
import com.privenex.boostify.logic.ReadLaunchedSystemAppsTask;
import com.privenex.boostify.shared.DividerItemDecoration;
import com.privenex.boostify.ui.listDialog.Entry;
import com.privenex.taflib.helpers.LogHelper;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class SystemServicessFragment extends Fragment implements  ReadLaunchedSystemAppsTask.Listener
{
    /**
     * Application context taken in onCreate, so it stays valid past the activity; initView uses it
     * for the layout manager.
     */
    Context mContext;

    /**
     * Created in onCreate with no Looper argument, so it posts to the thread that ran onCreate.
     * Progress bar changes go through it, and it is also passed to the task.
     */
    protected Handler mUiHandler;
    protected RecyclerView mRunningAppsListView;
    protected RunningAppsAdapter mRunningAppsAdapter;
    protected static final int LOADER_ID = 1;
    ProgressBar mRunningListProgress;


    public static String TAG = "SystemServicessFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {


      LogHelper.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        mContext = getActivity().getApplicationContext();



        mUiHandler = new Handler();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogHelper.log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_system_apps, container, false);
        initView(view);

        return view;
    }

    protected void initView(View view) {
        mRunningAppsListView = view.findViewById(R.id.running_apps_list);
        TextView title = view.findViewById(R.id.running_apps_title);
        mRunningListProgress = view.findViewById(R.id.running_list_progress);
        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        mRunningAppsAdapter.setHideActions(true);
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        // Tells RecyclerView that content changes do not resize the list view itself, so it can
        // skip relayout of the parent.
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        // Long-presses on rows raise a context menu; each row's view holder supplies the menu
        // items.
        registerForContextMenu(mRunningAppsListView);

        // setFontFeatureSettings exists only from API 21; "smcp" is the OpenType small-caps
        // feature for the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            title.setFontFeatureSettings("smcp");
        }
    }

    private void readRunningApps(){

        // Visibility is changed through the handler, so the progress bar updates on the handler's
        // thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
            }
        });

        // Drop any read still in progress before starting a new one
        if (mReadLaunchedAppsTask !=null)
        {
            // Clearing the listener as well as cancelling means an old task that finishes late
            // cannot overwrite the list with stale data.
            mReadLaunchedAppsTask.cancel(true);
            mReadLaunchedAppsTask.setListener(null);
        }

        // The task gets the UI handler, and this fragment is set as its listener before execute,
        // so no result is missed.
        mReadLaunchedAppsTask = new ReadLaunchedSystemAppsTask(mUiHandler);
        mReadLaunchedAppsTask.setListener(this);
        mReadLaunchedAppsTask.execute();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.log(TAG, "onViewCreated");

        // The host must be an AppCompatActivity with a support action bar; any other host fails on
        // the cast or the title call.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.uiMain_system_services));

    }


    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogHelper.log(TAG, "onResume");
        // Reading here rather than in onCreate refreshes the list every time the user comes back
        // to this screen.
        readRunningApps();



    }

    @Override
    public void onPause() {

        super.onPause();

        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        LogHelper.log(TAG, "onStop");

        // After this, a task that finishes in the background no longer reaches this fragment;
        // onResume attaches a new task.
        mReadLaunchedAppsTask.setListener(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu has no handling of its own here: onOptionsItemSelected passes every item to the
        // superclass.
        inflater.inflate(R.menu.menu_target_apps, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * True only while the fragment is added, not detached or being removed, and its activity
     * exists and is not finishing.
     */
    boolean isUiAvailable()
    {
        Activity activity = getActivity();
        if ( (activity == null) || (activity.isFinishing()) || (this.isDetached()) || (this.isRemoving()) || (!this.isAdded()))
            return false;
        else
            return true;
    }



    /**
     * Orders entries by title with a Collator for the default locale at class load, so accents and
     * case sort by language rules rather than by char codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry entry1, Entry entry2) {
            return sCollator.compare(entry1.getTitle(), entry2.getTitle());
        }
    };




    ReadLaunchedSystemAppsTask mReadLaunchedAppsTask;

    @Override
    public void onReadLaunchedAppsCompleted(final List<String> launched)
    {
       // The adapter gets the list first; hiding the progress bar is then posted to the UI
       // handler.
       mRunningAppsAdapter.setData(launched);

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.GONE);
            }
        });
    }
}
