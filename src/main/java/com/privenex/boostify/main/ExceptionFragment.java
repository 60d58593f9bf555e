/*
 * Shows the apps stored in the exception database and lets the user add more through a
 * multi-select dialog listing installed packages. Each start creates a background HandlerThread,
 * registers on the EventBus and runs a ReadExceptionAppsTask whose result fills the adapter; each
 * stop undoes all three. Dialog selections are written to the database on the background thread,
 * then an ExceptionListChangedEvent is posted, which this fragment receives and answers by reading
 * the list again. The dialog's rows come from InstalledAppsFactory, grouped under category
 * headers, and both helper classes reach the fragment through a WeakReference and give up once it
 * is gone or not added.
 */
package com.privenex.boostify.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.boostify.AppController;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.events.ExceptionListChangedEvent;
import com.privenex.boostify.logic.ReadExceptionAppsTask;
import com.privenex.boostify.logic.SystemUtil;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.shared.DividerItemDecoration;
import com.privenex.boostify.ui.listDialog.DefaultListDialog;
import com.privenex.boostify.ui.listDialog.Entry;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExceptionFragment extends Fragment

        implements ReadExceptionAppsTask.Listener {

    public static String TAG = "ExceptionFragment";

    /**
     * Null until selectApp first runs; kept so onResume can hand the selection listener to the
     * same dialog again.
     */
    protected DefaultListDialog mInstalledAppsDialog;

    protected RecyclerView mAppsListView;

    protected ExceptionAdapter mAppsAdapter;

    /**
     * Made visible when a read starts and hidden when the read completes or the fragment stops.
     */
    View mAppsProgress;
    protected InstalledAppsFactory mInstalledAppsFactory;
    protected ItemSelectionListenerImp mItemSelectionListener;
    Context mContext;

    /**
     * Built in onCreate with the no-argument constructor, so it runs posts on the main thread's
     * looper.
     */
    protected Handler mUiHandler;
    /**
     * Recreated on every onStart and set to null on every onStop; volatile so a value set on the
     * main thread is seen by other threads.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    protected static final int LOADER_ID = 1;
    AppController mAppController;

    /**
     * The newest read; readApps cancels and replaces it, so at most one task still reports to this
     * fragment.
     */
    ReadExceptionAppsTask mReadAppsTask;


    @Override
    public void onCreate(Bundle savedInstanceState){
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The host activity must implement AppController, or the cast below throws
        // ClassCastException.
        mContext = getActivity();
        mUiHandler = new Handler();
        mAppController = (AppController) getActivity();

        // Built after mContext is set, because both helper constructors copy mContext from the
        // fragment.
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_exception, container, false);

        initView(view);

        return view;
    }

    protected void initView(View layout){
        mAppsProgress = layout.findViewById(R.id.apps_progress);

        FloatingActionButton fab = layout.findViewById(R.id.add);

        mAppsListView = layout.findViewById(R.id.apps_list);
        mAppsAdapter = new ExceptionAdapter(getActivity());
        mAppsListView.setAdapter(mAppsAdapter);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full layout pass.
        mAppsListView.setHasFixedSize(true);
        mAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectApp();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");
        // Assumes the host is a MainActivity; another host would make this cast throw.
        MainActivity activity = (MainActivity) getActivity();

        activity.setTitle(mContext.getResources().getText(R.string.uiMain_whitelist_apps));
    }


    @Override
    public void onStart() {
        super.onStart();
        // The thread must exist before any selection handler posts to mAsyncHandler, so it is
        // started before anything else here.
        startBackgroundThread();
        EventBus.getDefault().register(this);

        // Reads the list on every start, so changes made while the fragment was stopped show up.
        readApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        // The dialog object can outlive a pause, so the listener is given to it again on each
        // resume.
        if(mInstalledAppsDialog!=null) {
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }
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
        EventBus.getDefault().unregister(this);

        // mReadAppsTask is not null here, because the readApps call in onStart always assigns it;
        // clearing the listener keeps a late result from touching this fragment's views.
        mReadAppsTask.setListener(null);

        mAppsProgress.setVisibility(View.GONE);
        stopBackgroundThread();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

        // Hides the main menu group while this fragment is shown.
        menu.setGroupVisible(R.id.group_main, false);
    }

    protected void selectApp(){

        // Resolves the dialog style from a theme attribute, so it follows the current app theme.
        int theme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);

        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(theme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();
        // If the fragment is detaching or its activity is finishing, the dialog is still built but
        // not shown.
        if(isUiAvailable()) {
            mInstalledAppsDialog.show(fm, null);
        }

    }

    /**
     * Called on the background thread; null names are skipped, and it returns true either way.
     */
    protected boolean addApp(String packageName){
        if(packageName !=null){
            ExceptionAppDB.add(new AppEntity(packageName));
        }
        return true;
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch(Exception e){
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {
            if(mThread !=null) {

                // quitSafely (API 18 and above) lets messages already due run before the looper
                // ends; quit on older versions drops everything still queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                }else{
                    mThread.quit();
                }

                // Blocks the calling thread until any runnable in progress finishes, so no
                // database write is still running once onStop returns.
                mThread.join();
                mThread = null;
            }

            if(mAsyncHandler !=null) {
                mAsyncHandler = null;
            }
        }catch(Exception e){
            LogHelper.logx(e);
        }

    }

    /**
     * True only while the fragment is attached, added, not being removed, and its activity is not
     * finishing.
     */
    boolean isUiAvailable(){
        Activity activity = getActivity();
        return ( activity != null &&  !activity.isFinishing() && !isDetached() && !isRemoving()
                && isAdded());
    }

    /**
     * With this EventBus, onEvent runs on the thread that posted; here that is the background
     * thread, so the reload is posted to the UI handler.
     */
    public void onEvent(ExceptionListChangedEvent ev){
        LogHelper.log(TAG, "onEvent ExceptionListChangedEvent");

        mUiHandler.post(new Runnable(){
            @Override
            public void run() {
                readApps();
            }
        }) ;
    }


    private void readApps() {
        // The progress view is shown through the UI handler, so it never changes from another
        // thread.
        mUiHandler.post(new Runnable(){
            @Override
            public void run() {
                mAppsProgress.setVisibility(View.VISIBLE);
            }
        }) ;


        // Cancels the old task and clears its listener, so a slower earlier read cannot overwrite
        // a newer result.
        if(mReadAppsTask !=null){
            mReadAppsTask.cancel(true);
            mReadAppsTask.setListener(null);
        }
        mReadAppsTask = new ReadExceptionAppsTask(mUiHandler);
        mReadAppsTask.setListener(this);
        mReadAppsTask.execute();

    }



    /**
     * Collator sorts titles by the rules of the default locale, so an accented letter such as "é"
     * sorts next to "e" and not after "z".
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry a, Entry b) {
            return sCollator.compare(a.getTitle(), b.getTitle());
        }
    };


    /**
     * Receives the dialog's choices and stores them without keeping the fragment alive.
     */
    static class ItemSelectionListenerImp  implements DefaultListDialog.ItemSelectionListener{
        Context mContext;
        WeakReference<ExceptionFragment> mOuterPtr;

        public ItemSelectionListenerImp(ExceptionFragment exceptionFragment) {
            mContext = exceptionFragment.mContext;
            mOuterPtr = new WeakReference<ExceptionFragment>(exceptionFragment);
        }

        @Override
        public void onItemSelected(Entry item) {
            final String pkg =  item.getId();
            LogHelper.log("onItemSelected "+pkg );
            final ExceptionFragment outer = mOuterPtr.get();
            // Returns without doing anything once the fragment has been collected or is no longer
            // added.
            if(outer ==null || !outer.isAdded()){
                return;
            }

            // The database write runs on the background thread, not the UI thread.
            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    outer.addApp(pkg);

                    // A null id adds nothing, so no reload event is posted for it.
                    if(pkg !=null) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    }

                }
            }) ;
        }

        @Override
        public void onItemsSelected(final List<Entry> items) {
            LogHelper.log("onItemsSelected " );
            final ExceptionFragment outer = mOuterPtr.get();
            if(outer ==null || !outer.isAdded()){
                return;
            }

            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Entries with a null id are skipped inside addApp; the event is posted once
                    // after the whole loop, even for an empty list.
                    for (Entry entry: items) {
                        String pkg = entry.getId();
                        outer.addApp(pkg);
                    }

                    EventBus.getDefault().post(new ExceptionListChangedEvent());

                }
            }) ;

        }
    }

    /**
     * Builds the rows and icons for the installed-apps dialog.
     */
    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory{
        Context mContext;
        WeakReference<ExceptionFragment> mOuterPtr;

        public InstalledAppsFactory(ExceptionFragment context) {
                     mContext = context.mContext;
            mOuterPtr = new WeakReference<ExceptionFragment>(context);
        }

        @Override
        public Drawable buildIcon(Entry item) {
            // Returns no icon once the fragment is gone or not added.
            final ExceptionFragment outer = mOuterPtr.get();
            if(outer ==null || !outer.isAdded()){
                return null;
            }

            String pkg =  item.getId();
            // The entry id is the package name, so the icon is looked up by package.
            Drawable drawable = PackageHelper.getAppIcon(outer.mContext,pkg);
            return drawable;
        }

        @Override
        public Drawable buildEndIcon(Entry item) {
            return null;
        }

        @Override
        public List<Entry> buildEntries() {
            final ExceptionFragment outer = mOuterPtr.get();
            if(outer ==null || !outer.isAdded()){
                return null;
            }

            // Entries in this list will be added after cat name, they are sorted to be displayed nicely.
            List<Entry> userEntries = new ArrayList<Entry>();
            List<Entry> systemEntries = new ArrayList<Entry>();
            List<Entry> serviceEntries = new ArrayList<Entry>();
            List<Entry> rets = new ArrayList<Entry>();
            String packageName;
            String appName;
            String key;

            // Read once per build; each package below is then checked against this list by a
            // linear contains, so apps already stored never appear in the dialog.
            List<AppEntity> excludedentities = ExceptionAppDB.getAll();
            List<String> excludedApps = new ArrayList<String>();

            for (AppEntity app : excludedentities) {
                excludedApps.add(app.getPackage());
            }


            // add user apps
            if (SettingsHelper.i().getCloseUserApps()) {
                // Each of the three sections depends on its own setting; when a setting is off,
                // neither its header nor its apps are added.
                List<String> userApps = SystemUtil.getUserApps(mContext);

                //---------------- Add Category
                rets.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

                //------------- add apps
                for (int i = 0; i < userApps.size(); i++) {
                    packageName = userApps.get(i);
                    if(packageName ==null){
                        continue;
                    }

                    // if the app is already added, ignore it
                    if(excludedApps.contains(packageName)){
                        continue;
                    }

                    appName = PackageHelper.getAppLabel(mContext, packageName);

                    // A package with an empty label is shown by its package name, for example
                    // "com.example.app".
                    if(appName.isEmpty()){
                        appName = packageName;
                    }
                    key = packageName;

                    userEntries.add(new Entry(key, appName));
                }
                // Sorting happens within this section only, so the result looks like [User header,
                // a, b, System header, c, …] and headers never move.
                Collections.sort(userEntries, ALPHA_COMPARATOR);

                rets.addAll(userEntries);
            }


            // add system apps
            if (SettingsHelper.i().getCloseSystemApps()) {
                List<String> systemApps = SystemUtil.getSystemApps(mContext);

                //---------------- Add Category
                rets.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));

                //------------- add apps
                for (int i = 0; i < systemApps.size(); i++) {
                    packageName = systemApps.get(i);
                    if(packageName ==null){
                        continue;
                    }

                    // if the app is already added, ignore it
                    if(excludedApps.contains(packageName)){
                        continue;
                    }

                    // Same label fallback as for user apps.
                    appName = PackageHelper.getAppLabel(mContext, packageName);
                    if(appName.isEmpty()){
                        appName = packageName;
                    }
                    key = packageName;

                    systemEntries.add(new Entry(key, appName));
                }
                // Sorted within this section, after its header.
                Collections.sort(systemEntries, ALPHA_COMPARATOR);

                rets.addAll(systemEntries);
            }

            // add system services
            if (SettingsHelper.i().getCloseSystemServices()) {
                List<String> systemServices = SystemUtil.getSystemServices(mContext);

                //---------------- Add Category
                rets.add(new Entry(mContext.getString(R.string.uiMain_system_services)));

                //------------- add services
                for (int i = 0; i < systemServices.size(); i++) {
                    // Each system service is filtered and labelled the same way as an app.
                    packageName = systemServices.get(i);
                    if(packageName==null){
                        continue;
                    }

                    // if the app is already added, ignore it
                    if(excludedApps.contains(packageName)){
                        continue;
                    }

                    appName = PackageHelper.getAppLabel(mContext, packageName);
                    if(appName.isEmpty()){
                        appName = packageName;
                    }
                    key = packageName;

                    serviceEntries.add(new Entry(key, appName));
                }
                // Sorted within this section, after its header.
                Collections.sort(serviceEntries, ALPHA_COMPARATOR);

                rets.addAll(serviceEntries);
            }

            // Sections follow a fixed order: user apps, then system apps, then system services.
            return rets;
        }
    }

    @Override
    public void onReadExceptionAppsCompleted(List<String> apps) {
        // The adapter gets the stored package names directly; only hiding the progress view goes
        // through the UI handler.
        mAppsAdapter.setData(apps);

        mUiHandler.post(new Runnable(){
            @Override
            public void run() {
                mAppsProgress.setVisibility(View.GONE);
            }
        }) ;
    }
}
