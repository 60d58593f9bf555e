/*
 * Shows a list in an AlertDialog and reports picks to the registered ItemSelectionListeners.
 * onCreateDialog asks the EntryFactory for the entries, then wires either a row tap or an OK
 * button. A row tap (single mode) reports the entry and dismisses the dialog; OK (multiple mode)
 * collects the checked positions and reports them all at once. EntryAdapter draws each Entry as a
 * CheckedTextView, bold and disabled for headers, with start and end icons from the factory. Theme
 * and selection mode must be set before the dialog is created, since onCreateDialog reads them.
 */
package com.privenex.boostify.ui.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privenex.boostify.R;
import com.privenex.taflib.helpers.ThemeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list dialog whose entries and icons come from an EntryFactory. In single mode a tap picks an
 * item; in multiple mode OK hands the checked items over. Headers can't be picked.
 */
public class DefaultListDialog extends DialogFragment {
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    private String mTitle;
    /**
     * Null after the no-argument constructor; then the entries stay as they were and no icons are
     * drawn.
     */
    private EntryFactory mFactory;
    private int mTheme;
    private int mSelectionMode = SELECTION_MODE_SINGLE;
    /**
     * A copy-on-write list, so a listener that adds another listener while being notified does not
     * disturb the loop.
     */
    private final List<ItemSelectionListener> mListeners = new CopyOnWriteArrayList<>();
    private List<Entry> mEntries = new ArrayList<>();
    /**
     * Icon edge in dp, turned into pixels per row in getView.
     */
    static final int ICON_SIZE_DP = 40;

    public interface EntryFactory {
        Drawable buildIcon(Entry item);
        Drawable buildEndIcon(Entry item);
        List<Entry> buildEntries();
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry item);
        void onItemsSelected(List<Entry> items);
    }

    public DefaultListDialog() {
    }

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        // A listener added twice is still called only once per pick.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null list from the factory keeps the current entries instead of clearing them.
        List<Entry> entries = mFactory != null ? mFactory.buildEntries() : null;
        if (entries != null)
            mEntries = entries;

        final ListView list = new ListView(getActivity());
        list.setAdapter(new EntryAdapter());
        // A theme of 0 lets AlertDialog.Builder take the default dialog theme from the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme)
                .setTitle(mTitle)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null);

        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // The ListView keeps track of checked rows itself; the adapter only supplies the
            // check-mark drawable.
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Entry> picked = new ArrayList<>();
                    // Positions missing from the array read as false, so only checked rows are
                    // picked; for example, checks at 1 and 3 give [entry 1, entry 3].
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    for (int i = 0; i < mEntries.size(); i++) {
                        if (checked.get(i))
                            picked.add(mEntries.get(i));
                    }
                    for (ItemSelectionListener listener : mListeners)
                        listener.onItemsSelected(picked);
                }
            });
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (ItemSelectionListener listener : mListeners)
                        listener.onItemSelected(mEntries.get(position));
                    // The dialog closes after every listener has been told.
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Entry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers return false, so the list ignores taps and checks on them.
            return !getItem(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every property below is set again so nothing from
            // its previous entry remains.
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_entry, parent, false));
            Entry entry = getItem(position);
            view.setText(entry.getTitle());
            view.setTypeface(null, entry.isHeader() ? Typeface.BOLD : Typeface.NORMAL);

            // The check mark of a row that can be picked in multiple mode; none elsewhere.
            boolean checkable = !entry.isHeader() && mSelectionMode == SELECTION_MODE_MULTIPLE;
            if (checkable)
                view.setCheckMarkDrawable(ThemeHelper.getResourceId(view.getContext(), android.R.attr.listChoiceIndicatorMultiple));
            else
                view.setCheckMarkDrawable(null);

            boolean hasIcons = !entry.isHeader() && mFactory != null;
            // dp to pixels: 40 dp at density 3.0 gives 120 px.
            int size = (int) (ICON_SIZE_DP * view.getResources().getDisplayMetrics().density);
            view.setCompoundDrawables(sized(hasIcons ? mFactory.buildIcon(entry) : null, size), null,
                    sized(hasIcons ? mFactory.buildEndIcon(entry) : null, size), null);
            return view;
        }
    }

    /**
     * Compound drawables are drawn only once their bounds are set; this makes a size-by-size
     * square and passes null through.
     */
    static Drawable sized(Drawable drawable, int size) {
        if (drawable != null)
            drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
