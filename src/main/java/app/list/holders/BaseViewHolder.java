/*
 * Wraps a row view for RecyclerView; the adapter and flag arguments are accepted but not stored,
 * and getListPosition reports the layout position.
 */
package app.list.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.adapter.ItemAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder {
  public BaseViewHolder(View view, ItemAdapter adapter, boolean flag) {
    super(view);
  }

  public int getListPosition() {
    return getLayoutPosition();
  }
}
