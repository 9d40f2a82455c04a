/*
 * Android view helpers: building an android.resource Uri from a resource id, and giving an
 * EditText focus with the soft keyboard shown.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class UiUtils {
  public static Uri getResourceUri(@NonNull Context context, @DrawableRes int resourceId) {
    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
        "://" + context.getResources().getResourcePackageName(resourceId)
        + '/' + context.getResources().getResourceTypeName(resourceId)
        + '/' + context.getResources().getResourceEntryName(resourceId) );
  }
  
  public static void focusAndShowKeyboard(final Context context, final EditText editText, final boolean selectText) {
    // posted to the view's message queue
    editText.post(new Runnable() {
      @Override
      public void run() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        if (selectText) {
          editText.selectAll();
        }
      }
    });
  }
}
