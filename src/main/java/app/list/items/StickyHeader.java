package app.list.items;

/**
 * Marks an item that may stay pinned as a section header.
 */
public interface StickyHeader<VH> {
}
