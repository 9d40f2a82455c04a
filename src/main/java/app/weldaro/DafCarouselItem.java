/*
 * Shows a horizontal, snapping carousel of ItemGroup cards, with a panel under it that lists the
 * audio entries of the selected card. Binding builds one DafCarouselCardItem per group, picks a
 * start card, and scrolls and snaps to it. When a snap is reported, the callback stores the index
 * in selectedPosition, refreshes the old and new cards, rebuilds the panel's audio rows for that
 * group and shows or hides the panel. The next and previous touch areas move one card from
 * selectedPosition, and taps in the panel and header reach the CarouselListener.
 */
package app.weldaro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import app.db.CatalogProvider;
import app.pribemex.SnapScrollListener;
import app.ui.binding.TooltipBinding;
import app.util.CollectionUtils;
import app.util.CommonUtils;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.utils.CenterZoomLinearLayoutManager;

import app.list.holders.BaseViewHolder;

import model.Advertisement;
import model.BaseItem;
import model.DafSection;
import model.ItemGroup;

import app.list.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List item that displays a horizontal scrolling carousel of Daf Yomi entries.
 */
public class DafCarouselItem extends BaseListItem<DafCarouselItem.DafCarouselViewHolder> {

    /**
     * One card per group, in carousel order.
     */
    private final ArrayList<ItemGroup> items;
    private final String tag;
    private final String title;
    private final String subtitle;
    /**
     * True until the first bindCarousel; that first bind starts on the last completed group, and
     * later binds return to the current selection.
     */
    private boolean firstLoad;

    /** The listener that processes user actions in the List. */
    public final CarouselListener listener;

    public interface CarouselListener {
        void onItemClick(BaseItem item);
        void onItemPrimaryAction(BaseItem item);
        void onItemSecondaryAction(BaseItem item);
        void onItemMarked(BaseItem item);
        void onItemUnmarked(BaseItem item);
        void onGroupItemOpen(BaseItem item, ArrayList<BaseItem> allItems, int index);
        void onGroupItemPlay(BaseItem item, ArrayList<BaseItem> allItems, int index);
        void onHeaderClick();
        /** A day card's body: open the day's daf. */
        void onOpen(BaseItem item);
        /** A day card's play button. */
        void onPlay(BaseItem item);
        /** A day card's download button. */
        void onDownload(BaseItem item);
        /** A day card's favourite button. */
        void onFavorite(BaseItem item);
        /** A day card's mark complete button. */
        void onMarkComplete(BaseItem item);
    }

    /**
     * Constructor
     */
    public DafCarouselItem(ArrayList<ItemGroup> items, @Nullable CarouselListener listener) {
        this.items = items;
        // The tag is a constant, so every carousel item has the same hash code and compares equal
        // to any other.
        this.tag = "daf_carousel";
        this.title = "Daf Yomi";
        this.subtitle = "By Masechta";
        this.listener = listener;
        firstLoad = true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_daf_carousel;
    }

    @Override
    public boolean equals(Object item) {
        return (item instanceof DafCarouselItem) && (item.hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, DafCarouselViewHolder holder, int position, List<Object> payloads) {
        holder.bindCarousel(this);
    }

    @Override
    public DafCarouselViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        // The holder reads its title, subtitle and listener from this item once, in its
        // constructor.
        return new DafCarouselViewHolder(v, itemAdapter, false, this);
    }

    /**
     * Item ViewHolder
     */
    public static class DafCarouselViewHolder extends BaseViewHolder {

        /**
         * Adapter of the panel's audio rows; created on the first bindSectionCards and refilled
         * afterwards.
         */
        private ItemAdapter<ListItem<? extends BaseViewHolder>> innerAdapter;

        private final SnapScrollListener snapListener;

        /**
         * False right after bindCarousel, true once a snap has been handled; the first snap after
         * a bind rebuilds the panel without a transition.
         */
        private boolean hasBound = false;

        private final TooltipBinding binding;

        public final CarouselListener listener;

