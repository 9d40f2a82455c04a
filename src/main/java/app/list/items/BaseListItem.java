/*
 * Abstract base for list rows that adds nothing to the ListItem contract.
 */
package app.list.items;

import app.list.holders.BaseViewHolder;

public abstract class BaseListItem<VH extends BaseViewHolder> implements ListItem<VH> {
}
