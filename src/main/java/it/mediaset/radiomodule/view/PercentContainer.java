/*
 * Sizes a FrameLayout as a fraction of its parent's full size: the setters store a fraction and
 * request layout, and onMeasure turns each non-negative fraction into an exact size.
 */
package it.mediaset.radiomodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PercentContainer extends FrameLayout {


  /**
   * A negative value, as in this default, means no fraction, so that axis keeps the spec the
   * parent gave.
   */
  private float percentX = -1f;
  private float percentY = -1f;

  public PercentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public PercentContainer(Context context) {
    this(context, null);
  }

  public PercentContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0 /*defStyleAttr*/);
  }


  public void setPercentX(float percentX) {
    this.percentX = percentX;
    requestLayout();
  }

  public void setPercentY(float percentY) {
    this.percentY = percentY;
    requestLayout();
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Adding back the parent's padding applies the fraction to the parent's whole width; the
    // parent must be a View, or the cast throws.
    int width = MeasureSpec.getSize(widthMeasureSpec)
        + ((View) getParent()).getPaddingLeft()
        + ((View) getParent()).getPaddingRight();

    int height = MeasureSpec.getSize(heightMeasureSpec)
        + ((View) getParent()).getPaddingTop()
        + ((View) getParent()).getPaddingBottom();

    if (percentX >= 0f) {
      // Example: an offered 300 plus paddings of 10 and 10 is 320, and percentX 0.5 gives an exact
      // width of 160.
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * percentX), MeasureSpec.EXACTLY);
    }

    if (percentY >= 0f) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height * percentY), MeasureSpec.EXACTLY);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
