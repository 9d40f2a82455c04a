/*
 * Base activity that ties analytics and crash-report keys to its start, owns a disposable
 * container that it clears on destroy, and routes navigation through TransitionOptions. Back-stack
 * and transition-blocking questions go to the BaseFragment found in the container given by
 * getContainerId.
 */
package app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rustybrick.util.CrashlyticsHelper;
import com.rustybrick.util.RBLog;

import core.CoreActivity;

import disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Date;

import rx.DisposeUtils;

import app.util.DateUtils;

public abstract class BaseActivity extends CoreActivity {

	private FirebaseAnalytics analytics;
	private boolean analyticsEnabled;
	private boolean destroyed;
	private String screenName;
	private boolean started;
	private int containerId;
	private CompositeDisposable disposables;

	/**
	 * Transitions are blocked only while a BaseFragment is shown in the container and it says so.
	 */
	@Override
	protected boolean isTransitionBlocked() {
		BaseFragment currentFragment = this.getCurrentFragment();
		return currentFragment != null && currentFragment.isTransitionBlocked();
	}

	/**
	 * With no BaseFragment in the container, the back stack counts as disabled.
	 */
	@Override
	protected boolean isBackStackEnabled() {
		BaseFragment currentFragment = this.getCurrentFragment();
		return currentFragment != null && currentFragment.isBackStackEnabled();
	}

	/**
	 * A new container is made when none exists or the old one has been disposed, so adding after
	 * onDestroy goes into a fresh container.
	 */
	public Disposable addDisposable(Disposable disposable) {
		if (this.disposables == null || this.disposables.isDisposed())
			this.disposables = new CompositeDisposable();
		this.disposables.add(disposable);
		return disposable;
	}

	/**
	 * Returns null when the lookup throws, when nothing is in the container, or when the fragment
	 * there is not a BaseFragment.
	 */
	public BaseFragment findFragment(@IdRes int containerId) {
		Fragment fragment;
		try {
			fragment = this.getSupportFragmentManager().findFragmentById(containerId);
		}
		catch (Exception e) {
			RBLog.logError("RBActivity", e);
			fragment = null;
		}
		if (fragment == null)
			return null;
		if (fragment instanceof BaseFragment)
			return (BaseFragment) fragment;
		return null;
	}

	@NonNull
	public abstract String getScreenName();

	/**
	 * A null options value means a forward transition that is added to the back stack, using the
	 * activity's support fragment manager.
	 */
	public void navigateTo(@IdRes int containerId, @Nullable Fragment fragment, @Nullable TransitionOptions options) {
		if (options == null)
			options = new TransitionOptions();
		options.performTransition(this, containerId, fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.destroyed = false;

		analytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		this.destroyed = true;
		// Subscriptions are disposed before super.onDestroy, so they end while the activity is
		// still in its destroy call.
		DisposeUtils.dispose(this.disposables);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (CrashlyticsHelper.isEnabled()) {
			// The screenName field takes priority; getScreenName is called only when the field is
			// null.
			String screenName = this.screenName;
			CharSequence title = this.getTitle();
			if (screenName == null)
				screenName = this.getScreenName();
			CrashlyticsHelper.setCustomKey("RBActvityName", screenName);
			CrashlyticsHelper.setCustomKey("RBActvityTitle", title == null ? null : title.toString());
			// The start time is formatted with the shared UTC formatter, so the key does not
			// depend on the device time zone.
			CrashlyticsHelper.setCustomKey("RBActvityStartTime", DateUtils.utcDateTime.format(new Date()));

			// Analytics events are logged only when crash reporting is enabled as well.
			if (analyticsEnabled) {
				Bundle analyticsbundle = new Bundle();
				analyticsbundle.putString("Name", screenName);
				analyticsbundle.putString("Title", title == null ? null : title.toString());
				analytics.logEvent("ScreenView", analyticsbundle);
			}
		}
		this.started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.started = false;
	}

	public BaseActivity getSelf() {
		return this;
	}

	public Context asContext() {
		return this;
	}


	/**
	 * Looks in the container given by getContainerId.
	 */
	public BaseFragment getCurrentFragment() {
		return findFragment(this.getContainerId());
	}

	public int getContainerId() {
		return containerId;
	}
}