        public DafCarouselViewHolder(View v, ItemAdapter adapter, boolean stickyHeader, DafCarouselItem item) {
            super(v, adapter, stickyHeader);
            // The snap callback below is created once here and uses the item given to this
            // constructor, not items bound later.
            this.listener = item.listener;
            binding = TooltipBinding.bind(v);
            Context context = binding.getRoot().getContext();

            // Set Title and Subtitle.
            binding.titleView.setText(item.title);
            // An empty or null subtitle hides the header button instead of showing an empty one.
            binding.actionButton.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
            binding.actionButton.setText(item.subtitle);
            binding.actionButton.setOnClickListener((thisView) -> { onHeaderButtonClick(item, thisView); });

            // Set up RecyclerView for daf carousel
            int carouselPadding = context.getResources().getDimensionPixelSize(R.dimen.carousel_card_gap);
            binding.recyclerView.setPadding(carouselPadding, 0, carouselPadding, 0);
            // With the side padding left unclipped, cards draw and scroll through the padding
            // instead of being cut off at it, and the first and last cards can rest inset by the
            // card gap.
            binding.recyclerView.setClipToPadding(false);
            binding.recyclerView.setLayoutManager(new CenterZoomLinearLayoutManager(binding.getRoot().getContext()));
            // Paging touch slop needs a longer drag before the carousel starts scrolling.
            binding.recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
            // No item animator, so the notifyItemChanged calls on each snap rebind the cards
            // without change animations.
            binding.recyclerView.setItemAnimator(null);

            // Handle snapping and selection
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(binding.recyclerView);
            this.snapListener = new SnapScrollListener(snapHelper, SnapScrollListener.SnapNotifyMode.NOTIFY_ON_SCROLL_STATE_IDLE, new SnapScrollListener.SnapIndexListener() {
                @Override
                public void onIndexSnapped(int position) {
                    // The old index is read before the new one is stored so both cards can be
                    // refreshed; moving from card 2 to card 3 notifies positions 2 and 3.
                    Integer oldIndex = selectedPosition.getValue();
                    selectedPosition.setValue(position);
                    if (oldIndex != null && oldIndex != RecyclerView.NO_POSITION) {
                        itemAdapter.notifyItemChanged(oldIndex);
                    }
                    if (position != RecyclerView.NO_POSITION) {
                        itemAdapter.notifyItemChanged(position);
                    }

                    DafCarouselCardItem cardItem = null;
                    if (itemAdapter != null) {
                        // cardItem stays null when the card adapter does not exist yet.
                        // bindSectionCards treats null as no group, builds no rows and so hides
                        // the panel.
                        cardItem = itemAdapter.getItem(position);
                    }
                    ViewGroup parentView = adapter.getParentView();
                    // Transitions run only after the first selection since the last bind;
                    // the section cards are rebuilt on every selection change.
                    if (hasBound) {
                        // The transition runs on the parent list when the adapter has one, else on
                        // this row. It leaves out the children of the tooltip layout and the
                        // carousel, and the carousel card views, so only the panel and the layout
                        // around it animate.
                        TransitionManager.beginDelayedTransition((parentView == null ? binding.getRoot() : parentView),
                                new CarouselTransition()
                                        .excludeChildren(binding.tooltipLayout, true)
                                        .excludeChildren(binding.recyclerView, true)
                                        .excludeTarget(R.id.cardViewCarousel, true)
                        );
                    }
                    // Set before the panel is rebuilt so every later snap until the next
                    // bindCarousel animates.
                    hasBound = true;
                    // A group with no audio rows hides both the panel and its pointer arrow.
                    if (bindSectionCards(context, cardItem, item) == 0) {
                        binding.extraCardView.setVisibility(View.GONE);
                        binding.tooltipArrow.setVisibility(View.GONE);
                    } else {
                        binding.extraCardView.setVisibility(View.VISIBLE);
                        binding.tooltipArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
            binding.recyclerView.addOnScrollListener(snapListener);

            binding.nextTouchArea.setOnClickListener((thisView) -> { scrollToNext(thisView); });
            binding.previousTouchArea.setOnClickListener((thisView) -> { scrollToPrevious(thisView); });
        }

        private void scrollToNext(View thisView) {
            Integer pos = selectedPosition.getValue();
            // Moves only from a known selection and not past the last card: with 5 cards and card
            // 4 selected, 4 + 1 < 5 fails and nothing scrolls.
            if (pos != null && pos != RecyclerView.NO_POSITION && pos + 1 < itemAdapter.getItemCount()) {
                binding.recyclerView.smoothScrollToPosition(pos + 1);
            }
        }

        private void scrollToPrevious(View thisView) {
            Integer pos = selectedPosition.getValue();
            // Card 0 has no previous card, so the first card never scrolls back.
            if (pos != null && pos != RecyclerView.NO_POSITION && pos > 0) {
                binding.recyclerView.smoothScrollToPosition(pos - 1);
            }
        }

        /**
         * Index of the current centred card, NO_POSITION until the first snap. The snap callback
         * writes it; the arrows and bindCarousel read it. The holder itself is handed to each card
         * item.
         */
        public final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>(RecyclerView.NO_POSITION);

        /**
         * Rebuilds the panel for one group and returns how many audio rows it now holds. The play
         * queue handed to the listener is the group's source followed by every entry's items, ads
         * included. Rows are made only from entries marked ownQueue, skipping ads, and each row's
         * index is looked up in the queue by key. For source S, entry A [a1, ad, a2] marked
         * ownQueue and entry B [b1], the queue is S, a1, ad, a2, b1 and the rows are a1 at 1 and
         * a2 at 3.
         */
        private int bindSectionCards(Context context, @Nullable DafCarouselCardItem carouselItem, DafCarouselItem item) {

            ItemGroup section = carouselItem == null ? null : carouselItem.item;
            binding.extraTitleView.setText(section == null || section.source == null ? null : section.source.getDisplayTitle());
            ArrayList<ListItem<? extends BaseViewHolder>> listItems = new ArrayList<>();
            if (section != null && section.entries != null) {
                ArrayList<BaseItem> items = new ArrayList<>();
                items.add(section.source);
                for (DafSection expandedSection: section.entries) {
                    if (expandedSection.items != null) {
                        items.addAll(expandedSection.items);
                    }
                }
                for (DafSection expandedSection: section.entries) {
                    if (expandedSection.items != null && expandedSection.ownQueue) {
                        for (BaseItem sectionItem : expandedSection.items) {
                            if (sectionItem instanceof Advertisement)
                                continue;
                            final int index = CollectionUtils.indexOf(items, (i) -> hasSameId(sectionItem, i));
                            listItems.add(new AudioListItem(sectionItem, false, new AudioListItem.AudioListener() {
                                @Override
                                public void onPrimary(BaseItem _item) {
                                    // Each row callback checks the listener, so a carousel made
                                    // with a null listener shows rows that do nothing when tapped.
                                    if (item.listener != null) item.listener.onItemClick(_item);
                                }

                                @Override
                                public void onSecondary(BaseItem _item) {
                                    if (item.listener != null) item.listener.onGroupItemPlay(_item, items, index);
                                }

                                @Override
                                public void onTertiary(BaseItem _item) {
                                    if (item.listener != null) item.listener.onGroupItemOpen(_item, items, index);
                                }
                            }));
                        }
                    }
                }
            }

            if (innerAdapter == null) {
                this.innerAdapter = new ItemAdapter<>(listItems);
            } else {
                this.innerAdapter.setItems(listItems);
            }

            // Set up the RecyclerView with the adapter.
            if (binding.extraRecyclerView.getAdapter() == null) {
                binding.extraRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                binding.extraRecyclerView.setAdapter(this.innerAdapter);
                binding.extraRecyclerView.setItemAnimator(null);
            }
            return listItems.size();
        }

        private static boolean hasSameId(BaseItem item, BaseItem i) {
            return CommonUtils.equalsNullSafe(i.getKey(), item.getKey());
        }

        private static class CarouselTransition extends TransitionSet {
            CarouselTransition() {
                init();
            }

            private void init() {
                // Fade out, bounds change and fade in all run at once rather than one after
                // another.
                setOrdering(ORDERING_TOGETHER);
                addTransition(new Fade(Fade.OUT))
                        .addTransition(new ChangeBounds())
                        .addTransition(new Fade(Fade.IN));
            }
        }

        /**
         * Adapter of the carousel cards; null until the first bindCarousel, after which each bind
         * refills it.
         */
        private ItemAdapter<DafCarouselCardItem> itemAdapter;

        /**
         * Set the data
         */
        public void bindCarousel(DafCarouselItem item) {

            Context context = binding.getRoot().getContext();
            // Cleared so the snap that this bind triggers rebuilds the panel without a transition.
            hasBound = false;

            ArrayList<DafCarouselCardItem> items = new ArrayList<>();
            int bestIndex = 0;
            CatalogProvider catalog = CatalogProvider.getInstance(context);
            for (int i = 0; i < item.items.size(); i++) {
                items.add(new DafCarouselCardItem(item.items.get(i), this, catalog));
                // Ends on the last completed group, or 0 if none is complete: with complete flags
                // true, true, false, bestIndex becomes 1.
                if (item.items.get(i).complete) {
                    bestIndex = i;
                }
            }

            if (itemAdapter == null) {
                this.itemAdapter = new ItemAdapter<>(items);
            } else {
                itemAdapter.setItems(items);
            }

            // Set up the RecyclerView with the adapter.
            if (binding.recyclerView.getAdapter() == null) {
                binding.recyclerView.setAdapter(itemAdapter);
            }
            // The first bind of an item keeps the completion-based index; later binds of the same
            // item return to the card that was selected, if any.
            if (item.firstLoad) {
                item.firstLoad = false;
            } else if (selectedPosition != null && selectedPosition.getValue() != null && selectedPosition.getValue() != RecyclerView.NO_POSITION) {
                bestIndex = selectedPosition.getValue();
            }

            // scrollToPosition jumps without a smooth scroll before the snap listener is asked to
            // snap to the same index.
            binding.recyclerView.scrollToPosition(bestIndex);
            if (snapListener != null) {
                snapListener.snapToIndex(bestIndex);
            }
        }

        private static void onHeaderButtonClick(DafCarouselItem itemHeader, View view) {
            if (itemHeader.listener != null) itemHeader.listener.onHeaderClick();
        }
    } // ViewHolder
}
