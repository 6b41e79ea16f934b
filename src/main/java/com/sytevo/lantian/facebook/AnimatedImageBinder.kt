/*
 * Shows the result of an image load: it puts the bitmap on the button, stops the frame animation
 * and hides the separate image view.
 */
package com.sytevo.lantian.facebook

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.sytevo.lantian.vhaiw.ImageLoadTask

class AnimatedImageBinder(
    private val button: ImageButton,
    private val animation: AnimationDrawable,
    private val imageView: ImageView
) : ImageLoadTask.LoadListener {
    /**
     * Runs for every result code, failures included, so the loading animation always stops and its
     * view is always hidden.
     */
    override fun onResult(code: Int, bitmap: Bitmap?) {
        button.setImageBitmap(bitmap)
        animation.stop()
        imageView.setVisibility(View.INVISIBLE)
    }
}
