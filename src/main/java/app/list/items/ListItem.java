package app.list.items;

import android.view.View;

import java.util.List;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;

/**
 * One row of an ItemAdapter. Its layout id is also its view type.
 */
public interface ListItem<VH extends BaseViewHolder> {
  int getLayoutResId();

  VH createViewHolder(View view, ItemAdapter<ListItem> adapter);

  void bindViewHolder(ItemAdapter<ListItem> adapter, VH holder, int position, List<Object> payloads);
}
