/*
 * RecyclerView adapter that shows TargetAppEntry items, one row_target_app view each. The activity
 * is held through a weak reference so the adapter does not keep it alive; if the activity is gone,
 * binding is skipped. Each view holder keeps a weak reference back to the adapter, gives its row
 * the theme's selectable background, and registers itself for clicks and context menus. Those two
 * handlers do nothing beyond checking that the adapter still exists.
 */
package com.privenex.boostify.main;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.R;
import com.privenex.boostify.model.TargetAppEntry;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that binds the title and icon of each TargetAppEntry into a row_target_app view.
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.RecyclerViewHolder> {

    static class holder
    {


    }

    private Context mContext;
    private List<TargetAppEntry> mData;

    /**
     * Weak, so a list that outlives the screen does not leak the activity; it supplies the row
     * theme and inflater.
     */
    private WeakReference<Activity> mActivityPtr;

    public static String TAG = "TargetAppsAdapter";


    public TargetAppsAdapter(Activity activity) {

        mActivityPtr = new WeakReference<>(activity);

        // Application context, used by view holders that need a context after the activity is
        // gone.
        mContext = activity.getApplicationContext();

        mData = new ArrayList();

    }

    /**
     * Returns null for positions outside the list, e.g. -1 or size(), rather than throwing.
     */
    public TargetAppEntry getItem(int position) {
        if (position >= 0 && position < mData.size())
            return mData.get(position);

        return null;
    }





    @Override
    public void onBindViewHolder(final RecyclerViewHolder viewHolder, int position) {

        // If the activity has been collected, the row is left unbound and a recycled view keeps
        // its previous content.
        Activity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }


        // RecyclerView only asks for positions below getItemCount, so this index is in range.
        TargetAppEntry appEntry = mData.get(position);


        viewHolder.appName.setText(appEntry.getAppTitle());
        viewHolder.appIcon.setImageDrawable(appEntry.getAppIcon());


    }


    /**
     * The caller's list is kept as is, not copied, so later changes to it show up here after a
     * notify. The previous list is dropped, not cleared. With null, the list is empty.
     */
    public void setData(List<TargetAppEntry> data) {
        mData = new ArrayList();
        if (data != null)
        {
            mData = data;
        }
        notifyDataSetChanged();

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mActivityPtr.get());

        View v = inflater.inflate(R.layout.row_target_app, parent, false);

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(v, this);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }




    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        public ImageView appIcon;
        public TextView appName;

        private WeakReference<TargetAppsAdapter> mAdapterPtr;
        private Context mContext;

        static public String TAG =  "RecyclerViewHolder";


        public RecyclerViewHolder(View itemView, TargetAppsAdapter adapter) {
            super(itemView);

            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            // Resolves selectableItemBackground from the activity theme, so rows show the
            // platform's press feedback.
            itemView.setBackgroundResource(ThemeHelper.getResourceId(adapter.mActivityPtr.get(),
                        android.R.attr.selectableItemBackground));

            itemView.setClickable(true);
            // The holder builds the context menu for its row; the fragment's
            // registerForContextMenu makes long-press trigger it.
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(this);

            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);


        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only builds a menu while the adapter is still reachable; no items are added yet.
            TargetAppsAdapter adapter = mAdapterPtr.get();
            if (adapter == null) {
                return;
            }


        }

        @Override
        public void onClick(View v) {
        }

    }
















}
