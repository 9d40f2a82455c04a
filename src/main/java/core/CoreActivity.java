package core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: Back asks the hooks first, so a screen in the middle of a
 * transition holds Back, and a screen with its own back stack pops that stack before the
 * activity handles Back.
 */
public abstract class CoreActivity extends AppCompatActivity {

	protected boolean isTransitionBlocked() {
		return false;
	}

	protected boolean isBackStackEnabled() {
		return false;
	}

	/** Pops the back stack of the screen shown; false when there was nothing to pop. */
	protected boolean popBackStack() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (isTransitionBlocked())
			return;
		if (isBackStackEnabled() && popBackStack())
			return;
		super.onBackPressed();
	}
}
