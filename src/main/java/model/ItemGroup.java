/*
 * Groups a date with its source DafItem, the DafSection entries listed under it and a completion
 * flag; every field is final and set only by the constructor.
 */
package model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The source item and sections grouped under a date.
 */
public class ItemGroup {
	public final Date date;
	public final DafItem source;
	public final ArrayList<DafSection> entries;
	public final boolean complete;

	public ItemGroup(final Date date, final DafItem source, final ArrayList<DafSection> entries, final boolean complete) {
		this.date = date;
		this.source = source;
		this.entries = entries;
		this.complete = complete;
	}
}
