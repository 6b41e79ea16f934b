/*
 * A BroadcastReceiver that watches package install and removal broadcasts for one package name
 * given at construction, and passes matching events to a PackageChangeCallback. Every add or
 * remove broadcast prints a line, whether or not it matches. The one exception is a match with no
 * callback, which returns before printing.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PluginInstallListener     // 传入要检测的包名
// 实例化对象，将要检测的包名传入
    (private val listener: PackageChangeCallback?, pluginPackageName: String) :
    BroadcastReceiver() {
    // The package compared against each broadcast; it is assigned once in init.
    private val packageName // 要监听的包名
            : String

    interface PackageChangeCallback {
        fun onPackageAdded(packageName: String?)
        fun onPackageRemoved(packageName: String?)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.getAction()
        if (Intent.ACTION_PACKAGE_ADDED == action) {
            // The package name is the scheme-specific part of the data URI, e.g. "package:com.x"
            // gives "com.x". A missing URI gives null, which never equals packageName.
            val `package`: String? = intent.data?.schemeSpecificPart
            if ((`package` == packageName)) {
                // Returning here also skips the print below, so matching events are not logged
                // when no callback is set.
                if (listener == null) {
                    return
                }
                listener.onPackageAdded(`package`)
            }
            val msg: String = "安装了:" + `package` + "包名的程序"
            println(msg)
        } else if (Intent.ACTION_PACKAGE_REMOVED == action) {
            // Uses the same extraction and comparison as the install branch, but calls
            // onPackageRemoved.
            val `package`: String? = intent.data?.schemeSpecificPart
            if ((`package` == packageName)) {
                if (listener == null) {
                    return
                }
                listener.onPackageRemoved(`package`)
            }
            val msg: String = "卸载了:" + `package` + "包名的程序"
            println(msg)
        }

    }

    init {
        this.packageName = pluginPackageName
    }
}
