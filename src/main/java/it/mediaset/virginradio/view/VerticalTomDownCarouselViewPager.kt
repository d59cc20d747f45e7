/*
 * Makes a ViewPager page vertically by swapping and mirroring touch coordinates before the base
 * class handles them. The pages are drawn as a vertical stack.
 */
package it.mediaset.virginradio.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Vertical Viewpager
 */
class VerticalTomDownCarouselViewPager : CustomViewPager {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        overScrollMode = View.OVER_SCROLL_NEVER
        setPageTransformer(true, ViewPagerStack())
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()
        // Take a 1000x2000 view and a touch at (250,500). swappedX is 250 and swappedY is 500, so
        // the event moves to (750,1500). Running the swap again on (750,1500) gives back
        // (250,500), and the interceptor relies on this.
        val swappedX = ev.y / height * width
        val swappedY = ev.x / width * height
        ev.setLocation(width - swappedX, height - swappedY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(swapXY(ev)).also {
            swapXY(ev) // return touch coordinates to original reference frame for any child views
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(swapXY(ev))
    }

    /**
     * TOM DOWN Transformation
     */
    class ViewPagerStack : PageTransformer {
        override fun transformPage(page: View, position: Float) {
            val effectedPosition = 1.2f * position
            // Negative positions are pages moving out. Cancelling translationX stops the sideways
            // slide. At -0.5 with a height of 1000, the page is moved by 600.
            if (position < 0) {
                page.translationY = -page.height * effectedPosition
                page.translationX = -page.width * position
            } else {
                page.scaleX = 0.8f - 0.05f * position
                page.scaleY = 0.8f
                page.translationX = -page.width * position
                // At position 1 the page is scaled to 0.75 wide and lifted by 36. From position
                // 2.5 on, the lift stays at 90.
                page.translationY = Math.max(-30 * effectedPosition, -3 * 30f)
            }
        }
    }
}
