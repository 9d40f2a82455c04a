/*
 * Lists the contents of one category, found by the id stored in its arguments: rows for its
 * sub-categories plus a view-all row, then its audio items. onViewCreated either reattaches a
 * retained adapter or calls loadItems, which builds the list on an io thread and posts it through
 * CategoryViewModel to the adapter and loading overlay. Sub-category rows open a new instance of
 * this fragment; the view-all row opens one with isViewAll set, which skips the category rows and
 * lists audio items from the whole subtree, two levels deep.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.list.items.ListItem;

import com.dradavan.app.activity.ActivityMain;
import app.db.CatalogProvider;
import app.db.DbQueries;
import app.weldaro.AudioListItem;
import app.weldaro.CategoryItem;
import model.BaseItem;
import model.Category;
import app.ui.binding.CatListBinding;
import app.util.CommonUtils;
import com.dradavan.app.streamer.MediaRxBus;
import com.rustybrick.util.RBLog;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import app.list.adapter.ItemAdapter;

public class CategoryFragment extends BaseFragment {
	private CategoryViewModel viewModel;
	private CatListBinding binding;
	/**
	 * Loaded lazily by loadCategory from the catId argument; stays null if the argument is missing
	 * or no category matches.
	 */
	private Category category;
	/**
	 * Kept on the fragment rather than the view, so it outlives a recreated view and is reattached
	 * in onViewCreated.
	 */
	private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;
	public static class CategoryViewModel extends ViewModel {
		public MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
		public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> items = new MutableLiveData<>();
	}
	@NonNull
	@Override
	public String getPageName() {
		return "FragmentDetail";
	}

	/**
	 * overrideTitle is stored only when non-empty, so getTitle falls back to the category label
	 * for a null or empty string.
	 */
	public static CategoryFragment newInstance(Category category, boolean isViewAll, String overrideTitle) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("catId", category.id);
		bundle.putBoolean("isViewAll", isViewAll);
		if (!TextUtils.isEmpty(overrideTitle)) {
			bundle.putString("overrideTitle", overrideTitle);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CategoryFragment forCategory(Category category) {
		return forCategoryOptions(category, false);
	}

	@Nullable
	@Override
	public CharSequence getTitle(Context context) {
		// Loads the category if no earlier call has, so the label is available whenever the title
		// is read; the result is null if no category is found.
		if (category == null) loadCategory();
		if (getArguments() != null && getArguments().containsKey("overrideTitle")) {
			return getArguments().getString("overrideTitle");
		}
		return category == null ? null : category.getLabel();
	}

	@Nullable
	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState
	) {
		binding = CatListBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (category == null) loadCategory();
		viewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
		viewModel.loading.observe(getViewLifecycleOwner(), b -> binding.loadingOverlay.getRoot().setVisibility(b != null && b ? View.VISIBLE : View.GONE));
		viewModel.items.observe(getViewLifecycleOwner(), list -> {
			if (adapter == null) {
				adapter = new ItemAdapter<>(list);
				binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
				binding.recyclerView.setAdapter(adapter);
			} else {
				adapter.setItems(list);
			}
		});
		// Reattach the retained adapter when the view is recreated, otherwise reload
		if (adapter != null && binding.recyclerView.getAdapter() == null) {
			binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			binding.recyclerView.setAdapter(adapter);
		} else loadItems();
	}

	/**
	 * Does nothing once a category is set; a missing or null catId leaves it null.
	 */
	public void loadCategory() {
		if (category == null) {
			if (getArguments() != null && getArguments().containsKey("catId")) {
				final String id = getArguments().getString("catId");
				if (id != null) {
					category = Category.findById(getContext(), id, CatalogProvider.getInstance(getContext()));
				}
			}
		}
	}
	private void loadItems() {
		Single.fromSupplier(this::buildItems)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						viewModel.loading.setValue(true);
						addDisposable(d);
					}

					@Override
					public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> items) {
						viewModel.items.setValue(items);
						viewModel.loading.setValue(false);
						// The empty state counts every row, so in the default mode a category with
						// sub-categories but no audio items still hides it.
						if (items.size() == 0) binding.emptyStateView.setVisibility(View.VISIBLE);
						else binding.emptyStateView.setVisibility(View.GONE);
					}

					@Override
					public void onError(@NonNull Throwable e) {
						RBLog.logError("FragmentDetail", e);
						// On failure the overlay is hidden, but the empty state is left as it was.
						viewModel.loading.setValue(false);
					}
				});
	}

	/**
	 * Runs on an io thread and needs loadCategory to have found the category, since category.id is
	 * read without a null check.
	 */
	private ArrayList<ListItem<? extends BaseViewHolder>> buildItems() throws Throwable{
		if (category == null) {
			loadCategory();
		}
		final Context context = getContext();
		final ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
		final boolean isViewAll = getArguments() != null && getArguments().getBoolean("isViewAll", false);
		// Ids of this category and its sub-categories, two levels deep
		final ArrayList<String> catIds = new ArrayList<>();
		// For category A with a leaf child B and a child C holding D and E, catIds becomes [A, B,
		// C, D, E]; deeper levels are not collected.
		catIds.add(category.id);
		if (category.children != null && category.children.size() > 0) {
			for (Category cat : category.children) {
				catIds.add(cat.id);
				if (cat.children != null && cat.children.size() > 0) {
					for (Category child : cat.children) {
						catIds.add(child.id);
					}
				}
				if (!isViewAll) {
					Integer count = null;
					// Only leaf children get a count; a child with its own sub-categories, C in
					// the example above, shows a null count.
					if (cat.children == null || cat.children.size() == 0) {
						count = CommonUtils.sizeOf(DbQueries.getByCategory(context, cat.id));
					}
					items.add(new CategoryItem(cat, count,
							new CategoryItem.CategoryListener() {
								@Override
								public void onCategoryClicked(Category category) {
									navigateTo(forCategory(category));
								}
							}));
				}
			}
			if (!isViewAll) {
				// The view-all row counts items across all of catIds, five ids in the example, and
				// is added only when the category has children.
				int count = CommonUtils.sizeOf(DbQueries.getByCategories(context, catIds));
				items.add(new CategoryItem(category, count, true, new CategoryItem.CategoryListener() {
					@Override
					public void onCategoryClicked(Category category) {
						navigateTo(forCategoryOptions(category, true));
					}
				}));
			}
		}
		ArrayList<BaseItem> baseItems;
		// View-all mode lists items from the whole collected subtree; otherwise it shows only
		// items filed directly under this category, after its category rows.
		if (isViewAll) {
			baseItems = DbQueries.getByCategories(context, catIds);
		} else {
			baseItems = DbQueries.getByCategory(context, category.id);
		}
		if (baseItems != null) {
			// Each listener keeps the full item list and its own position, so playback and the
			// detail page can step through the same sequence.
			final ArrayList<BaseItem> sourceItems = baseItems;
			for (int i = 0; i < baseItems.size(); i++) {
				final int position = i;
				items.add(new AudioListItem(baseItems.get(i), true, new AudioListItem.AudioListener() {
					// Marked complete only when the host is ActivityMain.
					@Override public void onPrimary (final BaseItem item){
						FragmentActivity activity = getActivity();
						if(activity instanceof ActivityMain){
							((ActivityMain) activity).toggleCompleted(item);
						}
					}
					@Override public void onSecondary(BaseItem item) {
						// Queues every item in this list starting at the tapped one, then opens
						// the player when the host is ActivityMain.
						MediaRxBus.playQueue(getContext(), sourceItems, position, true, null);
						FragmentActivity activity = getActivity();
						if(activity instanceof ActivityMain){
							((ActivityMain) activity).expandPlayer();
						}
					}
					@Override
					public void onTertiary(BaseItem item) {
						// Opens the detail page for this item, with the whole list passed as
						// related items.
						navigateTo(FragmentDetail.newInstanceWithRelated(sourceItems.get(position), sourceItems, position));
					}
				}));
			}
		}
		return items;
	}

	public static CategoryFragment forCategoryOptions(final Category category, final boolean isViewAll) {
		// Passes no overrideTitle, so the title comes from the category label.
		return newInstance(category, isViewAll, null);
	}
}
