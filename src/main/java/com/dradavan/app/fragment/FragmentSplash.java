/*
 * Splash screen that shows the catalog's splash text, or a loading message while there is none.
 * Its content is laid out in a row in landscape and in a column otherwise. While resumed, the
 * fragment listens to CatalogProvider's preferences and re-reads the text whenever the "sText" key
 * changes; onPause stops the listening.
 */
package com.dradavan.app.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BaseFragment;
import app.ui.binding.FragmentSplashBinding;
import app.db.CatalogProvider;

import com.android.cts.lakewooddafyomi.R;

public class FragmentSplash extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private FragmentSplashBinding binding;
    private CatalogProvider provider;

    private void updateSplashText() {
        // The provider is first set in onResume, so calls made before then change nothing.
        final CatalogProvider provider = this.provider;
        if (provider != null) {
            String sText = provider.getSplashText();
            if (sText != null) {
                binding.sponsorMessage.setText(sText);
            } else {
                binding.sponsorMessage.setText(R.string.loading);
            }
        }
    }


    private void updateOrientation(Configuration config) {
        if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            binding.linearLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * This runs only when the host activity handles configuration changes itself; otherwise the
     * view is recreated and onViewCreated applies the current orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSplashBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        final CatalogProvider provider = this.provider;
        if (provider != null) {
            provider.unregisterPreferenceListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider is fetched again on every resume, and the listener that onPause removed is
        // registered again.
        final CatalogProvider provider = CatalogProvider.getInstance(getContext());

        this.provider = provider;
        provider.registerPreferenceListener(this);
        updateSplashText();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The constant-first comparison keeps a null key from throwing; other keys are ignored.
        if ("sText".equals(key)) {
            updateSplashText();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateOrientation(getResources().getConfiguration());

    }

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentSplash";
    }
}
