/*
 * Holds the settings for one fragment change and carries it out on an activity's container.
 * performTransition chooses a fragment manager, skips the change if the fragment is already shown,
 * lets both fragments intercept the animation, and records the container and back-stack name on
 * the new fragment. It then commits a replace, or passes the work to ManagedFragment. A null
 * fragment removes what the container shows.
 */
package app;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.app.managed.ManagedRBFragmentRecord;
import com.rustybrick.util.RBLog;

public class TransitionOptions {

	/**
	 * Defaults are a forward transition that is added to the back stack.
	 */
	private boolean addToBackStack = true;
	private FragmentManager fragmentManager;
	public enum Transition {
		FORWARD, BACK, HORIZONTAL, NONE
	}
	private ManagedRBFragmentRecord managedRecord;
	private Transition transition = Transition.FORWARD;

	/**
	 * The previous fragment is asked first; if either fragment returns true, the default animation
	 * is not set.
	 */
	private void applyTransition(@NonNull BaseActivity activity, @NonNull FragmentTransaction transaction, @Nullable Fragment prev, @Nullable Fragment next) {
		if (prev instanceof BaseFragment)
			if (((BaseFragment) prev).interceptTransition(activity, this, transaction, prev , next))
				return;
		if (next instanceof BaseFragment)
			if (((BaseFragment) next).interceptTransition(activity, this, transaction, prev , next))
				return;
		switch (transition) {
			case FORWARD:
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				break;
			case BACK:
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				break;
			case HORIZONTAL:
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				break;
			case NONE:
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				break;
		}
	}

	/**
	 * The back-stack name comes from the destination, so a change with no previous BaseFragment
	 * has no name and is not added to the stack. When the back stack is off, the whole stack is
	 * popped before the replace.
	 */
	private void commitFragment(int containerId, BaseFragment prevFragment, Fragment destFragment, FragmentTransaction transaction, FragmentManager fragmentManager) {
		if (isAddToBackStack()) {
			String backStackname = null;
			if (destFragment instanceof BaseFragment)
				backStackname = ((BaseFragment) destFragment).getBackStackName();
			if (backStackname != null)
				transaction.addToBackStack(backStackname);
		} else
			if (fragmentManager.getBackStackEntryCount() > 0)
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		transaction.replace(containerId, destFragment);

		try {
			// Committing while allowing state loss lets a change made after state is saved go
			// through; other errors are logged, not thrown.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			RBLog.logError("RBFragmentTransitionOptions", e);
		}
	}

	void performTransition(BaseActivity activity, @IdRes int containerId, Fragment fragment) {
		// The manager set on these options wins; otherwise the activity's support manager is used.
		FragmentManager fragmentManager = this.getFragmentManager() != null ? getFragmentManager() : activity.getSupportFragmentManager();
		if (fragment != null) {

			Fragment currentFragment = fragmentManager.findFragmentById(containerId);
			BaseFragment prevFragment = currentFragment instanceof BaseFragment ? (BaseFragment) currentFragment : null;

			// Showing the fragment that is already current is a no-op, so no second transaction is
			// made.
			if (prevFragment != null && prevFragment.equals(fragment)) {
				RBLog.log("Trying to go to already active fragment");
				return;
			}

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			this.applyTransition(activity, transaction, prevFragment, fragment);

			if (fragment instanceof BaseFragment) {
				BaseFragment destFragment = (BaseFragment) fragment;
				destFragment.setContainerId(containerId);
				// For example, pushing B over A with the back stack on names B's entry after A's
				// page name, and then A gets onTransitionTo(B, true).
				if (prevFragment != null) {
					if (isAddToBackStack())
						destFragment.setBackStackName(prevFragment.getPageName());
					prevFragment.onTransitionTo(destFragment, isAddToBackStack());
				}
			}

			if (fragment instanceof ManagedFragment)
				ManagedFragment.commitManagedTransition(this, containerId, prevFragment, (ManagedFragment) fragment, transaction, fragmentManager);
			else
				commitFragment(containerId, prevFragment, fragment, transaction, fragmentManager);

		} else {
			Fragment currentFragment = fragmentManager.findFragmentById(containerId);
			if (currentFragment != null) {

				// A fragment that is detached or already being removed is left alone, so it is not
				// removed twice.
				if (currentFragment.isAdded() && !currentFragment.isRemoving()) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					applyTransition(activity, transaction, currentFragment, null);
					transaction.remove(currentFragment);
					transaction.commitAllowingStateLoss();
				}
			}
		}

	}

	public ManagedRBFragmentRecord getRecord() {
		return managedRecord;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public Transition getTransition() {
		return transition;
	}

	public boolean isAddToBackStack() {
		return addToBackStack;
	}

	public TransitionOptions setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		return this;
	}

	public TransitionOptions setTransition(Transition transition) {
		this.transition = transition;
		return this;
	}

	public TransitionOptions setAddToBackStack(boolean addToBackStack) {
		this.addToBackStack = addToBackStack;
		return this;
	}
}
