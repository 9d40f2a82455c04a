/*
 * Shows a banner row whose content comes from CatalogProvider, not from the item. bind reads the
 * title, subtitle and action code. It hides the whole banner when the code is null, empty or "0";
 * otherwise it picks the button label from the code and attaches one click handler to both the
 * button and the banner. At click time the handler reads the email, subject and URL from the
 * catalog, falling back to built-in defaults, and dispatches on the same code to an email, a URL
 * or a listener callback. Every BannerItem has the same hash, so any two compare equal.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.db.CatalogProvider;
import app.ui.binding.BannerBinding;
import app.util.CommonUtils;
import app.util.IntentUtils;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;

import java.util.List;

public class BannerItem extends BaseListItem<BannerItem.BannerViewHolder> {

    /**
     * Constant identity key used by hashCode, which makes all banner items equal to one another.
     */
    private final String type = "banner";
    private final BannerListener listener;

    public BannerItem(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_banner;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BannerItem && other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> a, BannerViewHolder h, int p, List<Object> pl) {
        h.bind(this);
    }

    @Override
    public BannerViewHolder createViewHolder(View v, ItemAdapter<ListItem> a) {
        // Holders are non-selectable; bind later receives the item again from bindViewHolder.
        return new BannerViewHolder(v, a, false, this);
    }

    public static class BannerViewHolder extends BaseViewHolder {

        private final BannerBinding binding;

        @SuppressLint("SetTextI18n")
        public BannerViewHolder(View view, ItemAdapter<ListItem> adapter, boolean selectable, BannerItem bannerItem) {
            super(view, adapter, selectable);
            this.binding = BannerBinding.bind(view);
        }

        public void bind(BannerItem bannerItem) {
            Context context = itemView.getContext();
            CatalogProvider catalog = CatalogProvider.getInstance(context);

            String title = catalog.getBannerTitle();
            String subtitle = catalog.getBannerSubtitle();

            // With no title, the subtitle takes its place
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle)) {
                title = subtitle;
                subtitle = null;
            }
            binding.titleView.setText(title);
            binding.subtitleView.setText(subtitle);
            // Visibility follows the text actually set, so a null and an empty string both hide
            // the view.
            binding.titleView.setVisibility(TextUtils.isEmpty(binding.titleView.getText()) ? View.GONE : View.VISIBLE);
            binding.subtitleView.setVisibility(TextUtils.isEmpty(binding.subtitleView.getText()) ? View.GONE : View.VISIBLE);

            final String action = catalog.getBannerAction();
            // These three values hide the banner and attach no handlers.
            if (action == null || "0".equals(action) || "".equals(action)) {
                binding.bannerRoot.setVisibility(View.GONE);

            } else {
                binding.bannerRoot.setVisibility(View.VISIBLE);
                // "1" gives a Subscribe label, "2" hides the button, "3" and "4" show View, "daf"
                // and "others" show Listen, and any other code hides the button.
                if ("1".equals(action)) {
                    binding.actionButton.setText(R.string.subscribe);
                    binding.actionButton.setVisibility(View.VISIBLE);
                } else if ("2".equals(action)) {
                    binding.actionButton.setVisibility(View.GONE);
                } else if ("3".equals(action) || "4".equals(action)) {
                    binding.actionButton.setText(R.string.view);
                    binding.actionButton.setVisibility(View.VISIBLE);
                } else if ("daf".equals(action) || "others".equals(action)) {
                    binding.actionButton.setText(R.string.listen);
                    binding.actionButton.setVisibility(View.VISIBLE);
                } else {
                    binding.actionButton.setVisibility(View.GONE);
                }
                // One handler serves both the button and the banner root, so a tap anywhere on the
                // banner acts like the button. For "2" and unknown codes it does nothing.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each default is replaced only when the catalog value is non-empty; the
                        // values are read on each click, not at bind time.
                        String[] emails = new String[]{"contact@mail.example"};
                        String email = catalog.getBannerEmail();
                        if (!TextUtils.isEmpty(email)) {
                            emails = new String[]{email};
                        }
                        String subject = catalog.getBannerEmailSubject();
                        if (TextUtils.isEmpty(subject)) {
                            subject = "Siyum%20HaShas";
                        }
                        String url = catalog.getBannerUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = "https://link.example/subscribe";
                        }
                        // For "1", with no network the handler starts an email to the recipients
                        // with the subject; with a network it opens the URL.
                        if ("1".equals(action)) {
                            if (!CommonUtils.isNetworkAvailable(context)) {
                                IntentUtils.sendEmail(context, emails, subject, null);
                            } else {
                                IntentUtils.openUrl(context, url);
                            }
                        } else if ("3".equals(action) || "4".equals(action)) {
                            // "3" and "4" both pass the view id to the listener; a null id does
                            // nothing.
                            String parId = catalog.getBannerViewId();
                            if (parId != null) {
                                bannerItem.listener.onViewSelected(parId);
                            }
                        }  else if ("daf".equals(action)) {
                            String dafId = catalog.getBannerAudioId();
                            if (dafId != null) {
                                bannerItem.listener.onDafSelected(dafId);
                            }
                        } else if ("others".equals(action)) {
                            // "daf" and "others" both read getBannerAudioId and differ only in
                            // which callback receives the id.
                            String otherId = catalog.getBannerAudioId();
                            if (otherId != null) {
                                bannerItem.listener.onOtherSelected(otherId);
                            }
                        }
                    }
                };

                binding.actionButton.setOnClickListener(clickListener);
                binding.bannerRoot.setOnClickListener(clickListener);
            }
        }
    }

    public interface BannerListener {
        void onDafSelected(String id);

        void onOtherSelected(String id);

        void onViewSelected(String id);
    }
}
