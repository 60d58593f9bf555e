/*
 * Robolectric test of the system services screen, opened as FragmentWrapperActivity with the
 * system-apps fragment. Of the four apps installed, only Sync is listed, and it has no check box.
 * Camera and Mail, installed with the last argument true, are left out. The framework service with
 * the stock icon is reported as an essential process.
 */
package com.privenex.boostify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.Device;
import com.privenex.boostify.R;
import com.privenex.boostify.logic.ServerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.installApp("com.vendor.sync", "Sync", true, false);
        // A framework service with the stock icon is an essential process: never offered.
        Device.installApp("com.android.example.service", "Example service", true, false);
        Device.packageManager().setApplicationIcon("com.android.example.service",
                RuntimeEnvironment.getApplication().getDrawable(android.R.drawable.sym_def_app_icon));
        Device.installApp("com.vendor.camera", "Camera", true, true);
        Device.installApp("com.example.mail", "Mail", false, true);
    }

    @Test
    public void runningSystemServicesAreListedWithoutActions() throws Exception {
        // The fragment to show is chosen by the KEY_FRAGMENT extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentWrapperActivity.class)
                .putExtra(FragmentWrapperActivity.KEY_FRAGMENT, FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS);
        FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        assertEquals("System services", activity.getSupportActionBar().getTitle());

        RecyclerView list = activity.findViewById(R.id.running_apps_list);
        // Waits for loading to end, then lays the list out so its rows exist.
        Device.waitFor(() -> activity.findViewById(R.id.running_list_progress).getVisibility() == View.GONE);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Sync", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // Rows here have no check box, unlike the main list.
        assertEquals(View.GONE, row.findViewById(R.id.check).getVisibility());
        assertTrue(ServerSettings.getInstance().isEssentialProcess("com.android.example.service"));
    }
}
