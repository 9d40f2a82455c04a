/*
 * Watches a RecyclerView's scrolling. When scrolling comes to rest, it asks the SnapHelper which
 * child it snaps to and passes that child's adapter position to the listener.
 */
package app.pribemex;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Reports the adapter position of the view the SnapHelper snapped to, once scrolling stops and
 * only when it changed; snapToIndex reports a position at once.
 */
public class SnapScrollListener extends RecyclerView.OnScrollListener {

  public enum SnapNotifyMode {
    NOTIFY_ON_SCROLL_STATE_IDLE
  }

  public interface SnapIndexListener {
    void onIndexSnapped(int position);
  }

  private final SnapHelper snapHelper;
  private final SnapNotifyMode notifyMode;
  private final SnapIndexListener listener;
  private int snapIndex = RecyclerView.NO_POSITION;

  public SnapScrollListener(SnapHelper snapHelper, SnapNotifyMode notifyMode, SnapIndexListener listener) {
    this.snapHelper = snapHelper;
    this.notifyMode = notifyMode;
    this.listener = listener;
  }

  @Override
  public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    // Only the idle state is acted on, so drags and flings still in progress report nothing.
    if (notifyMode != SnapNotifyMode.NOTIFY_ON_SCROLL_STATE_IDLE || newState != RecyclerView.SCROLL_STATE_IDLE)
      return;
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    View snapView = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
    int position = snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
    // NO_POSITION, which results from a missing layout manager or snap view, is dropped, and a
    // repeat of the stored index is not reported again.
    if (position != RecyclerView.NO_POSITION && position != snapIndex)
      snapToIndex(position);
  }

  public void snapToIndex(int index) {
    // The index is stored before the listener runs, so a later idle stop at this same position
    // stays silent.
    snapIndex = index;
    listener.onIndexSnapped(index);
  }
}
