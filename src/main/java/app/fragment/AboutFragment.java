/*
 * Builds the About screen as a list of tappable rows: a header, an optional splash message, rows
 * that open settings, other lists, external pages, sharing, a review page, contact and a legal
 * notice, and a last-sync row that starts an update when tapped. reload runs buildItems on an IO
 * thread through RxJava and posts the result on the main thread into AboutViewModel. That view
 * model's loading and items LiveData drive the loading overlay and the RecyclerView adapter set up
 * in onViewCreated. The adapter field lives on the fragment, so a recreated view reattaches the
 * same adapter, and onResume rebuilds the rows each time, which refreshes the last-sync text.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import app.AppInfo;

import app.db.CatalogProvider;

import app.pribemex.ExternalLinks;

import app.weldaro.AboutHeaderItem;
import app.weldaro.AboutItem;

import app.task.AppUpdater;

import app.ui.binding.AboutFragmentBinding;

import app.util.CommonUtils;
import app.util.DateUtils;
import app.util.IntentUtils;

import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivitySettings;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;
import java.util.Date;

import app.list.adapter.ItemAdapter;

public class AboutFragment extends BaseFragment {

    /**
     * Set in onCreateView; the LiveData observers and the update callbacks read it to reach the
     * overlay and the list.
     */
    private AboutFragmentBinding binding;
    /**
     * Created on the first delivery of items and kept on the fragment, so it outlives a destroyed
     * view and is reattached in onViewCreated.
     */
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;
    /**
     * Assigned in onViewCreated; reload's callbacks write to it, so reload must run after
     * onViewCreated, which onResume does.
     */
    private AboutViewModel viewModel;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentAbout";
    }

    @Nullable
    @Override
    public String getTitle( Context context ) {
        return "About";
    }

    /**
     * Appends a relative age for millisAgo, falling back to a long date taken from timestamp once
     * the age passes seven days; singular and plural wording is picked per unit.
     */
    public static void appendTimeAgo( StringBuilder builder, long millisAgo, long timestamp ) {
        // Integer division truncates, so 59999 ms counts as 59 seconds and 999 ms as 0.
        long seconds = millisAgo / 1000;
        // A negative age appends nothing and leaves the builder unchanged; buildItems already
        // filters this case out before calling.
        if ( seconds < 0 ) {
            return;
        }
        // Anything under one whole second reads as "Now".
        if ( seconds == 0 ) {
            builder.append( "Now" );
        } else if ( seconds < 60 ) {
            builder.append( seconds );
            if ( seconds == 1 ) {
                builder.append( " second ago" );
            } else {
                builder.append( " seconds ago" );
            }
        } else if ( seconds < 3600 ) {
            // For example 150 seconds gives 2 minutes, and 3599 seconds still gives 59 minutes.
            long minutes = seconds / 60;
            builder.append( minutes );
            if ( minutes == 1 ) {
                builder.append( " minute ago" );
            } else {
                builder.append( " minutes ago" );
            }
        } else if ( seconds < 86400 ) {
            // For example 7200 seconds gives "2 hours ago"; 86399 seconds gives 23 hours.
            long hours = seconds / 3600;
            builder.append( hours );
            if ( hours == 1 ) {
                builder.append( " hour ago" );
            } else {
                builder.append( " hours ago" );
            }
        } else {
            // For example 691200 seconds is 8 days, which is more than 7 and so shows the
            // formatted date of timestamp, while exactly 7 days still reads "7 days ago".
            long days = seconds / 86400;
            if ( days > 7 ) {
                builder.append( DateUtils.longDate.format( new Date( timestamp ) ) );
            } else {
                builder.append( days );
                if ( days == 1 ) {
                    builder.append( " day ago" );
                } else {
                    builder.append( " days ago" );
                }
            }
        }
    }

    private static void openSettings( Activity activity, AboutItem clicked ) {
        activity.startActivity( new Intent( activity, ActivitySettings.class ) );
    }

    /**
     * Scoped to the fragment, so it keeps the built rows across view recreation; loading starts
     * true so the overlay shows until the first load ends.
     */
    public static class AboutViewModel extends ViewModel {
        public MutableLiveData<Boolean> loading = new MutableLiveData<>( true );
        public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> items = new MutableLiveData<>();
    }

    /**
     * Runs on the IO scheduler via reload and returns the rows in display order; each listener
     * captures the activity found here, so a click acts on that activity.
     */
    private ArrayList<ListItem<? extends BaseViewHolder>> buildItems() throws Throwable {
        Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        Activity activity = getActivity();
        // A detached fragment yields an empty list, which onSuccess still posts, leaving the
        // screen without rows.
        if ( activity == null ) return items;
        items.add( new AboutHeaderItem( "about_header", "Riverbend Study", AppInfo.versionName ) );
        // The splash row is added only when the catalog has non-empty text; null or empty text
        // skips it.
        String splashText = CatalogProvider.getInstance( context ).getSplashText();
        if ( !TextUtils.isEmpty( splashText ) ) {
            items.add( new AboutItem( "splash", splashText, false, true, null ) );
        }
        items.add( new AboutItem( "other_shiurim", "Other Shiurim", true, false, ( item ) -> openOthers( item ) ) );
        items.add( new AboutItem( "settings", getString( R.string.settings ), true, true, ( clicked ) -> openSettings( activity, clicked ) ) );
        items.add( new AboutItem( "subscribe", "Subscribe To Email", true, false, ( item ) -> openSubscribe( activity, item ) ) );
        items.add( new AboutItem( "follow_twitter", "Follow on Twitter", true, false, ( item ) -> openTwitter( activity, item ) ) );
        items.add( new AboutItem( "connect_linked", "Connect on LinkedIn", true, false, ( item ) -> openLinkedIn( activity, item ) ) );
        items.add( new AboutItem( "donate", "Donate", true, false, ( item ) -> openDonate( activity, item ) ) );
        items.add( new AboutItem( "share", "Share", true, true, ( item ) -> shareApp( activity, item ) ) );
        items.add( new AboutItem( "review", "Write a Review", true, false, ( item ) -> openReview( activity, item ) ) );
        items.add( new AboutItem( "contact", "Contact Us", true, false, ( item ) -> openContact( activity, item ) ) );
        items.add( new AboutItem( "legal", "Legal", true, true, ( item ) -> showLegal( activity, item ) ) );
        CatalogProvider catalogProvider = CatalogProvider.getInstance( context );
        // Example: a last sync 90 seconds ago reads "Last Sync: 1 minute ago"; a stored time of 0,
        // or one later than now so timeAgo is negative, reads "Last Sync: Never".
        long now = System.currentTimeMillis();
        long lastSyncTime = catalogProvider.getLastSyncTime();
        long timeAgo = now - lastSyncTime;
        String timeAgoText;
        if ( lastSyncTime > 0 && timeAgo >= 0 ) {
            StringBuilder lastSyncBuilder = new StringBuilder();
            appendTimeAgo( lastSyncBuilder, timeAgo, lastSyncTime );
            timeAgoText = lastSyncBuilder.toString();
        } else {
            timeAgoText = "Never";
        }
        // Tapping this row starts an update; its result rebuilds the list so the new sync time
        // shows.
        items.add( new AboutItem( "last_sync", "Last Sync: " + timeAgoText, true, true, new AboutItem.AboutListener() {
            @Override
            public void onAboutClick( AboutItem clicked ) {
                // Tapping this row runs an update. onStart shows the loading overlay with its
                // progress bar and onResult hides it.
                AppUpdater.updateAsync( context, new AppUpdater.UpdateListener() {
                    @Override
                    public void onResult( boolean success, Throwable throwable ) {
                        // The overlay is hidden first, then reload shows it again in onSubscribe
                        // until the rebuilt rows arrive.
                        binding.loadingOverlay.getRoot().setVisibility( View.GONE );
                        reload();
                        if ( success ) {
                            // Showing a dialog can throw once the context can no longer host a
                            // window; the exception is logged so the callback still reaches the
                            // throwable logging below.
                            try {
                                new AlertDialog.Builder( context )
                                        .setMessage( "Update Complete." )
                                        .setPositiveButton( android.R.string.ok, null )
                                        .show();
                            } catch ( Exception e ) {
                                RBLog.logError( getPageName(), e );
                            }
                        } else {
                            try {
                                // On failure the message depends on connectivity: a generic update
                                // failure when a network is available, otherwise the offline
                                // message.
                                int messageID = CommonUtils.isNetworkAvailable( activity ) ? R.string.unable_to_complete_update : R.string.internet_connection_offline;
                                new AlertDialog.Builder( activity )
                                        .setTitle( R.string.error_default )
                                        .setMessage( messageID )
                                        .setPositiveButton( android.R.string.ok, null )
                                        .show();
                            } catch ( Exception e ) {
                                RBLog.logError( getPageName(), e );
                            }
                        }
                        // Logged after the dialog in either branch, so a failure reported with a
                        // throwable is both shown and recorded.
                        if ( throwable != null ) {
                            RBLog.logError( getPageName(), throwable, true );
                        }
                    }

                    @Override
                    public void onStart( Disposable d ) {
                        binding.loadingOverlay.getRoot().setVisibility( View.VISIBLE );
                    }
                } );
            }
        } ) );
        return items;
    }

    /**
     * Shows a fixed credits notice in a dialog whose OK button only dismisses it.
     */
    private static void showLegal( Activity activity, AboutItem item ) {
        new AlertDialog.Builder( activity )
                .setTitle( "Legal" )
                .setMessage( "Riverbend Study Circle uses several icons from The Noun Project, released under Creative Commons License:\n" +
                        "\u2022 #2248, Book, by Alex Morgan\n" +
                        "\u2022 #70912, Elipses, by Jordan Reyes\n" +
                        "\u2022 #37655, more, by Casey Lin\n" +
                        "\u2022 #114070, Information, by Robin Fischer" )
                .setPositiveButton( android.R.string.ok, null ).show();
    }

    /**
     * Builds the rows off the main thread and delivers them on the main thread; each call starts a
     * fresh build, so the list reflects the data at the time of the latest call.
     */
    private void reload() {
        Single.fromSupplier( this::buildItems )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSuccess( @NonNull ArrayList<ListItem<? extends BaseViewHolder>> items ) {
                        // Setting items before clearing loading lets the adapter update before the
                        // overlay hides.
                        viewModel.items.setValue( items );
                        viewModel.loading.setValue( false );
                    }

                    @Override
                    public void onError( @NonNull Throwable e ) {
                        // On failure the previous rows stay in place and only the overlay is
                        // cleared.
                        RBLog.logError( getPageName(), e );
                        viewModel.loading.setValue( false );
                    }

                    @Override
                    public void onSubscribe( @NonNull Disposable d ) {
                        // Loading is raised before the work starts, and the subscription is handed
                        // to addDisposable on the base fragment.
                        viewModel.loading.setValue( true );
                        addDisposable( d );
                    }
                } );
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        binding = AboutFragmentBinding.inflate( inflater, container, false );
        return binding.getRoot();
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the last-sync age and splash text current when the user
        // returns to this screen.
        reload();
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // ViewModelProvider scoped to this fragment returns the same instance across view
        // recreation and configuration changes.
        viewModel = new ViewModelProvider( this ).get( AboutViewModel.class );
        viewModel.loading.observe( getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged( Boolean loading ) {
                // A null or false value hides the overlay; only true shows it.
                binding.loadingOverlay.getRoot().setVisibility( loading != null && loading ? View.VISIBLE : View.GONE );
            }
        } );
        viewModel.items.observe( getViewLifecycleOwner(), new Observer<ArrayList<ListItem<? extends BaseViewHolder>>>() {
            @Override
            public void onChanged( ArrayList<ListItem<? extends BaseViewHolder>> items ) {
                // The first delivery creates the adapter and layout manager; later deliveries swap
                // the rows into the existing adapter.
                if ( adapter == null ) {
                    adapter = new ItemAdapter<>( items );
                    binding.recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
                    binding.recyclerView.setAdapter( adapter );
                } else {
                    adapter.updateItems( items );
                }
            }
        } );
        // When the view is rebuilt while the fragment keeps its adapter, the new RecyclerView gets
        // that adapter at once so the earlier rows show before reload finishes.
        if ( adapter != null && binding.recyclerView.getAdapter() == null ) {
            binding.recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
            binding.recyclerView.setAdapter( adapter );
        }
    }

    private void openOthers( AboutItem item ) {
        // Opens the list fragment for the "others" type, which lists that type's top-level
        // entries.
        navigateTo( MasechtaListFragment.forType( "others" ) );
    }

    private static void openSubscribe( Activity activity, AboutItem item ) {
        ExternalLinks.openSubscribe( activity );
    }

    private static void openTwitter( Activity activity, AboutItem item ) {
        ExternalLinks.openTwitter( activity );
    }

    private static void openLinkedIn( Activity activity, AboutItem item ) {
        ExternalLinks.openLinkedIn( activity );
    }

    private static void openDonate( Activity activity, AboutItem item ) {
        ExternalLinks.openDonate( activity );
    }

    /**
     * Hands a fixed subject line and store link to IntentUtils.shareText for sharing.
     */
    private static void shareApp( Activity activity, AboutItem item ) {
        String subject = "Listen to the Riverbend Study Circle, available on the Play Store!";
        String url = "https://play.google.com/store/apps/details?id=com.example.riverbendstudy";
        IntentUtils.shareText( activity, subject, url );
    }

    private static void openReview( Activity activity, AboutItem item ) {
        ExternalLinks.openReview( activity );
    }

    private static void openContact( Activity activity, AboutItem item ) {
        ExternalLinks.openContact( activity );
    }
}
