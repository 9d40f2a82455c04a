/*
 * A list preference whose summary shows the label of the selected entry. The summary is set when
 * the preference joins the preference screen and again after every change notification.
 */
package com.dradavan.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

public class SummaryListPreferenceX extends ListPreference {
    public SummaryListPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SummaryListPreferenceX(Context context) {
        super(context);
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        // A value change notifies here, so the summary follows the new selection; with nothing
        // selected, getEntry gives null.
        setSummary(this.getEntry());
    }
    @Override
    protected void onAttachedToHierarchy(@NonNull PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        setSummary(this.getEntry());
    }
}
