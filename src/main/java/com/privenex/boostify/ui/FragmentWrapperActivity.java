/*
 * Hosts one fragment under a toolbar whose Up arrow finishes the activity. The base context is
 * wrapped with the stored language before anything else, and the stored theme is set before the
 * layout is inflated. createFragment chooses the fragment from the KEY_FRAGMENT extra, and
 * subclasses override it to host their own fragment.
 */
package com.privenex.boostify.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privenex.boostify.R;
import com.privenex.boostify.main.SystemServicessFragment;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;

/**
 * Hosts the fragment that KEY_FRAGMENT names under a toolbar with Up, in the app's language and
 * theme.
 */
public class FragmentWrapperActivity extends AppCompatActivity {
    public static String KEY_FRAGMENT = "keyFragment";
    public static String FRAGMENT_SYSTEM_APPS = "systemApps";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingsHelper.i().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views would not
        // be inflated with it.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, createFragment()).commit();
        }
    }

    protected Fragment createFragment() {
        if (FRAGMENT_SYSTEM_APPS.equals(getIntent().getStringExtra(KEY_FRAGMENT)))
            return new SystemServicessFragment();
        // Any other or missing extra gives an empty Fragment, so the content area stays blank.
        return new Fragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
