/*
 * Infers list scroll direction from repeated scroll callbacks and notifies an optional listener.
 * Each call compares the first visible position and the pixel top of the first child view with the
 * values saved by the previous call.
 */
package com.garderen.frendy2.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class AbsListScrollDirectionDeterminer {

  private int oldFirstVisibleItem;
  private int oldTop;
  private Context mContext;
  private OnDetectScrollListener onDetectScrollListener;

  public AbsListScrollDirectionDeterminer(
          Context context, OnDetectScrollListener onDetectScrollListener) {

    this.mContext = context;
    this.onDetectScrollListener = onDetectScrollListener;
  }

  public void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
    View view = absListView.getChildAt(0);
    // With no child view, the top is taken as 0.
    int top = (view == null) ? 0 : view.getTop();

    // On the same first item, a larger top (for example -20 to -10) reports onDownScrolling. Equal
    // tops report nothing.
    if (firstVisibleItem == this.oldFirstVisibleItem) {

      if (top > this.oldTop) {
        if (this.onDetectScrollListener != null) {
          this.onDetectScrollListener.onDownScrolling();
        }
      } else if (top < this.oldTop) {
        if (this.onDetectScrollListener != null) {
          this.onDetectScrollListener.onUpScrolling();
        }
      }

    } else {
      // When the first item changed, the index alone decides the direction; a lower index reports
      // down.
      if (firstVisibleItem < this.oldFirstVisibleItem) {
        if (this.onDetectScrollListener != null) {
          this.onDetectScrollListener.onDownScrolling();
        }
      } else {
        if (this.onDetectScrollListener != null) {
          this.onDetectScrollListener.onUpScrolling();
        }
      }
    }

    // Saved after every call, so the first call compares against the initial zeros.
    this.oldTop = top;
    this.oldFirstVisibleItem = firstVisibleItem;
  }

  public interface OnDetectScrollListener {
    public void onUpScrolling();

    public void onDownScrolling();
  }
}
