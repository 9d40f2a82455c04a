/*
 * An overlay with a progress spinner, an error message and a retry button, switched between
 * loading, error and hidden states. It starts in the loading state. showErrorState picks an
 * offline message when the network check fails and a general one otherwise, and the retry button
 * is passed on to the OnRetryListener.
 */
package com.dradavan.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.util.CommonUtils;

public class LoadingWidget extends LinearLayout implements View.OnClickListener {

    private final CircularProgressIndicator progressIndicator;
    private final TextView errorText;
    private final MaterialButton retryButton;
    private OnRetryListener retryListener;

    public LoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_loading, this, true);
        // Hidden first, but the showLoading call at the end of the constructor makes it visible
        // with the spinner.
        this.setVisibility(View.GONE);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        progressIndicator = findViewById(R.id.loadingSpinner);
        errorText = findViewById(R.id.errorText);
        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);
        showLoading();
    }

    public void showErrorState() {
        // A null context falls through to the general error message.
        if (getContext() != null && !CommonUtils.isNetworkAvailable(getContext())) {
            showErrorMessage(R.string.internet_connection_offline);
        } else {
            showErrorMessage(R.string.error_default);
        }
    }

    /**
     * Shows the widget with the text and the retry button and hides the spinner; showLoading
     * reverses this.
     */
    public void showErrorMessage(@StringRes int stringRes) {
        this.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(stringRes);
        retryButton.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        this.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Retry clicks are ignored until a listener is set.
        if (v.getId() == R.id.retryButton) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
