/*
 * Base fragment that remembers its container, keeps disposables for the life of its view, and asks
 * its host BaseActivity to navigate for it. The container id is set by TransitionOptions, saved in
 * onSaveInstanceState and read back in onActivityCreated. Subclasses read their arguments in
 * onReadArguments, can take over transition styling through interceptTransition, and are told of
 * outgoing transitions through onTransitionTo. ArgsBuilder fills and attaches an arguments Bundle.
 */
package app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.rustybrick.util.CrashlyticsHelper;
import com.rustybrick.util.RBLog;

import disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import rx.DisposeUtils;

public abstract class BaseFragment extends Fragment {
	private int containerId;
	private String pageName;
	private boolean pageId;
	private CompositeDisposable disposables;
	private boolean performingTransition;
	private boolean resumed;
	private String tag;

	/**
	 * After the first call, the performingTransition flag stays true until the next
	 * onActivityCreated, so later calls only log and return.
	 */
	private void performTransition(Fragment fragment, TransitionOptions options) {
		if (performingTransition) {
			RBLog.log("Inactive Fragment calling performTransition");
			return;
		}
		if (options == null)
			options = new TransitionOptions();
		performingTransition = true;
		// Uses this fragment's own manager when the options name none.
		if (options.getFragmentManager() == null)
			options.setFragmentManager(this.getFragmentManager());
		BaseActivity activity = this.getHostActivity();
		if (activity != null)
			activity.navigateTo(this.getContainerId(), fragment, options);
	}

	/**
	 * A disposed or missing container is replaced by a new one, so subscriptions added after
	 * onDestroyView are kept for the next view.
	 */
	public Disposable addDisposable(Disposable disposable) {
		if (this.disposables == null || this.disposables.isDisposed())
			this.disposables = new CompositeDisposable();
		this.disposables.add(disposable);
		return disposable;
	}

	/**
	 * When no id has been set, the id of the parent view is returned, but it is not stored; with
	 * no view or parent the result is 0.
	 */
	public int getContainerId() {
		if (containerId == 0) {
			View view = getView();
			if (view != null) {
				ViewParent parentView = view.getParent();
				if (parentView != null && parentView instanceof View) {
					return ((View) parentView).getId();
				}
			}
		}
		return containerId;
	}

	public void navigateForward(Fragment fragment) {
		performTransition(fragment, new TransitionOptions().setFragmentManager(getFragmentManager()).setTransition(TransitionOptions.Transition.FORWARD));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.performingTransition = false;
		// Restores the id that onSaveInstanceState wrote under the same key.
		if (savedInstanceState != null)
			this.setContainerId(savedInstanceState.getInt("ARG_KEY_CONTAINER"));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			onReadArguments(args);
	}

	@Override
	public void onDestroyView() {
		// Subscriptions end with the view, not with the fragment.
		DisposeUtils.dispose(disposables);
		// A screen keeps its list adapter for its next view, so the adapter lets go of this one.
		detachAdapters(getView());
		super.onDestroyView();
	}

	/**
	 * Walks the view tree depth first and clears the adapter of each RecyclerView it finds; views
	 * that are not ViewGroups end the recursion.
	 */
	private static void detachAdapters(View view) {
		if (view instanceof RecyclerView) {
			((RecyclerView) view).setAdapter(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				detachAdapters(((ViewGroup) view).getChildAt(i));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id as getContainerId computes it, so a parent-view id is saved even if the
		// field was 0.
		outState.putInt("ARG_KEY_CONTAINER", getContainerId());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Passes both the abstract page name and the pageName field, which can differ.
		if (CrashlyticsHelper.isEnabled())
			CrashlyticsHelper.logScreen(this.getPageName(), this.pageName, this.pageId, getHeaderTitle(getContext()));
	}

	public Disposable bindDisposable(Disposable disposable) {
		return this.addDisposable(disposable);
	}

	/**
	 * Return true to style the transaction yourself; TransitionOptions then skips its default
	 * animation.
	 */
	public boolean interceptTransition( @NonNull BaseActivity activity, @NonNull TransitionOptions options, @NonNull FragmentTransaction transaction, @Nullable Fragment prev, @Nullable Fragment next ) {
		return false;
	}

	public ArgsBuilder newArgsBuilder() {
		return new ArgsBuilder();
	}

	/**
	 * False when the fragment has no manager as well as when the stack is empty.
	 */
	public boolean hasBackStack() {
		return this.getFragmentManager() != null && this.getFragmentManager().getBackStackEntryCount() > 0;
	}

	protected void onReadArguments(@NonNull Bundle arguments) {
		// override
	}

	public abstract @NonNull String getPageName();

	public @Nullable BaseActivity getHostActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * TransitionOptions sets this to the previous fragment's page name when the new fragment is
	 * pushed onto the back stack.
	 */
	public String getBackStackName() {
		return tag;
	}

	@Nullable
	public CharSequence getSubtitle(Context context) {
		return null;
	}

	@Nullable
	public CharSequence getHeaderTitle(Context context) {
		return null;
	}

	public void navigateTo(Fragment fragment, TransitionOptions options) {
		performTransition(fragment, options);
	}

	public boolean hasResumed() {
		return this.resumed;
	}

	public boolean isTransitionBlocked() {
		return false;
	}

	public void onTransitionTo(BaseFragment dest, boolean isBackStack) {

	}

	public boolean isBackStackEnabled() {
		return false;
	}

	public void setBackStackName(@Nullable String tag) {
		this.tag = tag;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	/**
	 * Collects arguments in a fresh Bundle and attaches them to the enclosing fragment on build.
	 */
	protected class ArgsBuilder {
		private final Bundle args = new Bundle();

		ArgsBuilder() {
		}

		@SuppressWarnings("unchecked")
		public  <T extends BaseFragment> T build() {
			setArguments(args);
			return (T) BaseFragment.this;
		}

		public ArgsBuilder putInt(String name, int value) {
			args.putInt(name, value);
			return this;
		}


	}

}
