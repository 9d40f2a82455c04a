/*
 * Shows a one-month calendar filled from the database and opens a daf's detail page when one is
 * picked. Each onResume calls loadDays, which builds the list on an io thread and posts it through
 * CalendarViewModel, whose observers create or refill the RecyclerView adapter and toggle the
 * loading overlay. The calendar item's callback stores the shown DafCalendar and its Calendar on
 * the fragment, and the go-to-date menu reads those fields, so the date picker works on whichever
 * month was last reported.
 */
package app.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import app.db.DatabaseHelper;
import app.weldaro.CalendarItem;
import model.ValueStore;
import app.ui.binding.FragmentCalendarBinding;
import app.util.OptionalCompat;
import com.dradavan.app.widgets.DafCalendar;
import com.rustybrick.util.RBLog;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

import app.list.adapter.ItemAdapter;

public class CalendarFragment extends BaseFragment {

    private FragmentCalendarBinding binding;
    private CalendarViewModel viewModel;
    /**
     * Same object as the last reported dafCalendar.calendar; null until the calendar first reports
     * a change, in which case the date picker starts at today.
     */
    private Calendar calendar;
    /**
     * Set from onCalendarChanged; while it is null, a date chosen in the picker is dropped.
     */
    private DafCalendar dafCalendar;
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;

    /**
     * Outlives a recreated view; loading starts true so the overlay shows until the first load
     * ends, and days stays unset until then.
     */
    public static class CalendarViewModel extends ViewModel {
        public MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
        public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> days = new MutableLiveData<>();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentCalendar";
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return "Calendar";
    }

    @Override
    public boolean isNavigable() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = FragmentCalendarBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_calendar_go_to_date, menu);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CalendarViewModel.class);
        // A null value counts as not loading, so the overlay is hidden.
        viewModel.loading.observe(getViewLifecycleOwner(), b -> binding.loadingOverlay.getRoot().setVisibility(b != null && b ? View.VISIBLE : View.GONE));
        // The first list creates the adapter and layout manager; later lists, including the one
        // from each onResume, replace the items in place.
        viewModel.days.observe(getViewLifecycleOwner(), list -> {
            if (adapter == null) {
                adapter = new ItemAdapter<>(list);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                binding.recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(list);
            }
        });
        // Reattach the retained adapter when the view is recreated
        if (adapter != null) {
            // The days observer only calls setItems on an existing adapter, so without this a new
            // RecyclerView would never receive one.
            if (binding.recyclerView.getAdapter() == null) {
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                binding.recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Rebuilds the list from scratch on every call; the subscription goes to addDisposable, and
     * results arrive on the main thread, where LiveData setValue must be called.
     */
    private void loadDays() {
        Single.fromSupplier(this::buildCalendarItems)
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
                    viewModel.days.setValue(items);
                    viewModel.loading.setValue(false);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    RBLog.logError("FragmentCalendar", e);
                    // On failure the previous list, if any, stays shown and only the overlay is
                    // hidden.
                    viewModel.loading.setValue(false);
                }
            });
    }

    /**
     * Runs on an io thread; the list always holds exactly one CalendarItem keyed "calendar", and
     * its callback carries all of the calendar's behaviour.
     */
    private ArrayList<ListItem<? extends BaseViewHolder>> buildCalendarItems() throws Throwable {
        final Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        items.add(new CalendarItem("calendar", new DafCalendar.DafCalendarCallback() {
            @Override
            public void onCalendarChanged(final DafCalendar dafCalendar, @Nullable final Integer day) {
                // Recorded on every month change so the menu's date picker opens on the month in
                // view.
                CalendarFragment.this.calendar = dafCalendar.calendar;
                CalendarFragment.this.dafCalendar = dafCalendar;
                RBLog.debug("FragmentCalendar", "needsToLoadNewCalendarResult");
                // Load the dafs for the shown month in the background, then hand them to the calendar
                Single.fromSupplier(() -> loadDafs(dafCalendar, context, databaseHelper))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<OptionalCompat<ValueStore>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onSuccess(@NonNull OptionalCompat<ValueStore> optional) {
                                // fetchDafs may return null, which becomes an empty
                                // OptionalCompat, and then the calendar gets no source. The
                                // requested day is passed on unchanged and may be null.
                                if (optional.isPresent()) dafCalendar.setDafSource(optional.orElseNull(), day);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                RBLog.logError("FragmentCalendar", e);
                            }
                        });
            }

            @Override
            public void onDafSelected(DafCalendar dafCalendar, String masechet, String date, String dafId) {
                RBLog.debug("FragmentCalendar", "openDafFromCalendar");
                // Only dafId is used to open the detail page; masechet and date are not read.
                navigateTo(FragmentDetail.newInstanceById("daf", dafId));
            }

            private static OptionalCompat<ValueStore> loadDafs(DafCalendar dafCalendar, Context context, DatabaseHelper databaseHelper) throws Throwable {
                // Runs on the io thread; wrapping lets a null result pass through the Single,
                // which does not accept null values.
                return OptionalCompat.ofNullable(dafCalendar.fetchDafs(context, databaseHelper));
            }
        }));
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Falls back to today when the calendar has not reported a month yet.
        if (calendar == null) calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as is DatePickerDialog's month, so it goes in unchanged:
        // March is 2 in both, and the chosen month reaches setDate in the same zero-based form.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (item.getItemId() == R.id.action_go_to_date) {
            new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    if (dafCalendar != null) dafCalendar.setDate(selectedYear, selectedMonth, selectedDay);
                }
            }, year, month, day).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen rebuilds the calendar item and
        // replaces the adapter's list.
        loadDays();
    }
}
