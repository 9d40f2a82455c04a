package model;

import java.util.ArrayList;

/**
 * A titled group of items shown under a daf or an item.
 */
public class DafSection {
	public final String title;
	public final ArrayList<? extends BaseItem> items;
	/**
	 * True for "Today's Shiur & Reid": its entries play as their own queue on the detail screen,
	 * and the carousel and Android Auto list them expanded.
	 */
	public final boolean ownQueue;

	public DafSection(final String title, final ArrayList<? extends BaseItem> items, final boolean ownQueue) {
		this.title = title;
		this.items = items;
		this.ownQueue = ownQueue;
	}
}
