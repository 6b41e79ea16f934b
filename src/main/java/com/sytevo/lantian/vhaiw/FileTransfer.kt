/*
 * Runs downloads and ad loads on worker threads and hands their results back to listeners through
 * the platform's slot messages. download() keys each DownloadThread by URL, so a URL has at most
 * one active transfer. The thread streams into a temporary file, renames it to the MD5 hex digest
 * of its content, drops its map entry and posts "slot.platform.download" with itself as
 * "arg.return". slotHandled then forwards file and digest to the listener, and ad threads use the
 * same path under "slot.platform.ad". The StorageHelper companion maps a bit mask of flags to an
 * internal or external file location.
 */
package com.sytevo.lantian.vhaiw

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.sytevo.lantian.vhaiw.service.AasConfig
import com.sytevo.lantian.vhaiw.service.AdInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class FileTransfer: YQConstants, SlotListener {
  /**
   * Active downloads keyed by URL, guarded by locking the map itself; an entry leaves when its
   * thread finishes or when cancelDownload removes it.
   */
  private val downloadThreads = HashMap<String, DownloadThread>()
  /**
   * Gives each download a distinct temporary name, dl_0, then dl_1, and so on; it only advances
   * inside the downloadThreads lock.
   */
  private var nextId = 0
  private val extras = HashMap<String, Any>()
  private val adThreads = HashMap<String, AdThread>()

  /**
   * Routes results posted under these slot ids back to slotHandled on this object.
   */
  fun register(platform: SyteVo) {
    platform.slotRegister("slot.platform.download", this)
    platform.slotRegister("slot.platform.upload", this)
    platform.slotRegister("slot.platform.ad", this)
  }

  fun unregister(platform: SyteVo) {
    platform.slotUnregister("slot.platform.ad")
    platform.slotUnregister("slot.platform.upload")
    platform.slotUnregister("slot.platform.download")
  }

  interface DownloadListener {
    fun downloaded(context: Context?, url: String, file: File?, digest: String)
  }

  /**
   * The worker thread itself arrives under "arg.return", and aArgs must not be null. A failed
   * stream, path, copy or rename leaves file null, so listeners must check it before use.
   */
  override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
    when (aId) {
      "slot.platform.download" -> {
        val downloadThread = aArgs!!["arg.return"] as DownloadThread?
        val downloadListener = downloadThread?.listener
        if (downloadListener != null) {
          val file = downloadThread.file
          // An empty path only shows in the log line, when no file was produced.
          var path = ""
          if (file != null) {
            path = file.absolutePath
          }
          KHLog.info("Transfer.downloaded: ${downloadThread.url} ${path} ${downloadThread.digest}")
          downloadListener.downloaded(downloadThread.context, downloadThread.url, downloadThread.file, downloadThread.digest)
        }
      }
      "slot.platform.ad" -> {
        val adThread = aArgs!!["arg.return"] as AdThread?
        val adListener = adThread?.listener
        if (adListener != null) {
          adListener.adInfo(adThread.activity, adThread.adInfo)
        }
      }
    }
  }

  /**
   * A URL that is already downloading is ignored, so this listener is never notified. Bad
   * arguments are logged as three true/false flags instead of being thrown.
   */
  fun download(context: Context?, url: String?, flags: Int, listener: DownloadListener?) {
    if (context != null && url != null && !url.isEmpty() && listener != null) {
      synchronized(downloadThreads) {
        if (!downloadThreads.containsKey(url)) {
          val thread = DownloadThread()
          thread.downloadId = nextId++
          thread.flags = flags
          thread.context = context
          thread.url = url
          thread.listener = listener
          downloadThreads.put(url, thread)
          thread.start()
        }
      }
    } else {
      KHLog.error("Transfer.download: ${context == null} ${url == null || url.isEmpty()} ${listener == null}")
    }
  }

  /**
   * Removing the entry lets the same URL start again at once. run() never checks the interrupt, so
   * the old thread still finishes and still posts its result.
   */
  fun cancelDownload(url: String?) {
    if (url != null && !url.isEmpty()) {
      synchronized(downloadThreads) {
        val thread = downloadThreads.remove(url)
        thread?.interrupt()
      }
    }
  }

  /**
   * Carries one request in and its result out. file and digest stay null and empty unless the copy
   * and checks succeed.
   */
  private inner class DownloadThread: Thread() {
    var downloadId = 0
    var flags = 0
    var context: Context? = null
    var listener: DownloadListener? = null
    var file: File? = null
    var url = ""
    var digest = ""

    override fun run() {
      val platform = SyteVo.getInstance()
      val owner = this@FileTransfer
      try {
        // The URL is read once so that the same key is removed from the map later.
        val _url = url
        // A null stream skips writing, but a result with no file is still posted.
        val stream = AppUtil.openStream(URL(_url), "GET", "")
        if (stream != null) {
          // download to a temporary file, then rename it to its digest
          val f = StorageHelper.resolvePath(context, flags, "", "dl_${downloadId}")
          if (f != null) {
            val digest = StorageHelper.copyAndDigest(stream, f)
            // Only a valid MD5 hex string becomes the final name. Otherwise the data stays in
            // dl_<id> and file remains null.
            if (digest != null && AppUtil.isMd5Hex(digest)) {
              // renameFile returns null when the rename fails, so the listener can get a set
              // digest with a null file.
              file = StorageHelper.renameFile(f, digest)
              this.digest = digest
            }
          }
          stream.close()
        }
        // The entry is removed before posting, so a listener can request the same URL again from
        // its callback.
        synchronized(owner.downloadThreads) { owner.downloadThreads.remove(_url) }
        val messageArgs = HashMap<String, Any>()
        messageArgs["arg.return"] = this
        platform.slotMessage("slot.platform.download", messageArgs)
      } catch (e: MalformedURLException) {
        e.printStackTrace()
        synchronized(owner.downloadThreads) { owner.downloadThreads.remove(url) }
        platform.slotMessage("slot.platform.download", hashMapOf<String, Any>("arg.return" to this))
      }
    }
  }

  /**
   * Loads an ad through AasConfig.loader off the calling thread. activity and adKey must be set
   * before start, because both are forced non-null.
   */
  private inner class AdThread: Thread() {
    var activity: Activity? = null
    var listener: AdListener? = null
    lateinit var adKey: String
    var adWidth = 0
    var adHeight = 0
    var adFlags = 0
    var adInfo:AdInfo?= null

    override fun run() {
      val platform = SyteVo.getInstance()
      val owner = this@FileTransfer
      val loader:AasConfig.Operations = AasConfig.loader
      adInfo = loader.loadAd(activity!!, adKey, adWidth, adHeight, adFlags);
      owner.adThreads.remove(adKey)
      val messageArgs = HashMap<String, Any>()
      messageArgs["arg.return"] = this
      platform.slotMessage("slot.platform.ad", messageArgs)
    }
  }

  /**
   * Removes and interrupts the ad thread for this key. Null or empty keys are ignored.
   */
  fun cancelAd(adKey: String?) {
    if (adKey != null && !adKey.isEmpty()) {
      synchronized(adThreads) {
        val thread = adThreads.remove(adKey)
        thread?.interrupt()
      }
    }
  }


  interface AdListener {
    fun adInfo(activity: Activity?, adInfo:AdInfo?)
  }

  companion object StorageHelper {
    /**
     * Writes count only on a fully mounted volume.
     */
    fun isExternalMounted(): Boolean {
      val state = Environment.getExternalStorageState()
      if (Environment.MEDIA_MOUNTED == state) {
        return true
      } else {
        return false
      }
    }

    /**
     * Reading also accepts a read-only mount.
     */
    fun isExternalReadable(): Boolean {
      val state = Environment.getExternalStorageState()
      if (Environment.MEDIA_MOUNTED == state ||
        Environment.MEDIA_MOUNTED_READ_ONLY == state) {
        return true
      } else {
        return false
      }
    }

    /**
     * Returns null for a null context, a null or empty name, or a missing directory; the file
     * itself is not created.
     */
    fun filesFile(context: Context?, name: String?): File? {
      var file: File? = null
      if (context != null && name != null && !name.isEmpty()) {
        val dir = context.filesDir
        if (dir != null) {
          file = File(dir, name)
        }
      }
      return file
    }

    fun cacheFile(context: Context?, name: String?): File? {
      var file: File? = null
      if (context != null && name != null && !name.isEmpty()) {
        val dir = context.cacheDir
        if (dir != null) {
          file = File(dir, name)
        }
      }
      return file
    }

    /**
     * A null type becomes an empty string before it is passed to getExternalFilesDir.
     */
    fun externalFilesFile(context: Context?, type: String?, name: String?): File? {
      var file: File? = null
      if (context != null && name != null && !name.isEmpty()) {
        var _type = type
        if (_type == null) {
          _type = ""
        }
        val dir = context.getExternalFilesDir(_type)
        if (dir != null) {
          file = File(dir, name)
        }
      }
      return file
    }

    fun externalCacheFile(context: Context?, name: String?): File? {
      var file: File? = null;
      if (context != null && name != null && !name.isEmpty()) {
        val dir = context.getExternalCacheDir()
        if (dir != null) {
          file = File(dir, name);
        }
      }
      return file;
    }

    /**
     * Needs the private bit 0x01 plus files 0x04 and/or cache 0x08. The prefer bit 0x20 tries the
     * files dir first, otherwise cache comes first. Example: 0x0D tries cache, then files.
     */
    fun resolveFile(context: Context?, flags: Int, name: String?): File? {
      var f: File? = null;
      if (context != null && hasPrivateFlag(flags) && name != null && !name.isEmpty()) {
        if (hasPreferFlag(flags)) {
          if (hasFilesFlag(flags)) {
            f = filesFile(context, name);
          }
          if (f == null && hasCacheFlag(flags)) {
            f = cacheFile(context, name);
          }
        } else { // !prefer
          if (hasCacheFlag(flags)) {
            f = cacheFile(context, name);
          }
          if (f == null && hasFilesFlag(flags)) {
            f = filesFile(context, name);
          }
        }
      }
      return f;
    }

    /**
     * Same order as resolveFile, but gated on the external bit 0x02 and using the app's external
     * directories.
     */
    fun resolveExternalFile(context: Context?, flags: Int, type: String?, name: String?): File? {
      var f: File? = null;
      if (context != null && hasExternalFlag(flags) && name != null && !name.isEmpty()) {
        if (hasPreferFlag(flags)) {
          if (hasFilesFlag(flags)) {
            f = externalFilesFile(context, type, name);
          }
          if (f == null && hasCacheFlag(flags)) {
            f = externalCacheFile(context, name);
          }
        } else { // !prefer
          if (hasCacheFlag(flags)) {
            f = externalCacheFile(context, name);
          }
          if (f == null && hasFilesFlag(flags)) {
            f = externalFilesFile(context, type, name);
          }
        }
      }
      return f;
    }

    /**
     * The fallback bit 0x10 tries external first and internal second; without it internal is tried
     * first. Example: 0x1B checks that storage is readable, then tries external cache, then
     * internal cache. Internal needs 0x01, so 0x16 yields null when external fails.
     */
    fun resolvePath(context: Context?, flags: Int, type: String?, name: String?): File? {
      var f: File? = null;
      if (context != null && name != null && !name.isEmpty()) {
        var external = hasExternalFlag(flags);
        if (external) {
          if (hasWritableFlag(flags)) {
            // external media should only be modified when state is mounted
            external = isExternalMounted();
          } else {
            external = isExternalReadable()
          }
        }
        // When external storage is unusable or not requested, only internal locations are tried.
        if (external) {
          if (hasFallbackFlag(flags)) {
            // external then fallback
            f = resolveExternalFile(context, flags, type, name);
            if (f == null) {
              f = resolveFile(context, flags, name);
            }
          } else {
            f = resolveFile(context, flags, name);
            if (f == null) {
              f = resolveExternalFile(context, flags, type, name);
            }
          }
        } else {
          f = resolveFile(context, flags, name);
        }
      }
      return f
    }

    /**
     * Keeps the parent directory and swaps only the last path segment, so /x/cache/dl_0 becomes
     * /x/cache/<name>. It returns null if renameTo fails.
     */
    fun renameFile(file: File?, name: String?): File? {
      var renamed: File? = null;
      if (file != null && name != null && !name.isEmpty()) {
        val originalPath = file.absolutePath
        val renamePath = StringBuilder().append(originalPath, 0, originalPath.lastIndexOf('/') + 1).append(name).toString()
        val newFile = File(renamePath)
        if (file.renameTo(newFile)) {
          renamed = newFile
        }
      }
      return renamed
    }

    /**
     * Writes and hashes the same bytes in 1024-byte chunks, so the digest matches the file
     * content. It returns null on any caught failure, possibly leaving a partial file. The caller
     * closes the stream.
     */
    fun copyAndDigest(stream: InputStream?, file: File?): String? {
      var digest: String? = null
      if (stream != null && file != null) {
        try {
          val md5 = MessageDigest.getInstance("MD5")
          FileOutputStream(file).use { output ->
            val buffer = ByteArray(1024)
            while (true) {
              val b = stream.read(buffer)
              if (-1 != b) {
                output.write(buffer, 0, b)
                md5.update(buffer, 0, b)
              } else {
                break;
              }
            }
          }
          val md5Bytes = md5.digest()
          digest = AppUtil.toHexString(md5Bytes)
        } catch (e: IllegalArgumentException) {
          KHLog.info("Digest: ${e}")
        } catch (e: NoSuchAlgorithmException) {
          KHLog.info("Digest: ${e}")
        } catch (e: FileNotFoundException) {
          KHLog.info("File: ${e}")
        } catch (e: IOException) {
          KHLog.info("File: ${e}")
        }
      }
      return digest
    }

    /**
     * Bits: 0x01 private, 0x02 external, 0x04 files, 0x08 cache, 0x10 fallback, 0x20 prefer, 0x40
     * writable.
     */
    fun hasPrivateFlag(flags: Int): Boolean {
      return ((flags and 0x01) != 0);
    }
    fun hasExternalFlag(flags: Int): Boolean {
      return ((flags and 0x02) != 0);
    }
    fun hasFilesFlag(flags: Int): Boolean {
      return ((flags and 0x04) != 0);
    }
    fun hasCacheFlag(flags: Int): Boolean {
      return ((flags and 0x08) != 0);
    }
    fun hasFallbackFlag(flags: Int): Boolean {
      return ((flags and 0x10) != 0);
    }
    fun hasPreferFlag(flags: Int): Boolean {
      return ((flags and 0x20) != 0);
    }
    fun hasWritableFlag(flags: Int): Boolean {
      return ((flags and 0x40) != 0);
    }
  }
}
