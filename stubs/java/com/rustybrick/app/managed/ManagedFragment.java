// Stand-in for the maker's com.rustybrick.app.managed.ManagedFragment (not served by any registry
// here): a Fragment that TransitionOptions commits through commitManagedTransition instead of its
// own commitFragment. Nothing in the app extends it.
package com.rustybrick.app.managed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.BaseFragment;
import app.TransitionOptions;

public abstract class ManagedFragment extends Fragment {

  /**
   * Puts the fragment in the container: a back-stack entry named after the previous page, or, when
   * not adding to the back stack, the whole back stack popped first.
   */
  public static void commitManagedTransition(TransitionOptions options, int containerId, BaseFragment prevFragment,
      ManagedFragment fragment, FragmentTransaction transaction, FragmentManager fragmentManager) {
    if (options.isAddToBackStack())
      transaction.addToBackStack(prevFragment == null ? null : prevFragment.getPageName());
    else if (fragmentManager.getBackStackEntryCount() > 0)
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    transaction.replace(containerId, fragment);
    transaction.commitAllowingStateLoss();
  }
}
