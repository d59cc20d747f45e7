/*
 * Overlay that shows one of three states of a data load: an animated spinner, an error message
 * with a retry button, or nothing once data arrives. showLoading and showError make the screen
 * fully visible at once. showData fades it out and marks it gone when the fade ends or is
 * cancelled. Taps on retry go to onRetryListener, and detaching from the window stops a running
 * frame animation and disposes subscriptions.
 */
package it.mediaset.virginradio.view

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.disposables.CompositeDisposable

import it.mediaset.radiomodule.application.RadioApplication
import it.mediaset.virginradio.R

class LoadingProgressScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)  {

    val app: RadioApplication by lazy {
        context.applicationContext as RadioApplication
    }
    val subscriptions = CompositeDisposable()
    var onRetryListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.layout_loading_progress, this)

        val buttonRetry = findViewById<Button>(R.id.buttonRetry)
        buttonRetry.setOnClickListener {
            onRetryListener?.invoke()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // stop animation
        val drawable = findViewById<ImageView>(R.id.imageLoadingProgress).drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }

        // A disposed CompositeDisposable disposes anything added later at once, so subscriptions
        // are not reusable after this view detaches.
        subscriptions.dispose()
    }

    fun showData() {
        hide()

        // stop animation
        val drawable = findViewById<ImageView>(R.id.imageLoadingProgress).drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
    }

    fun showLoading() {
        show()

        val buttonRetry = findViewById<Button>(R.id.buttonRetry)
        // Retry is hidden while loading and shown only in the error state.
        buttonRetry.visibleOrGone = false

        val animation: AnimationDrawable = app.resources.getDrawable(R.drawable.drawable_loading) as AnimationDrawable
        animation.start()

        // Clears any message left by an earlier showError.
        findViewById<TextView>(R.id.textLoadingProgress).text = ""
        findViewById<ImageView>(R.id.imageLoadingProgress).setImageDrawable(animation)
    }

    fun showError(message: String) {
        show()

        val buttonRetry = findViewById<Button>(R.id.buttonRetry)
        buttonRetry.visibleOrGone = true

        findViewById<TextView>(R.id.textLoadingProgress).text = message
        findViewById<ImageView>(R.id.imageLoadingProgress).setImageResource(R.drawable.devil)
    }

    private fun show() {
        // A fade-out still running from hide is cancelled first, or it would hide this screen again.
        this.animate().cancel()
        this.visibleOrGone = true
        // Restores full opacity, since hide leaves alpha at zero or partway through the fade.
        this.alpha = 1.0f
    }

    private fun hide() {
        this.animate().alpha(0.0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
                this@LoadingProgressScreen.visibleOrGone = false
            }

            // When show cancels the fade, this runs inside that cancel call and hides the view.
            // The lines after cancel in show then make it visible again.
            override fun onAnimationCancel(p0: Animator?) {
                this@LoadingProgressScreen.visibleOrGone = false
            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })
    }
}
