// Stand-in for the maker's com.rustybrick.widget.AutoResizeTextView (not served by any registry
// here): a TextView whose text shrinks to fit, through AppCompat's uniform auto-size.
package com.rustybrick.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

public class AutoResizeTextView extends AppCompatTextView {

  public AutoResizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
  }
}
