/*
 * MainActivity opens the whitelist screen through the toolbar's whitelist item. Its add button
 * shows an AlertDialog, and listView finds the list inside the dialog's views. whitelist measures
 * and lays out the RecyclerView on each call, so its child count follows the current data. The
 * test polls that count after each change and checks ExceptionAppDB directly.
 */
package com.privenex.boostify.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.Device;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.ui.listDialog.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The whitelist screen: apps added through the dialog are stored and listed, and removed from
 * their row.
 */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    static final String MAIL = "com.example.mail";

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.installApp(MAIL, "Mail", false, true);
        Device.installApp("com.vendor.camera", "Camera", true, true);
    }

    static RecyclerView whitelist(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.apps_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * A depth-first search that returns the first ListView found, or null if the tree has none.
     * For a view that is not a ViewGroup, the loop does not run.
     */
    static ListView listView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listView(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    @Test
    public void appsAreAddedThroughTheDialogAndRemovedFromTheirRow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_whitelist));
        // Runs the pending fragment change so the title below is the whitelist's.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Whitelist", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());

        activity.findViewById(R.id.add).performClick();
        // Lets the main looper run so the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = listView(dialog.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Entry) list.getAdapter().getItem(i)).getTitle());
        // One header for each category that is on, followed by its apps.
        assertEquals("User apps", titles.get(0));
        assertEquals("Mail", titles.get(1));
        assertEquals("System apps", titles.get(2));
        assertEquals("Camera", titles.get(3));
        // Header rows are disabled, so they cannot be checked.
        assertFalse(list.getAdapter().isEnabled(0));

        // Position 1 is Mail, the first app under the user header.
        list.setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is laid out again on every poll, so the new row appears once the add is done.
        Device.waitFor(() -> whitelist(activity).getChildCount() == 1);
        assertTrue(ExceptionAppDB.exists(MAIL));
        assertEquals("Mail", ((TextView) whitelist(activity).getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        whitelist(activity).getChildAt(0).findViewById(R.id.remove).performClick();
        Device.waitFor(() -> whitelist(activity).getChildCount() == 0);
        assertFalse(ExceptionAppDB.exists(MAIL));

        // Back leaves the whitelist, and the main title returns.
        activity.onBackPressed();
        assertEquals("Boostify Free", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
    }
}
