/*
 * Adapts a list of ListItem rows for a RecyclerView, letting each row choose its layout, build its
 * holder and bind it. getItemViewType returns the row's layout id. onCreateViewHolder inflates
 * that id and asks the first row using it for a holder, and onBindViewHolder hands the holder back
 * to the row at that position. The adapter reads the caller's list object directly, fades rows in
 * according to scroll direction by remembering the last bound position, and holds the RecyclerView
 * only between attach and detach.
 */
package app.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.list.holders.BaseViewHolder;
import app.list.items.ListItem;

/**
 * Shows ListItems in a RecyclerView: each item's layout id is its view type, the item creates and
 * binds its own holder.
 */
public class ItemAdapter<T extends ListItem> extends RecyclerView.Adapter<BaseViewHolder> {
  private List<T> items;
  private RecyclerView parentView;
  private boolean animateOnForwardScroll;
  private boolean animateOnReverseScroll;
  private int lastBoundPosition = -1;

  public ItemAdapter(List<T> items) {
    this.items = items;
  }

  /** Items compare by key only, so every row is bound again. */
  public void setItems(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public void updateItems(List<T> items) {
    setItems(items);
  }

  @Nullable
  public T getItem(int position) {
    // Out-of-range positions, such as -1 or size, give null instead of throwing.
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  @Nullable
  public ViewGroup getParentView() {
    return parentView;
  }

  public void setAnimateOnForwardScroll(boolean animate) {
    animateOnForwardScroll = animate;
  }

  public void setAnimateOnReverseScroll(boolean animate) {
    animateOnReverseScroll = animate;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getLayoutResId();
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    // Any row with this layout may later be bound to the holder the first such row builds; the
    // exception fires when no current row uses the layout.
    for (T item : items) {
      if (item.getLayoutResId() == viewType) {
        return item.createViewHolder(view, this);
      }
    }
    throw new IllegalStateException("No item with layout " + viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    // A new empty payload list is passed on every call, so rows always do a full bind.
    items.get(position).bindViewHolder(this, holder, position, new ArrayList<>());
    // A row coming into view in an animated direction fades in.
    if (position > lastBoundPosition ? animateOnForwardScroll : position < lastBoundPosition && animateOnReverseScroll) {
      holder.itemView.setAlpha(0f);
      holder.itemView.animate().alpha(1f).setDuration(250);
    }
    // Updated after the check so the next bind compares against this one: after binding 4, binding
    // 5 uses the forward flag, binding 3 uses the reverse flag, and binding 4 again never fades.
    // The start value -1 makes position 0 count as forward.
    lastBoundPosition = position;
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    // Kept for getParentView, which returns null before attach and after detach.
    parentView = recyclerView;
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
    parentView = null;
  }
}
