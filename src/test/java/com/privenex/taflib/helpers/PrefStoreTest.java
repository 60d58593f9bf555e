/*
 * Tests the app's preference stores. ServerSettings holds typed keys and keys grouped as
 * tag:subtag, and reports each write to its listeners. SettingsHelper exports to a Base64 string
 * or to other SharedPreferences, imports a whole store or a single key, and fills ListPreference
 * summaries. It also takes over values from SettingsHelperOld. Each test calls Device.reset()
 * before taking the Robolectric application as its context.
 */
package com.privenex.taflib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.preference.ListPreference;

import com.privenex.boostify.Device;
import com.privenex.boostify.appstate.AppStateSettings;
import com.privenex.boostify.logic.ServerSettings;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.prefs.SettingsHelperOld;
import com.privenex.boostify.prefs.ThemeValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The preference store through the app's own stores.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {
    /**
     * The Robolectric application, set again before each test.
     */
    Context mContext;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void typedAndGroupedKeysAreStoredAndListenersTold() {
        ServerSettings store = ServerSettings.getInstance();
        final List<String> changed = new ArrayList<>();
        // The listener receives one key per reported write; grouped keys arrive as "tag:subtag",
        // as the expected list below shows.
        store.addListener(changed::add);

        store.put("count", 3);
        store.put("size", 4L);
        store.put("ratio", 0.5f);
        store.put("name", "mail");
        // Stored under KEY_PREF_IS_SECURED_APP plus ":" and the package, which is the key the
        // listener is told.
        store.setSecuredApp("com.example.mail", true);
        store.put("sizes", "com.example.mail", 7L);
        // The same long again: the expected list below holds only one "sizes:com.example.mail", so
        // this second put is not reported.
        store.put("sizes", "com.example.mail", 7L);

        assertEquals(3, store.getInt("count", 0));
        assertEquals(4L, store.getLong("size", 0));
        assertEquals(0.5f, store.getFloat("ratio", 0), 0);
        assertEquals("mail", store.getString("name", ""));
        assertTrue(store.isSecuredApp("com.example.mail"));
        assertFalse(store.isSecuredApp("com.example.music"));
        assertEquals(7L, store.getLong("sizes", "com.example.mail", 0));
        // Sub tags are matched by group: "size" gives none, although it is a prefix of "sizes".
        assertEquals(Arrays.asList("com.example.mail"), store.getSubTags("sizes"));
        assertTrue(store.getSubTags("size").isEmpty());
        // An unchanged long is not written again.
        assertEquals(Arrays.asList("count", "size", "ratio", "name", ServerSettings.KEY_PREF_IS_SECURED_APP + ":com.example.mail",
                "sizes:com.example.mail"), changed);

        // Marking a process as not essential still records it, so findProcess is true while
        // isEssentialProcess is false.
        store.setEssentialProcess("com.example.music", false);
        assertTrue(store.findProcess("com.example.music"));
        assertFalse(store.isEssentialProcess("com.example.music"));
    }

    @Test
    public void exportToAStringAndImportBack() {
        SettingsHelper store = SettingsHelper.i();
        store.setTheme(ThemeValues.DARK);
        store.setVersionCode(20);
        // The snapshot holds theme DARK and version code 20.
        String exported = store.exportToString();

        store.setTheme(ThemeValues.LIGHT);
        // Written after the export, so removing it on import shows that an import replaces the
        // whole store rather than merging into it.
        store.put("extra", true);
        store.importFromString(exported);

        assertEquals(ThemeValues.DARK, store.getTheme());
        assertEquals(20, store.getVersionCode());
        assertFalse(store.contains("extra"));
    }

    @Test
    public void anImportWithAClassNotAllowedLeavesTheStoreAsItWas() throws Exception {
        SettingsHelper store = SettingsHelper.i();
        store.setTheme(ThemeValues.DARK);
        // A serialized HashMap encoded with Base64.DEFAULT, built by hand. Beside a theme that
        // would change the store, it holds an ArrayList, a class that importFromString refuses.
        HashMap<String, Object> data = new HashMap<>();
        data.put(SettingsHelper.KEY_PREF_THEME, ThemeValues.LIGHT);
        data.put("list", new ArrayList<>(Arrays.asList("a")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(data);

        store.importFromString(new String(Base64.encode(bytes.toByteArray(), Base64.DEFAULT)));
        // A write after the refused import; the theme must still read DARK, so no part of the map,
        // not even LIGHT, was applied.
        store.setVersionCode(21);

        assertEquals(ThemeValues.DARK, store.getTheme());
    }

    @Test
    public void exportToOtherPreferencesAndImportOneKey() {
        SettingsHelper store = SettingsHelper.i();
        store.setTheme(ThemeValues.DARK);
        store.setVersionCode(20);
        store.setCloseSystemApps(false);

        SharedPreferences other = mContext.getSharedPreferences("other", Context.MODE_PRIVATE);
        // Each value keeps its type in the target: a string theme, an int version code and a
        // boolean.
        store.exportPrefs(other);
        assertEquals(ThemeValues.DARK, other.getString(SettingsHelper.KEY_PREF_THEME, ""));
        assertEquals(20, other.getInt(SettingsHelper.KEY_PREF_VERSION_CODE, 0));
        // The default is true, so reading false proves the value was written.
        assertFalse(other.getBoolean(SettingsHelper.KEY_PREF_CLOSE_SYSTEM_APPS, true));

        AppStateSettings copy = new AppStateSettings(mContext);
        // An AppStateSettings is accepted as a target as well.
        store.exportPrefs(copy);
        assertEquals(20, copy.getInt(SettingsHelper.KEY_PREF_VERSION_CODE, 0));

        // commit writes synchronously, so the values are in place before importPref reads them.
        other.edit().putString(SettingsHelper.KEY_PREF_THEME, ThemeValues.LIGHT).putInt(SettingsHelper.KEY_PREF_VERSION_CODE, 21).commit();
        // Only the named key is copied: the theme becomes LIGHT while the version code stays 20,
        // although the source now holds 21. A key absent from the source is not created.
        store.importPref(SettingsHelper.KEY_PREF_THEME, other);
        store.importPref("missing", other);
        assertEquals(ThemeValues.LIGHT, store.getTheme());
        assertEquals(20, store.getVersionCode());
        assertFalse(store.contains("missing"));
    }

    @Test
    public void aListSummaryShowsTheLabelOfTheStoredValue() {
        SettingsHelper store = SettingsHelper.i();
        ListPreference theme = new ListPreference(mContext);
        theme.setEntries(new String[]{"Light", "Dark"});
        theme.setEntryValues(new String[]{ThemeValues.LIGHT, ThemeValues.DARK});

        store.setTheme(ThemeValues.DARK);
        // The summary is the entry whose value matches the stored one: DARK is at index 1, so the
        // summary is "Dark".
        store.updatePreferenceSummary(mContext, theme, SettingsHelper.KEY_PREF_THEME);
        assertEquals("Dark", theme.getSummary());

        // "blue" matches no entry value, so the summary becomes null rather than the raw value.
        store.setTheme("blue");
        store.updatePreferenceSummary(mContext, theme, SettingsHelper.KEY_PREF_THEME);
        assertNull(theme.getSummary());
    }

    @Test
    public void settingsAreTakenOverFromTheOldStore() {
        // Set only on the old store; reading them from SettingsHelper.i() below shows that they
        // are taken over.
        SettingsHelperOld old = SettingsHelperOld.i();
        old.setLanguage("de");
        old.setTheme(ThemeValues.DARK);
        old.setIsAppUpgraded(true);
        old.setFirstTime(false);

        SettingsHelper store = SettingsHelper.i();
        assertEquals("de", store.getLanguage());
        assertEquals(ThemeValues.DARK, store.getTheme());
        assertTrue(store.getIsAppUpgraded());
        assertFalse(store.getFirstTime());
    }
}
