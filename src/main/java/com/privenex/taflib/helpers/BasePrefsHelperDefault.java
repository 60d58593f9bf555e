/*
 * Stores an app's settings in a named private SharedPreferences file and offers typed get and put
 * calls over it, where each put writes through one shared editor and commits at once. Grouped
 * settings use composite keys made of group, colon and key, which getSubTags splits back apart.
 * Settings can be copied out to another SharedPreferences or PrefBase, copied in key by key, or
 * round-tripped as a Base64 string of the Java-serialized key-value map, whose import resolves
 * only a fixed set of classes. Changes to the file are forwarded to notifyListeners, and static
 * and instance helpers fill in entry lists and summaries for settings screens.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.preference.SeekBarPreference;

import com.privenex.taflib.Gtaf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply only the preferences file name. init registers the instance as a change
 * listener on that file, so changes committed to it, including its own puts, reach
 * notifyListeners.
 */
abstract public class BasePrefsHelperDefault extends PrefBase implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String TAG = "BasePrefsHelperDefault";

    /**
     * Class names the import stream will resolve. Number must be present because deserializing an
     * Integer, Long or Float also resolves the descriptor of their superclass. HashSet and
     * LinkedHashSet let a map holding string sets be read, though importFromString then writes no
     * value for such entries.
     */
    private static final Set<String> IMPORT_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.Boolean",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Number",
            "java.lang.String"));

    /**
     * Wraps the stream so that class resolution is limited to the names in IMPORT_CLASSES, and
     * readObject fails with InvalidClassException as soon as the data names any other class.
     */
    private static ObjectInputStream createImportStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The exception ends readObject, and importFromString's catch swallows it before
                // its clear and commit, so the import stops there.
                if (!IMPORT_CLASSES.contains(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unsupported class in preferences data");
                return super.resolveClass(desc);
            }
        };
    }


    /**
     * Opened by init in MODE_PRIVATE under the subclass's file name. Every getter reads from it,
     * and isAvailable tests it for null.
     */
    protected SharedPreferences mSharedPrefs;
    /**
     * One editor shared by all put methods. Each of them commits right after writing, and that
     * commit also applies anything a caller staged on the same editor through getEditor.
     */
    protected SharedPreferences.Editor mSharedPrefsEditor;

    @Override
    abstract protected String getSharedPreferencesName();


    /**
     * Relies on the PrefBase no-argument constructor leaving mContext set, since init dereferences
     * it straight away.
     */
    protected BasePrefsHelperDefault() {
        init();
    }



    public BasePrefsHelperDefault(Context context) {
        super(context);
        init();
    }

    /**
     * Runs inside the constructors, so the subclass's getSharedPreferencesName executes before the
     * subclass's own field initializers and must not depend on them. The editor is created after
     * the preferences object because it comes from it, and the listener is registered last.
     */
    private void init(){

        mSharedPrefs = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        mSharedPrefsEditor = mSharedPrefs.edit();
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);



    }

    @Override
    protected Context getContext(){
        return mContext ;
    }


    /**
     * Serializes the snapshot returned by getAll with Java object serialization and Base64-encodes
     * the bytes with the DEFAULT flags, which break the output into lines. On any failure the
     * stack trace is printed and an empty string is returned, which importFromString treats as
     * nothing to import.
     */
    @Override
    public String exportToString(){
        LogHelper.log(TAG, "exportToString");
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(mSharedPrefs.getAll());

            // Flushing moves the object stream's buffered bytes into b before toByteArray reads
            // them; without it the encoded data could be cut short.
            o.flush();
            String strData = new String(Base64.encode( b.toByteArray(), Base64.DEFAULT));
            return strData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the whole file with the map encoded by exportToString, and null or empty input does
     * nothing. If decoding, reading or the cast fails, the exception is printed before clear is
     * reached, so the stored settings stay as they were.
     */
    @Override
    public  void importFromString(String strData){
        LogHelper.log(TAG, "importFromString");
        try {
            if( strData != null && !strData.isEmpty()) {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch below handles like any other failure.
                byte[] b = Base64.decode(strData.getBytes(),Base64.DEFAULT);

                ByteArrayInputStream b2 = new ByteArrayInputStream(b);
                ObjectInputStream o = createImportStream(b2);
                // The cast is unchecked; a serialized object that is not a map fails here with
                // ClassCastException and is caught below.
                Map<String,Object> data = (Map<String,Object>) o.readObject();
                // The clear and the puts are staged on the same editor and applied by the single
                // commit below, so keys absent from the imported map are removed. Values of any
                // other type, such as string sets, match no branch and are dropped as well.
                // Example: stored {a=1, b=true}, imported {a=5, s=[x]}, leaves only a=5 after the
                // commit.
                mSharedPrefsEditor.clear();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    Object v = entry.getValue();
                    String key = entry.getKey();

                    if (v instanceof Boolean)
                        mSharedPrefsEditor.putBoolean(key, ((Boolean) v).booleanValue());
                    else if (v instanceof Float)
                        mSharedPrefsEditor.putFloat(key, ((Float) v).floatValue());
                    else if (v instanceof Integer)
                        mSharedPrefsEditor.putInt(key, ((Integer) v).intValue());
                    else if (v instanceof Long)
                        mSharedPrefsEditor.putLong(key, ((Long) v).longValue());
                    else if (v instanceof String)
                        mSharedPrefsEditor.putString(key, ((String) v));
                }
                mSharedPrefsEditor.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Copies one key from pref into this file through the matching put overload, which commits it.
     * The runtime type of the stored value picks the typed getter, and since the key is known to
     * exist, the getter defaults are not expected to be used. A missing key is logged and skipped.
     * A value of any other type, such as a string set, throws, is logged and writes nothing.
     */
    @Override
    public void importPref( String strKey, SharedPreferences pref){
        LogHelper.log(TAG, "importPref " +strKey);
        try {
            Map<String,?> entries = pref.getAll();
            if(entries.containsKey(strKey) == false){
                LogHelper.log(TAG, "key not found " +strKey);
                return;
            }

            Object v = entries.get(strKey);
            if (v instanceof Boolean)
                put(strKey, pref.getBoolean(strKey, false));
            else if (v instanceof Integer)
                put(strKey, pref.getInt(strKey, 0));
            else if (v instanceof Float)
                put(strKey, pref.getFloat(strKey, 0));
            else if (v instanceof Long)
                put(strKey, pref.getLong(strKey, 0));
            else if (v instanceof String)
                put(strKey, pref.getString(strKey,""));
            else
                throw new Exception("Unknown pref type");
        }catch(Exception e){
            LogHelper.logx(e);
        }

    }

/**
 * True once init has assigned mSharedPrefs. Both exportPrefs overloads and getSubTags check it
 * through prefsAvailable before reading.
 */
@Override
    public boolean isAvailable(){
        return mSharedPrefs != null;
    }

@Override
    public boolean prefsAvailable(){
        return isAvailable();
    }

/**
 * Copies each supported entry into sharedPref with a fresh editor and commit per key, so one
 * failing entry is logged and skipped without stopping the rest. Values are read again through the
 * typed getters instead of being taken from v, whose runtime type only selects which getter and
 * put to use.
 */
@Override
    public void exportPrefs(SharedPreferences sharedPref) {
        if(!prefsAvailable())
            return;

        // Declared outside the loop so the outer catch can still log the key that was being
        // processed when the failure happened.
        String key="";
        try {

            Map<String,?> entries = mSharedPrefs.getAll();

            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                SharedPreferences.Editor editor = sharedPref.edit();
                key = entry.getKey();
                Object v = entries.get(key);
                try {
                    if (v instanceof Boolean)
                        editor.putBoolean(entry.getKey(), getBoolean(entry.getKey(), false));
                    else if (v instanceof Integer)
                        editor.putInt(entry.getKey(), getInt(entry.getKey(), 0));
                    else if (v instanceof Float)
                        editor.putFloat(entry.getKey(), getFloat(entry.getKey(), 0));
                    else if (v instanceof Long)
                        editor.putLong(entry.getKey(), getLong(entry.getKey(), 0));
                    else if (v instanceof String)
                        editor.putString(entry.getKey(), getString(entry.getKey(), ""));
                    else
                        throw new Exception("Unknown pref type");

                    editor.commit();
                } catch (Exception e) {
                    LogHelper.logx(e);
                    if(Gtaf.isDebug())
                    LogHelper.log(TAG,"Key   : "+key);
                }
            }

        } catch (Exception e) {
            LogHelper.logx(e);
            if(Gtaf.isDebug())
                LogHelper.log(TAG,"Key   : "+key);
        }

    }

/**
 * Does the same copy into another PrefBase through its put overloads. Entries of other types are
 * skipped silently instead of throwing, and any exception ends the whole loop.
 */
@Override
    public void exportPrefs(PrefBase sharedPref) {
        if(!prefsAvailable())
            return;

        try {

            Map<String,?> entries = mSharedPrefs.getAll();

            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                String key = entry.getKey();
                Object v = entries.get(key);

                // getAll returns a snapshot, so this check against the live file skips keys
                // removed after the snapshot was taken.
                if( !mSharedPrefs.contains(key))
                    continue;

                if (v instanceof Boolean)
                    sharedPref.put(entry.getKey(), getBoolean(entry.getKey(), false));
                else if (v instanceof Integer)
                    sharedPref.put(entry.getKey(), getInt(entry.getKey(), 0));
                else if (v instanceof Float)
                    sharedPref.put(entry.getKey(), getFloat(entry.getKey(), 0));
                else if (v instanceof Long)
                    sharedPref.put(entry.getKey(), getLong(entry.getKey(), 0));
                else if (v instanceof String)
                    sharedPref.put(entry.getKey(), getString(entry.getKey(), ""));


            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }


    /**
     * Appends strProTag to the title of every entry whose value is in itemsToMark and installs
     * both lists on preference. Titles and values are matched by index, so entries must be at
     * least as long as entryValues. Example: titles [Low, High], values [l, h], marked [h], tag
     * "(Pro)" gives titles [Low, High (Pro)] with the values unchanged.
     */
    public static void markItemsAsPro(ListPreference preference, String[] entries, String[] entryValues, List<String> itemsToMark, String strProTag){
        List<String> strNewsList = new ArrayList(Arrays.asList(entries));
        List<String> strNewsValList = new ArrayList(Arrays.asList(entryValues));

        // appending the pro tag to the titles of the marked items
        for (int i = 0; i < strNewsValList.size(); i++) {
            String entryVal = strNewsValList.get(i);
            String title = strNewsList.get(i);

            if (itemsToMark.contains(entryVal))
                strNewsList.set(i, title + " " + strProTag);
        }
        CharSequence[] mEntries = strNewsList.toArray(new String[1]);
        CharSequence[] mEntryValues = strNewsValList.toArray(new String[1]);

        preference.setEntries(mEntries);
        preference.setEntryValues(mEntryValues);
    }
    /**
     * Removes each entry whose value is in itemsToRemove, together with the title at the same
     * index, and installs the shortened lists on preference.
     */
    public static void removeListPrefItems(ListPreference preference, String[] entries, String[] entryValues, List<String> itemsToRemove){
        List<String> strNewsList = new ArrayList(Arrays.asList(entries));
        List<String> strNewsValList = new ArrayList(Arrays.asList(entryValues));
        // removing the listed items together with their titles
        Iterator<String> iterator = strNewsValList.iterator();
        while (iterator.hasNext()) {
            String entryVal = iterator.next();
            if (!itemsToRemove.contains(entryVal))
                continue;

            // The title index is looked up before iterator.remove, while the value is still in the
            // list. Matching values seen earlier have already been removed, so indexOf finds the
            // current one. Example: values [a, b, c] and titles [A, B, C], removing b: indexOf
            // gives 1, B is dropped, then b, leaving [A, C] and [a, c].
            strNewsList.remove(strNewsValList.indexOf(entryVal));
            iterator.remove();
        }
        CharSequence[] mEntries = strNewsList.toArray(new String[1]);
        CharSequence[] mEntryValues = strNewsValList.toArray(new String[1]);

        preference.setEntries(mEntries);
        preference.setEntryValues(mEntryValues);
    }


/**
 * Returns the part after the first colon of every composite key under tag. For tag "audio", key
 * "audio:volume" gives "volume", "audio:eq:band1" gives "eq:band1", and "audiox" gives nothing.
 * Order follows the iteration of the getAll map.
 */
@Override
    public List<String> getSubTags(String tag){
        if(!prefsAvailable())
            return new ArrayList<String>();

        List<String> subTags= new ArrayList<String>();
        Map<String,?> entries = mSharedPrefs.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            if(entry.getKey() == null)
                continue;

            if(entry.getKey().startsWith(tag + ":") ) {
                subTags.add(entry.getKey().substring(tag.length() + 1));
            }
        }

        return subTags;
    }

    public SharedPreferences getSharedPreferences(){
        return mSharedPrefs;
    }

    /**
     * Anything staged on this editor is written by the next commit call or by any put method,
     * since they all commit the same editor.
     */
    public SharedPreferences.Editor getEditor(){
        return mSharedPrefsEditor;
    }

/**
 * Grouped keys are stored as group, colon, key, so group "net" with key "port" looks up
 * "net:port". The same form is used by every group overload below and by getSubTags.
 */
@Override
    public boolean contains( String group, String key) {
        return mSharedPrefs.contains(group+":"+key);

    }
@Override
    public boolean contains(String key){
        return mSharedPrefs.contains(key);
    }

    /**
     * Commits the shared editor synchronously, writing any edits staged through getEditor.
     */
    public void commit(){
        mSharedPrefsEditor.commit();
    }

@Override
    public int getInt(String key, int def) {
        return mSharedPrefs.getInt(key, def);
    }

    public void  putInt(String key, int value) {
        mSharedPrefsEditor.putInt(key, value);
        mSharedPrefsEditor.commit();

    }

/**
 * Behaves like putInt(key, value). This overload fills the PrefBase signature that importPref
 * calls on this object and exportPrefs(PrefBase) calls on its target.
 */
@Override
    public void  put(String key, int value) {
        mSharedPrefsEditor.putInt(key, value);
        mSharedPrefsEditor.commit();

    }

@Override
    public int getInt(String group, String key, int def) {
        return mSharedPrefs.getInt(group+":"+key, def);
    }

    public void  putInt(String group, String key, int value) {
        mSharedPrefsEditor.putInt(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public void  put(String group, String key, int value) {
        mSharedPrefsEditor.putInt(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }


@Override
    public long getLong(String key, long def) {
        return mSharedPrefs.getLong(key, def);
    }
    public void  putLong(String key, long value) {
        mSharedPrefsEditor.putLong(key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public long getLong(String group, String key, long def) {
        return mSharedPrefs.getLong(group+":"+key, def);
    }

/**
 * Unlike the other put methods, this one first reads the stored long and returns without
 * committing when it already equals value, so an unchanged value causes no write and no change
 * notification. The key is built once and passed to the single-key contains, getLong and putLong.
 */
@Override
    public void  put(String group, String key, long value) {

        String prefKey = group+":"+key;
        if(contains(prefKey)) {
            if(getLong(prefKey, 0)  == value){
                return;
            }
        }

        putLong(prefKey, value);
    }

@Override
    public void  put(String key, long value) {
        mSharedPrefsEditor.putLong(key, value);
        mSharedPrefsEditor.commit();
    }


@Override
    public float getFloat(String key, float def) {
        return mSharedPrefs.getFloat(key, def);
    }
    public void  putFloat(String key, float value) {
        mSharedPrefsEditor.putFloat(key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public void  put(String key, float value) {
        mSharedPrefsEditor.putFloat(key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public float getFloat(String group, String key, float def) {
        return mSharedPrefs.getFloat(group+":"+key, def);
    }

    public void  putFloat(String group, String key, float value) {
        mSharedPrefsEditor.putFloat(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }
@Override
    public void  put(String group, String key, float value) {
        mSharedPrefsEditor.putFloat(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public boolean getBoolean(String key, boolean def) {
        return mSharedPrefs.getBoolean(key, def);
    }

    public void  putBoolean(String key, boolean value) {
        mSharedPrefsEditor.putBoolean(key, value);
        mSharedPrefsEditor.commit();
    }
@Override
    public void  put(String key, boolean value) {
        mSharedPrefsEditor.putBoolean(key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public boolean getBoolean(String group, String key, boolean def) {
        return mSharedPrefs.getBoolean(group+":"+key, def);
    }

    public void  putBoolean(String group, String key, boolean value) {
        mSharedPrefsEditor.putBoolean(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }
@Override
    public void  put(String group, String key, boolean value) {
        mSharedPrefsEditor.putBoolean(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public String getString(String key, String def) {
        return mSharedPrefs.getString(key, def);
    }

    public void  putString(String key, String value) {
        mSharedPrefsEditor.putString(key, value);
        mSharedPrefsEditor.commit();
    }
@Override
    public void  put(String key, String value) {
        mSharedPrefsEditor.putString(key, value);
        mSharedPrefsEditor.commit();
    }

@Override
    public String getString(String group, String key, String def) {
        return mSharedPrefs.getString(group+":"+key, def);
    }

    public void  putString(String group, String key, String value) {
        mSharedPrefsEditor.putString(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }
@Override
    public void  put(String group, String key, String value) {
        mSharedPrefsEditor.putString(group+":"+key, value);
        mSharedPrefsEditor.commit();
    }



/**
 * Lists every entry as "key : value" on its own line under a header naming the file, for example
 * "volume : 7".
 */
@Override
    public String toString(){

        String str="Shared preferences ("+getSharedPreferencesName()+")\n";
        Map<String,?> prefs = mSharedPrefs.getAll();
        for(Map.Entry<String,?> prefKey: prefs.entrySet() ){
            str+= (prefKey.getKey())
                    + " : "+prefKey.getValue().toString()+"\n";
        }

        return str;
    }

    /**
     * Sets the change listener on the preference and triggers it
     * with the preference's current value.
     */
@Override
    public void bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(listener);

        // Trigger the listener immediately with the preference's
        // current value.
        if( preference instanceof CheckBoxPreference )
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), true));
        else
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
    }

/**
 * Sets the summary of an EditTextPreference to its stored text, or of a ListPreference to the
 * label of its stored value. It reads from this file under key, not from the preference's own
 * storage. A list value with no matching entry leaves the summary null, other preference types are
 * left unchanged, and the result is true in every case.
 */
@Override
    public boolean updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof EditTextPreference) {
            String value = mSharedPrefs.getString( key,
                    "");
            preference.setSummary(value);
        }else
        if (preference instanceof ListPreference) {
            String value = mSharedPrefs.getString(key,
                    "");

            ListPreference listPref = (ListPreference) preference;
            int prefIndex = listPref.findIndexOfValue(value);
            String summary=null;
            if (prefIndex >= 0) {
                CharSequence[] labels = listPref.getEntries();
                summary = labels[prefIndex].toString();
            }
            preference.setSummary(summary);
        }

        return true;

    }
/**
 * Does the same for androidx preferences and adds SeekBarPreference, whose summary is the stored
 * int over the bar's maximum. A stored 30 with a max of 100 shows "30/100", and a missing key
 * shows "0/100".
 */
@Override
public boolean updatePreferenceSummary(Context context, androidx.preference.Preference preference, String key) {
    if (preference instanceof androidx.preference.EditTextPreference) {
        String value = mSharedPrefs.getString( key,
                "");
        preference.setSummary(value);
    }else
    if (preference instanceof androidx.preference.ListPreference) {
        String value = mSharedPrefs.getString(key,
                "");

        androidx.preference.ListPreference listPref = (androidx.preference.ListPreference) preference;
        int prefIndex = listPref.findIndexOfValue(value);
        String summary=null;
        if (prefIndex >= 0) {
            CharSequence[] labels = listPref.getEntries();
            summary = labels[prefIndex].toString();
        }
        preference.setSummary(summary);
    } else
    if (preference instanceof SeekBarPreference) {
        int value = mSharedPrefs.getInt( key,
                0);

        SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
        String summary= value + "/"+seekBarPreference.getMax();
        preference.setSummary(summary);
    }

    return true;

}

/**
 * Called for changes to the file registered in init; it passes only the key on to notifyListeners.
 */
@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyListeners(key);

    }
}
