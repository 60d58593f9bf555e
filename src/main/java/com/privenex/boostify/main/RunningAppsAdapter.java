/*
 * Binds running-app package names to rows with an icon, label and check box, and keeps track of
 * which packages are selected. mData holds the order shown and mSelected holds the chosen
 * packages. setData, setAllSelected and row taps change the selection, and getSelectedApps reads
 * it back in list order for the caller that closes apps. setHideActions hides the check boxes and
 * removes the row click so the list only shows the apps; the selection set itself is kept.
 */
package com.privenex.boostify.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.R;
import com.privenex.taflib.helpers.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of running apps: icon, label and a check box. A tap on a row selects or clears it. With
 * the actions hidden the rows only show the apps.
 */
public class RunningAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.ViewHolder> {
    public static String TAG = "RunningAppsAdapter";

    private WeakReference<Activity> mActivityPtr;
    private Context mContext;
    private List<String> mData = new ArrayList<>();
    /**
     * Selection is kept by package name, not by position, so it survives a reordered list from
     * setData.
     */
    private Set<String> mSelected = new HashSet<>();
    private boolean mHideActions;

    public RunningAppsAdapter(Activity activity) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
    }

    public void setHideActions(boolean hide) {
        mHideActions = hide;
        notifyDataSetChanged();
    }

    /**
     * Apps that are no longer listed lose their selection.
     */
    public void setData(List<String> packages) {
        mData = new ArrayList<>(packages);
        // For example, selected {a, b} with the new list [b, c] keeps {b}, and c starts
        // unselected.
        mSelected.retainAll(mData);
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        // Clearing first means false empties the set and true selects exactly the current rows.
        mSelected.clear();
        if (selected)
            mSelected.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * The selected packages in list order.
     */
    public List<String> getSelectedApps() {
        List<String> selected = new ArrayList<>();
        // Walking mData rather than the set gives list order, since a HashSet keeps no order.
        for (String pkg : mData) {
            if (mSelected.contains(pkg))
                selected.add(pkg);
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivityPtr.get()).inflate(R.layout.row_running_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String pkg = mData.get(position);
        String label = PackageHelper.getAppLabel(mContext, pkg);
        holder.appName.setText(label.isEmpty() ? pkg : label);
        holder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, pkg));
        holder.check.setVisibility(mHideActions ? View.GONE : View.VISIBLE);
        // Set on every bind because holders are recycled and may still show another package's
        // state.
        holder.check.setChecked(mSelected.contains(pkg));
        // With actions hidden, the listener is cleared so a recycled row from the editable mode
        // stops toggling.
        holder.itemView.setOnClickListener(mHideActions ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when pkg was not selected, so one tap toggles the row. Only
                // this holder's box is updated; the adapter is not notified.
                if (!mSelected.remove(pkg))
                    mSelected.add(pkg);
                holder.check.setChecked(mSelected.contains(pkg));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            check = itemView.findViewById(R.id.check);
        }
    }
}
