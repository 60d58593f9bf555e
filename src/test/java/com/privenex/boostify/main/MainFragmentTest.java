/*
 * Robolectric tests of the running-apps list in MainActivity, with four apps installed and News
 * whitelisted so that no list shows it. listed waits for the loading spinner to go away, lays out
 * the RecyclerView so it builds its rows, and returns their labels in order. row reads a child
 * from that layout, so it needs listed to run first. The tests cover selection and the scheduled
 * close job, the system-apps setting, the stored select-all flag, a divider drawn under a theme
 * that has none, and the adapter taking a list again.
 */
package com.privenex.boostify.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.Device;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.logic.CloseAppsService;
import com.privenex.boostify.model.TargetAppEntry;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.shared.DividerItemDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    static final String MAIL = "com.example.mail";
    static final String MUSIC = "com.example.music";
    static final String NEWS = "com.example.news";
    static final String CAMERA = "com.vendor.camera";

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.grantPermissions();
        Device.installApp(MAIL, "Mail", false, true);
        Device.installApp(MUSIC, "Music", false, true);
        Device.installApp(NEWS, "News", false, true);
        Device.installApp(CAMERA, "Camera", true, true);
        // News is whitelisted before any activity is built.
        ExceptionAppDB.add(new AppEntity(NEWS));
    }

    static List<String> listed(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.running_apps_list);
        Device.waitFor(() -> activity.findViewById(R.id.running_list_progress).getVisibility() == View.GONE);
        // RecyclerView creates child views only on layout. measure(0, 0) passes unspecified specs,
        // and 480 by 2000 is tall enough for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        return labels;
    }

    static View row(MainActivity activity, int position) {
        // Only valid after listed has laid the list out.
        return ((RecyclerView) activity.findViewById(R.id.running_apps_list)).getChildAt(position);
    }

    @Test
    public void runningAppsLessTheWhitelistAreListedAndTheSelectedOnesClosed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Mail", "Music", "Camera"), listed(activity));

        // Row 1 is Music in the order asserted above, so only Music is selected.
        row(activity, 1).performClick();
        activity.findViewById(R.id.close_apps).performClick();

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job carries the selected packages under ARG_APPS.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(Arrays.asList(MUSIC), Arrays.asList(job.getExtras().getStringArray(CloseAppsService.ARG_APPS)));
    }

    @Test
    public void categoriesTurnedOffAreNotListed() throws Exception {
        SettingsHelper.i().setFirstTime(false);
        // Written before the activity is built, so its first load already leaves out the system
        // app Camera.
        SettingsHelper.i().setCloseSystemApps(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Mail", "Music"), listed(activity));
    }

    @Test
    public void selectAllIsKeptAndAppliedWhenTheListIsReadAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        listed(activity);
        ((CheckBox) activity.findViewById(R.id.select_all)).setChecked(true);
        // Checking select all is stored at once, before any close.
        assertTrue(SettingsHelper.i().getSelectAllApps());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        listed(again);
        // A new activity reads the stored flag, so the box and all three rows come up checked.
        assertTrue(((CheckBox) again.findViewById(R.id.select_all)).isChecked());
        for (int i = 0; i < 3; i++)
            assertTrue(((CheckBox) row(again, i).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void aListDrawsWhenTheThemeHasNoDivider() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        listed(activity);
        // A fresh theme from the resources has none of the activity's attributes, so the
        // decoration finds no divider; the test passes if drawing does not throw.
        Context noDivider = new ContextWrapper(activity) {
            @Override
            public Resources.Theme getTheme() {
                return getResources().newTheme();
            }
        };
        RecyclerView list = activity.findViewById(R.id.running_apps_list);
        list.addItemDecoration(new DividerItemDecoration(noDivider, DividerItemDecoration.VERTICAL_LIST));
        list.draw(new Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void targetAppsAdapterKeepsAListGivenAgain() {
        TargetAppsAdapter adapter = new TargetAppsAdapter(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<TargetAppEntry> apps = new ArrayList<>(Arrays.asList(new TargetAppEntry()));
        adapter.setData(apps);
        // The same list instance, grown to two entries, is given again, and the count shows the
        // adapter reflects it.
        apps.add(new TargetAppEntry());
        adapter.setData(apps);
        assertEquals(2, adapter.getItemCount());
    }
}
