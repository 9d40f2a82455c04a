/*
 * Lists the children of one catalog entry, or the top level of one entry type, read through
 * DbQueries. Parent entries become category rows that open another instance of this fragment one
 * level down, and leaf entries become audio rows that toggle completion, play, or open a detail
 * page. forItem and forType put the item as JSON and its type in the arguments, and
 * restoreArguments reads them back when the fields are empty. loadData runs loadItems on an IO
 * thread and posts the rows into MasechtaListViewModel, whose LiveData drive the loading overlay,
 * the empty state and the RecyclerView adapter. Under a DafItem the rows follow page slots, with
 * placeholders for pages that have no entry.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.DbQueries;

import app.ui.binding.CatListBinding;

import app.pribemex.PribeMex;

import app.weldaro.AudioListItem;
import app.weldaro.CategoryItem;
import app.weldaro.EmptyDafItem;

import app.list.items.ListItem;

import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;

import model.BaseItem;
import model.Category;
import model.DafItem;
import model.OtherItem;

import app.json.GsonProvider;

import app.util.CollectionUtils;

import app.list.adapter.ItemAdapter;

public class MasechtaListFragment extends BaseFragment {

    private CatListBinding binding;
    private MasechtaListViewModel viewModel;

    /**
     * Null until forItem or forType sets it, or restoreArguments reads it back from the arguments.
     */
    private String itemType;
    /**
     * Stays null for lists made by forType, which then load the type's top level.
     */
    private BaseItem item;
    /**
     * Kept on the fragment across view recreation; whether it exists decides in onViewCreated
     * between reattaching and loading.
     */
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentMasechtaList";
    }

    /**
     * Runs on the IO scheduler via loadData and turns the database children into list rows, by
     * page slot for a DafItem parent and in database order otherwise.
     */
    private ArrayList<ListItem<? extends BaseViewHolder>> loadItems() throws Throwable {

        Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        // After the system recreates the fragment only its arguments remain, so the fields are
        // refilled here before the query needs them.
        if ( item == null || itemType == null ) restoreArguments();
        // A null parent id asks for the top level of itemType.
        ArrayList<BaseItem> list = DbQueries.getChildren( context, itemType, item == null ? null : item.getId() );
        if ( item != null && item instanceof DafItem ) {
            // One slot per page after the first; for example a page count of 5 gives 4 slots, 0 to
            // 3, which look for seq 2 to 5.
            int pageCount = PribeMex.getPageCount( ( ( DafItem ) item ).prefix ) - 1;
            for ( int i = 0; i < pageCount; i++ ) {
                BaseItem base;
                // A copy of i is needed because the lambda below can only capture effectively
                // final locals.
                int page = i;
                // Each slot scans the whole child list, and the first child whose seq matches
                // wins; a negative index means no child has that page.
                int found = CollectionUtils.indexOf( list, ( item ) -> matchesPageNumber( page, item ) );
                if ( found >= 0 ) {
                    base = list.get( found );
                } else {
                    base = null;
                }
                if ( base != null ) {
                    // A parent child becomes a category row carrying its id and title, marked
                    // loaded, that opens the next level down.
                    if ( base.isParentItem() ) {
                        Category category = new Category();
                        category.id = base.getId();
                        category.setLabel( base.getDisplayTitle() );
                        category.loaded = true;
                        items.add( new CategoryItem( category, null, new CategoryItem.CategoryListener() {
                            @Override
                            public void onCategoryClicked( Category c ) {
                                navigateTo( MasechtaListFragment.forItem( base ) );
                            }
                        } ) );
                    } else {
                        items.add( new AudioListItem( base, true, new AudioListItem.AudioListener() {
                            @Override
                            public void onPrimary( BaseItem item ) {
                                FragmentActivity activity = getActivity();
                                // Completion toggles only when the host is ActivityMain; any other
                                // host ignores the tap.
                                if ( activity instanceof ActivityMain ) ( ( ActivityMain ) activity ).toggleCompleted( item );
                            }

                            @Override
                            public void onSecondary( BaseItem item ) {
                                FragmentActivity activity = getActivity();
                                // In the page layout play starts with this single entry rather
                                // than a queue of the list.
                                if ( activity instanceof ActivityMain ) ( ( ActivityMain ) activity ).playItemNow( item );
                            }

                            @Override
                            public void onTertiary( BaseItem item ) {
                                // Opens the detail page for this entry alone, without the sibling
                                // list.
                                navigateTo( FragmentDetail.newInstanceOf( base ) );
                            }
                        } ) );
                    }
                } else {
                    // Placeholder label is the display name plus the page number; slot 0 reads as
                    // page 2.
                    items.add( new EmptyDafItem( PribeMex.getDisplayName( ( ( DafItem ) item ).prefix ) + " " + ( i + 2 ) ) );
                }
            }
        } else {
            // Without a DafItem parent, each child gets one row in the order the query returned.
            for ( int i = 0; i < list.size(); i++ ) {
                if ( list.get( i ).isParentItem() ) {
                    Category category = new Category();
                    category.id = list.get( i ).getId();
                    category.setLabel( list.get( i ).getDisplayTitle() );
                    category.loaded = true;
                    // Captured so each listener refers back to its own row's index in list.
                    int position = i;
                    items.add( new CategoryItem( category, null, new CategoryItem.CategoryListener() {
                        @Override
                        public void onCategoryClicked( Category c ) {
                            navigateTo( MasechtaListFragment.forItem( list.get( position ) ) );
                        }
                    } ) );
                } else {
                    int position = i;
                    items.add( new AudioListItem( list.get( i ), true, new AudioListItem.AudioListener() {
                        @Override
                        public void onPrimary( BaseItem item ) {
                            FragmentActivity activity = getActivity();
                            if ( activity instanceof ActivityMain ) ( ( ActivityMain ) activity ).toggleCompleted( item );
                        }

                        @Override
                        public void onSecondary( BaseItem item ) {
                            // Plays the whole child list as a queue starting at this row, then
                            // expands the player when hosted by ActivityMain.
                            MediaRxBus.playQueue( getContext(), list, position, true, null );
                            FragmentActivity activity = getActivity();
                            if ( activity instanceof ActivityMain ) ( ( ActivityMain ) activity ).expandPlayer();
                        }

                        @Override
                        public void onTertiary( BaseItem item ) {
                            // Passes the list and index so the detail page receives the
                            // neighbouring entries too.
                            navigateTo( FragmentDetail.newInstanceWithRelated( list.get( position ), list, position ) );
                        }
                    } ) );
                }
            }
        }
        return items;
    }

    /**
     * Stores the item both in the arguments, which survive recreation, and in the fields, so the
     * first load skips parsing the JSON; item must be non-null because its type is read here.
     */
    public static MasechtaListFragment forItem( BaseItem item ) {
        MasechtaListFragment fragment = new MasechtaListFragment();
        Bundle args = new Bundle();
        args.putString( "mItem", GsonProvider.getGson().toJson( item ) );
        String itemType = item.getType();
        args.putString( "mItemType", itemType );
        fragment.item = item;
        fragment.itemType = itemType;
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Only the type is stored, so item stays null: the list shows the type's top level and
     * getTitle returns null.
     */
    public static MasechtaListFragment forType( String itemType ) {
        MasechtaListFragment fragment = new MasechtaListFragment();
        Bundle args = new Bundle();
        args.putString( "mItemType", itemType );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Same load pattern as the About screen, plus toggling the empty-state view from the size of
     * the result.
     */
    private void loadData() {
        Single.fromSupplier( this::loadItems )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSuccess( @NonNull ArrayList<ListItem<? extends BaseViewHolder>> items ) {
                        viewModel.items.setValue( items );
                        viewModel.loading.setValue( false );
                        // An empty result shows the empty-state view; any rows hide it again.
                        if ( items.size() == 0 ) {
                            binding.emptyStateView.setVisibility( View.VISIBLE );
                        } else {
                            binding.emptyStateView.setVisibility( View.GONE );
                        }
                    }

                    @Override
                    public void onError( @NonNull Throwable e ) {
                        RBLog.logError( getPageName(), e );
                        viewModel.loading.setValue( false );
                    }

                    @Override
                    public void onSubscribe( @NonNull Disposable d ) {
                        viewModel.loading.setValue( true );
                        addDisposable( d );
                    }
                } );
    }

    /**
     * Fills only fields that are still null, so values set directly by forItem are never
     * overwritten by the parsed copies.
     */
    public void restoreArguments() {
        if ( item == null && getArguments() != null && getArguments().containsKey( "mItem" ) ) {
            String json = getArguments().getString( "mItem" );
            // forItem stores the item's type beside it, which tells the class to read.
            item = GsonProvider.getGson().fromJson( json, "daf".equals( getArguments().getString( "mItemType" ) ) ? DafItem.class : OtherItem.class );
        }
        // Type is read independently of the item, which covers fragments built by forType that
        // carry no "mItem" key.
        if ( itemType == null && getArguments() != null && getArguments().containsKey( "mItemType" ) ) {
            itemType = getArguments().getString( "mItemType" );
        }
    }

    @Nullable
    @Override
    public CharSequence getTitle( Context context ) {
        // The title can be asked for before any load, so the item is restored here on demand.
        if ( item == null ) restoreArguments();
        return item == null ? null : item.getDisplayTitle();
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        binding = CatListBinding.inflate( inflater, container, false );
        return binding.getRoot();
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        viewModel = new ViewModelProvider( this ).get( MasechtaListViewModel.class );
        viewModel.loading.observe( getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged( Boolean loading ) {
                binding.loadingOverlay.getRoot().setVisibility( loading != null && loading ? View.VISIBLE : View.GONE );
            }
        } );
        viewModel.items.observe( getViewLifecycleOwner(), new Observer<ArrayList<ListItem<? extends BaseViewHolder>>>() {
            @Override
            public void onChanged( ArrayList<ListItem<? extends BaseViewHolder>> items ) {
                if ( adapter == null ) {
                    adapter = new ItemAdapter<>( items );
                    binding.recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
                    binding.recyclerView.setAdapter( adapter );
                } else {
                    adapter.updateItems( items );
                }
            }
        } );
        // Returning with a kept adapter reattaches it and skips loadData, so the earlier rows show
        // without a new query; only a view built with no adapter yet triggers a load.
        if ( adapter != null && binding.recyclerView.getAdapter() == null ) {
            binding.recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
            binding.recyclerView.setAdapter( adapter );
        } else {
            loadData();
        }
    }

    // Page numbering starts at 2, so slot index i stands for page i + 2.
    private static boolean matchesPageNumber( int page, BaseItem item ) {
        // A child that is not a DafItem or has a null seq never matches; the null check comes
        // first because the comparison unboxes seq.
        return item instanceof DafItem && ( ( DafItem ) item ).seq != null && ( ( DafItem ) item ).seq == page + 2;
    }

    /**
     * Scoped to the fragment; loading starts true so the overlay shows until loadData's first
     * result arrives.
     */
    public static class MasechtaListViewModel extends ViewModel {
        public MutableLiveData<Boolean> loading = new MutableLiveData<>( true );
        public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> items = new MutableLiveData<>();
    }

}
