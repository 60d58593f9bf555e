/*
 * Fills the about screen's three text views: the title from ProHelper, the version from
 * BuildConfig.VERSION_NAME formatted into uiAbout_version, and the contact from App.VENDOR_EMAIL.
 */
package com.privenex.boostify.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privenex.boostify.App;
import com.privenex.boostify.BuildConfig;
import com.privenex.boostify.R;
import com.privenex.boostify.pro.ProHelper;

/**
 * The app's title, version and the vendor's address.
 */
public class AboutFragment extends Fragment {
    public static String TAG = "AboutFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every text is set while the view is created, so the fragment keeps no state and nothing
        // changes afterwards.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.about_title)).setText(ProHelper.getAppTitle(getActivity()));
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.uiAbout_version, BuildConfig.VERSION_NAME));
        ((TextView) view.findViewById(R.id.about_contact)).setText(App.VENDOR_EMAIL);
        return view;
    }
}
