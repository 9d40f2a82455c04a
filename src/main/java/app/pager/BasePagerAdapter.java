/*
 * Lets subclasses supply each ViewPager page as a plain view. instantiateItem adds the view from
 * instantiatePage to the container and returns that same view as the page key, destroyItem removes
 * it, and isViewFromObject matches a view to its key by identity.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/** A PagerAdapter whose pages are plain views made by instantiatePage. */
public abstract class BasePagerAdapter extends PagerAdapter {

  public abstract View instantiatePage(int position, ViewGroup container);

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View page = instantiatePage(position, container);
    container.addView(page);
    return page;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }
}
