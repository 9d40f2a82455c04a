package app;

import androidx.fragment.app.Fragment;

/** A fragment that shows other fragments inside itself. */
public interface FragmentHost {
	Fragment getHostedFragment();
}
