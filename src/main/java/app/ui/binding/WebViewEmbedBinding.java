/*
 * Inflates or binds a page layout rooted in a ConstraintLayout that holds a LoadingWidget and a
 * WebView. inflate always inflates without attaching, adds the view to the parent itself when
 * asked, and then passes it to bind. bind finds the loading widget and then the web view, throwing
 * a NullPointerException that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.widgets.LoadingWidget;

public final class WebViewEmbedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LoadingWidget loadingWidget;

  @NonNull
  public final WebView webView;

  private WebViewEmbedBinding(@NonNull ConstraintLayout root, @NonNull LoadingWidget loadingWidget,
      @NonNull WebView webView) {
    this.root = root;
    this.loadingWidget = loadingWidget;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static WebViewEmbedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent still lets its layout params be applied; parent must be non-null when
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.page_webview_embed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewEmbedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loadingWidget;
      LoadingWidget loadingWidget = ViewBindings.findChildViewById(rootView, id);
      if (loadingWidget == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it must be the ConstraintLayout of this layout.
      return new WebViewEmbedBinding((ConstraintLayout) rootView, loadingWidget, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
