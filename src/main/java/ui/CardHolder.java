/*
 * Base holder for a card view, built once in the constructor from a subclass's createView and kept
 * with its CardConfig. onBind is a hook for subclasses that does nothing here.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class CardHolder {
    private final CardConfig config;
    private final View view;

    public CardHolder(CardConfig config, ViewGroup root) {
        this.config = config;
        // createView runs inside this constructor, before a subclass's own field initializers, so
        // it must not rely on them.
        view = createView(LayoutInflater.from(root.getContext()), root);
    }

    protected abstract @NonNull View createView(LayoutInflater inflater, ViewGroup parent);

    public void onBind() {

    }

    public CardConfig getConfig() {
        return config;
    }

    public View getView() {
        return view;
    }

    public static class CardConfig {
        public final int id;
        public final String title;

        public CardConfig(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
