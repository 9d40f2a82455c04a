/*
 * The choices are rebuilt from PlaybackSpeeds.SPEEDS each time the dialog is created. The speed
 * stored in CatalogProvider decides which choice starts checked.
 */
package app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.db.CatalogProvider;

import com.dradavan.app.activity.ActivityMain;

import fragment.PlaybackSpeeds;

import java.text.DecimalFormat;

/**
 * The playback speed list that the player's speed button opens. Choosing a speed stores it, and
 * the player re-applies the stored speed at once.
 */
public class PlaybackSpeedFragment extends DialogFragment {

    public static void show(ActivityMain activity) {
        // The fragment manager shows the dialog under the tag "playback_speed".
        new PlaybackSpeedFragment().show(activity.getSupportFragmentManager(), "playback_speed");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        CatalogProvider catalog = CatalogProvider.getInstance(requireContext());
        float current = catalog.getPlaybackSpeed();
        String[] labels = new String[PlaybackSpeeds.SPEEDS.length];
        // If the stored speed matches no entry, -1 leaves every choice unchecked.
        int checked = -1;
        // "#.##" drops trailing zeros, so 1.0 shows as "1x" and 1.5 as "1.5x". The decimal
        // separator follows the default locale.
        DecimalFormat formatter = new DecimalFormat("#.##");
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatter.format(PlaybackSpeeds.SPEEDS[i]) + "x";
            // Exact float equality works here because the stored value is always written straight
            // from this same array when a choice is made.
            if (PlaybackSpeeds.SPEEDS[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // which is the index of the tapped label, and labels and SPEEDS share indexes.
                    catalog.setPlaybackSpeed(PlaybackSpeeds.SPEEDS[which]);
                    dialog.dismiss();
                })
                .create();
    }
}
