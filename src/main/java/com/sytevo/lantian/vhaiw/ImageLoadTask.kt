/*
 * Downloads one bitmap from a URL on an AsyncTask background thread and reports it on the UI
 * thread. loadImage starts the task; doInBackground decodes the stream, and onPostExecute passes
 * the bitmap to notifyResult, which calls onResult with status 0 and the bitmap, or -1 and null.
 * The listener must be set before the task finishes, because notifyResult dereferences it with !!.
 * Cancellation never reaches the listener.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL

class ImageLoadTask(activity: Activity) : AsyncTask<String, Void, Bitmap?>() {

    interface LoadListener{
        fun onResult(status : Int, result : Bitmap?)
    }

    private val activity : Activity = activity
    private var listener : LoadListener? = null

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    fun getListener(): LoadListener? = listener

    fun loadImage(url : String?){
        // As with any AsyncTask, a task runs once; calling loadImage again on the same instance
        // throws.
        execute(url)
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onPostExecute(result: Bitmap?) {
        notifyResult(result)
    }

    override fun doInBackground(vararg params: String?): Bitmap? {
        return decodeBitmap(*params)
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    override fun onCancelled(result: Bitmap?) {
        notifyCancelled(result)
    }

    protected fun notifyResult(result: Bitmap?){
        super.onPostExecute(result)
        // 返回加载完成的结果
        if (result == null){
            listener!!.onResult(-1, null)
            return
        }
        listener!!.onResult(0, result)
    }

    protected fun notifyCancelled(result: Bitmap?){
        super.onCancelled(result)
    }

    protected fun decodeBitmap(vararg params: String?): Bitmap?{
        var result : Bitmap? = null

        try {
            // Only the first parameter is used. A bad URL or failed read raises an IOException
            // that is caught, and data BitmapFactory cannot decode yields null too; both give
            // status -1.
            val url = URL(params[0])
            val urlCon = url.openConnection()
            val iStream = urlCon.getInputStream()
            val bis = BufferedInputStream(iStream)
            result = bis.use { BitmapFactory.decodeStream(it) }
            //释放资源
            iStream.close()
            bis.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result
    }

}
