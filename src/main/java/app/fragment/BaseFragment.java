package app.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: the title and flags the host activity reads for its toolbar and
 * navigation, Back handling, and forward navigation.
 */
public abstract class BaseFragment extends app.BaseFragment {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	public CharSequence getTitle(Context context) {
		return null;
	}

	@Nullable
	@Override
	public CharSequence getHeaderTitle(Context context) {
		return getTitle(context);
	}

	/** Top-level screens (the tabs' first screens) show no up arrow. */
	public boolean isTopLevel() {
		return false;
	}

	public boolean isCollapsible() {
		return true;
	}

	/** Whether the bottom navigation shows with this screen. */
	public boolean isNavigable() {
		return true;
	}

	/** True for a screen that shows its own search bar in place of the app's toolbar. */
	public boolean isSearchVisible() {
		return false;
	}

	/** Returns true when the screen consumed Back. */
	public boolean onBackPressed() {
		return false;
	}

	public void navigateTo(Fragment fragment) {
		navigateForward(fragment);
	}

	public void showFragment(Fragment fragment) {
		navigateForward(fragment);
	}
}
