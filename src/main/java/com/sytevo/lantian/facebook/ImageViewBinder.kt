/*
 * Image-load listener that puts the bitmap on its button only when the result code is 0.
 */
package com.sytevo.lantian.facebook

import android.graphics.Bitmap
import android.widget.ImageButton
import com.sytevo.lantian.vhaiw.ImageLoadTask

class ImageViewBinder(private val button: ImageButton) : ImageLoadTask.LoadListener {
        override fun onResult(code: Int, bitmap: Bitmap?) {
                // Any other code leaves the button's current image as it was.
                if (code == 0) {
                        button.setImageBitmap(bitmap)
                }
        }
}
