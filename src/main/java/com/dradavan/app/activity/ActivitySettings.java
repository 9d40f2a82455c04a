/*
 * Settings screen: inflates a layout with a toolbar, puts a preference fragment built from the
 * preferences XML into its container, and closes when the toolbar's navigation button is tapped.
 */
package com.dradavan.app.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import app.BaseActivity;
import app.ui.binding.ActivitySettingsBinding;

import com.android.cts.lakewooddafyomi.R;

public class ActivitySettings extends BaseActivity {

    private ActivitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        // replace drops whatever fragment the container already holds, so only one settings
        // fragment stays attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerView, new SettingsFragment()).commit();
        binding.toolbar.setTitle(R.string.settings);

        // Navigation finishes this activity instead of moving to a parent screen.
        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
    }

    private void onNavigateUp(View v) {
        finish();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "ActivitySettings";
    }

    /**
     * Public and static so the fragment manager can recreate it by class after the activity is
     * recreated.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
