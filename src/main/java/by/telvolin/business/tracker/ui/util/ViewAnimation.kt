/*
 * Starts scale and fade animations on views, with extension forms that just forward to the plain
 * functions. Spring scaling runs X and Y as two separate animations and returns only the Y one, so
 * a caller watching the returned animation sees one axis. The ObjectAnimator helpers return early
 * on a null view and run for 350 ms. None of them cancels an animation already running on the
 * view.
 */
package by.telvolin.business.tracker.ui.util

import android.animation.ObjectAnimator
import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * Shrinks the view to 88% of full size. scaleViewUp springs it back to 1 from whatever scale it is
 * at.
 */
fun scaleViewDown(view: View): SpringAnimation? {
    SpringAnimation(view, DynamicAnimation.SCALE_X, 0.88f).start()
    return SpringAnimation(view, DynamicAnimation.SCALE_Y, 0.88f).apply { start() }
}

fun scaleViewUp(view: View): SpringAnimation? {
    SpringAnimation(view, DynamicAnimation.SCALE_X, 1f).start()
    return SpringAnimation(view, DynamicAnimation.SCALE_Y, 1f).apply { start() }
}
fun hideView(view: View?) {
    if (view == null) return
    ObjectAnimator.ofFloat(view, "scaleX", 0f).also { animator ->
        animator.duration = 350
    }.start()
    ObjectAnimator.ofFloat(view, "scaleY", 0f).also { animator ->
        animator.duration = 350
    }.start()
}
fun fadeOutView(view: View?) {
    if (view == null) return
    ObjectAnimator.ofFloat(view, "alpha", 0f).also { animator ->
        animator.duration = 350
    }.start()
}

fun fadeInView(view: View?) {
    if (view == null) return
    ObjectAnimator.ofFloat(view, "alpha", 1f).also { animator ->
        animator.duration = 350
    }.start()
}

/**
 * Extension forms of the functions above, for calls made on the view itself; renamed on the JVM
 * because each compiles to the same static signature as its function form.
 */
@JvmName("scaleViewUpExtension")
fun View.scaleViewUp(): SpringAnimation? = scaleViewUp(this)

@JvmName("hideViewExtension")
fun View.hideView() {
    hideView(this)
}

@JvmName("fadeOutViewExtension")
fun View.fadeOutView() {
    fadeOutView(this)
}

@JvmName("fadeInViewExtension")
fun View.fadeInView() {
    fadeInView(this)
}
