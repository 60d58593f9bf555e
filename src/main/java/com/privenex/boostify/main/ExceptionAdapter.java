/*
 * Binds a list of package names to whitelist rows in a RecyclerView. setData replaces the list
 * with a copy and redraws every row. Each bound row looks up its label and icon through
 * PackageHelper, and shows the package name when the label is empty. The remove button deletes the
 * package from ExceptionAppDB and posts an ExceptionListChangedEvent on the default EventBus. The
 * adapter does not drop the row from mData itself, so the row stays until setData is called with
 * the new list.
 */
package com.privenex.boostify.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.boostify.R;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.events.ExceptionListChangedEvent;
import com.privenex.taflib.helpers.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Rows of the whitelist: icon, label and a remove button that takes the app off the list.
 */
public class ExceptionAdapter extends RecyclerView.Adapter<ExceptionAdapter.ViewHolder> {
    public static String TAG = "ExceptionAdapter";

    /**
     * Held weakly so the adapter does not keep the activity alive; it is used only as the
     * inflater's context in onCreateViewHolder.
     */
    private WeakReference<Activity> mActivityPtr;
    /**
     * The application context is used for the label and icon lookups, so binding does not depend
     * on the activity still being there.
     */
    private Context mContext;
    private List<String> mData = new ArrayList<>();

    public ExceptionAdapter(Activity activity) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
    }

    public void setData(List<String> packages) {
        // Copied, so later changes to the caller's list do not change the rows without a notify.
        mData = new ArrayList<>(packages);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivityPtr.get()).inflate(R.layout.row_exception_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // pkg is final so the click listener below captures this binding's package; a recycled
        // holder gets a new listener on its next bind.
        final String pkg = mData.get(position);
        String label = PackageHelper.getAppLabel(mContext, pkg);
        holder.appName.setText(label.isEmpty() ? pkg : label);
        holder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, pkg));
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reloads on the event.
                ExceptionAppDB.delete(pkg);
                EventBus.getDefault().post(new ExceptionListChangedEvent(pkg));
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
        View remove;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
