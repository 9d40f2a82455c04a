/*
 * Shows a search box and a list of matching items, re-running a database search on every edit of
 * the text. Each edit stores the text in a fragment-scoped view model, and its observer calls
 * search. search cancels any earlier run, builds result rows on an I/O thread and puts them into
 * the list on the main thread. Row actions go to the hosting ActivityMain, which either toggles
 * completion or receives a SearchSelection built from the same result list. A query passed through
 * newInstance is filled in and searched at once; without one the keyboard is raised instead.
 */
package app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.list.adapter.ItemAdapter;
import app.ui.binding.FragmentSearchBinding;
import app.db.DbQueries;
import io.reactivex.rxjava3.disposables.Disposable;
import app.list.items.ListItem;
import app.list.holders.BaseViewHolder;
import app.weldaro.AudioListItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import model.BaseItem;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.util.CollectionUtils;
import app.util.CommonUtils;
import app.util.UiUtils;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;

/**
 * Fragment for search.
 */
public class SearchFragment extends BaseFragment {
	@Override
    public @NonNull String getPageName() {
        return "FragmentSearch";
    }

    /**
     * Holds the current query text; it is obtained through ViewModelProvider(this), so it is
     * scoped to this fragment rather than to its view.
     */
    public static class SearchViewModel extends ViewModel {
        MutableLiveData<String> query = new MutableLiveData<>();
    }

    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;
    /**
     * The subscription of the search in flight, kept so that the next search can dispose it before
     * starting.
     */
    private Disposable searchDisposable;
	private FragmentSearchBinding binding;
	private SearchViewModel viewModel;

	@Override
	public boolean isSearchVisible() {
		return true;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(getLayoutInflater(), container, false);
		return binding.getRoot();
	}

	/**
	 * Handed to the activity when a result's secondary or tertiary action fires. results is the
	 * whole list from the same query, and position is the position of item in it, matched by
	 * key.
	 */
	public static class SearchSelection {
        public ArrayList<BaseItem> results;
		public boolean selected;
		public BaseItem item;
		public int position;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

		binding.toolbar.setTitle(R.string.search);
		binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);

		// Only afterTextChanged acts, and it forwards the whole text, so every edit produces a new
		// query, including clearing the box.
		binding.searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				viewModel.query.setValue(s.toString());
			}
		});

		// Observed with the view lifecycle owner, so query changes stop triggering searches once
		// the view is destroyed, even if the fragment lives on.
		viewModel.query.observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String query) {
				search(query);
			}
		});

		// The key is present only when newInstance got a non-empty query, so a null or empty query
		// takes the keyboard branch.
		if (getArguments() != null && getArguments().containsKey("initialQuery")) {
			binding.searchEditText.setText(getArguments().getCharSequence("initialQuery"));
			viewModel.query.setValue(getArguments().getCharSequence("initialQuery").toString());
		} else {
			UiUtils.focusAndShowKeyboard(getContext(), binding.searchEditText, true);
		}
	}

	/**
	 * Runs on the I/O scheduler. Every listener closes over the same items list, so a selection
	 * carries the full result set of the query that produced its row.
	 */
	private ArrayList<ListItem<? extends BaseViewHolder>> buildResults(String query) throws Throwable {
		final ArrayList<ListItem<? extends BaseViewHolder>> rv = new ArrayList<>();
		final ArrayList<BaseItem> items = DbQueries.search(getContext(), query);
		for (final BaseItem item : items) {
			rv.add(new AudioListItem(item, false, new AudioListItem.AudioListener() {
				@Override
				public void onPrimary(BaseItem item) {
					((ActivityMain) getActivity()).toggleCompleted(item);
				}

				@Override
				public void onSecondary(BaseItem item) {
					final SearchSelection selection = new SearchSelection();
					selection.results = items;
					selection.item = item;
					selection.selected = true;
					// The position is found by key rather than by identity; for example, if the
					// item keyed daf/7 is the fourth result, position is 3.
					selection.position = CollectionUtils.indexOf(items, candidate ->
                            CommonUtils.equalsNullSafe(candidate.getKey(), item.getKey()));
					((ActivityMain) getActivity()).setSearchSelection(selection);
				}

				@Override
				public void onTertiary(BaseItem item) {
					final SearchSelection selection = new SearchSelection();
					selection.results = items;
					selection.item = item;
					// Same as the secondary action except that selected is false.
					selection.selected = false;
					selection.position = CollectionUtils.indexOf(items, candidate ->
                            CommonUtils.equalsNullSafe(candidate.getKey(), item.getKey()));
					((ActivityMain) getActivity()).setSearchSelection(selection);
				}
			}));
		}
		return rv;
	}

	private void search(final String query) {
		// Disposing the previous run keeps an older, slower query from overwriting the list after
		// a newer one has finished.
		if (searchDisposable != null) {
            searchDisposable.dispose();
        }

		Single.fromSupplier(() -> buildResults(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs before the supplier starts, so the spinner replaces the
                        // search icon for the whole run.
                        addDisposable(d);
                        searchDisposable = d;
                        binding.searchIcon.setVisibility(View.GONE);
                        binding.progressIndicator.show();
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> items) {
                        binding.searchIcon.setVisibility(View.VISIBLE);
                        binding.progressIndicator.hide();

                        // A new adapter and layout manager are installed on the first result, or
                        // when the RecyclerView has no adapter, as after the view is recreated
                        // while the adapter field survives; otherwise only the items are replaced.
                        if (adapter == null || binding.recyclerView.getAdapter() == null) {
                            adapter = new ItemAdapter<>(items);
                            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            binding.recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(items);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the icon and spinner are restored and the error is logged;
                        // the list keeps its previous results.
                        binding.searchIcon.setVisibility(View.VISIBLE);
                        binding.progressIndicator.hide();
                        RBLog.logError("FragmentSearch", e);
                    }
                });
	}


	/**
	 * The navigation button clears the activity's search selection by handing it null.
	 */
	private void onNavigationClick(View view) {
		((ActivityMain) getActivity()).setSearchSelection(null);
	}

	/**
	 * Leaves the arguments bundle empty for a null or empty query, which makes onViewCreated show
	 * the keyboard instead of searching.
	 */
	public static SearchFragment newInstance(@Nullable final CharSequence initialQuery) {
		final Bundle args = new Bundle();
		if (!TextUtils.isEmpty(initialQuery)) {
			args.putCharSequence("initialQuery", initialQuery);
		}
		final SearchFragment rv = new SearchFragment();
		rv.setArguments(args);
		return rv;
	}
}
