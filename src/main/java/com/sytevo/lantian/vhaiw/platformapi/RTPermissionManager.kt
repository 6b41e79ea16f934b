/*
 * Requests Android runtime permissions from an Activity, either several at once or one at a time.
 * requestMultiplyPermissions sorts the permissions not yet granted by whether the system wants a
 * rationale shown, and requests the others directly. Only when none of those are left does it show
 * a non-cancelable dialog whose OK button re-requests the rationale ones. requestPermission
 * handles a single permission, mapping it to a fixed request code, and opens the app's settings
 * screen when the permission was denied and a rationale is wanted. Results come back to the
 * Activity under those request codes.
 */
package com.sytevo.lantian.vhaiw.platformapi

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.YQConstants

class RTPermissionManager : YQConstants {
    private var mActivity: Activity? = null
    private var mContext: Context? = null

    /**
     * 批量请求权限，适用于一次性申请多个权限
     *
     * @param permissions         请求的权限用 Manifest.permission.XXXX 表示
     * @param activity            权限申请触发的环境
     * @param callBackRequestCode 自定义的权限申请回调请求码，例如用于识别权限请求的是哪种权限
     * @param cancelListener      权限被拒绝之后，弹窗的点击事件
     */
    fun requestMultiplyPermissions(permissions: Array<String>, activity: Activity, callBackRequestCode: Int, cancelListener: OnClickListener) {
        // Example: with CAMERA never asked (no rationale) and RECORD_AUDIO denied once
        // (rationale), only CAMERA is requested now. RECORD_AUDIO waits for a later call in which
        // nothing else is pending. Granted permissions appear in neither list.
        val rationalePermissions: ArrayList<String?>? = getNoGrantedPermission(activity, permissions, true)
        val noRationalePermissions: ArrayList<String?>? = getNoGrantedPermission(activity, permissions, false)

        // A null list means checkSelfPermission threw, and then nothing is requested or shown.
        if (rationalePermissions != null && noRationalePermissions != null) {
            if (noRationalePermissions.size > 0) {
                ActivityCompat.requestPermissions(activity, noRationalePermissions.toTypedArray(), callBackRequestCode)
            } else if (rationalePermissions.size > 0) {
                showDialog(activity, "should open those permission", RetryPermissionListener(activity, rationalePermissions, callBackRequestCode), cancelListener)
            }
        }
    }

    /**
     * 获取没有通过的权限列表
     *
     * @param activity               上下文
     * @param requestPermissions     请求的权限
     * @param isShouldRationale      true 筛选：shouldShowRequestPermissionRationale 返回 true 的权限
     * false 筛选：shouldShowRequestPermissionRationale 返回 false 的权限
     * @return 权限列表
     */
    private fun getNoGrantedPermission(activity: Activity, requestPermissions: Array<String>, isShouldRationale: Boolean): ArrayList<String?>? {
        // Each call checks every permission again. Each non-granted entry lands in exactly one of
        // the two calls' lists, split by the rationale flag.
        val deniedPermissions = ArrayList<String?>()
        for (permission in requestPermissions) {
            val permissionCheck: Int
            try {
                permissionCheck = ActivityCompat.checkSelfPermission(activity, permission)
            } catch (e: RuntimeException) {
                // Any RuntimeException from the check drops the whole result, not just that one
                // permission.
                return null
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (isShouldRationale) {
                        deniedPermissions.add(permission)
                    }
                } else {
                    if (!isShouldRationale) {
                        deniedPermissions.add(permission)
                    }
                }
            }
        }
        return deniedPermissions
    }

    /**
     * 请求危险权限
     *
     * @param permission 请求的危险权限
     * @param activity   请求权限所处的活动
     */
    fun requestPermission(permission: String, activity: Activity) {
        //首先判断版本，小于 6.0 则不需要动态申请权限
        if (Build.VERSION.SDK_INT < 23) {
            KHLog.info("\u7cfb\u7edf\u7248\u672c\u5728 Android 6.0 \u4ee5\u4e0b\u4e0d\u9700\u8981\u52a8\u6001\u7533\u8bf7\u6743\u9650")
            return
        }
        //先判断权限是否开启
        var permissionCheck: Int
        try {
            permissionCheck = ActivityCompat.checkSelfPermission(activity, permission)
        } catch (e: java.lang.Exception) {
            KHLog.info("mosdk: $e")
            // Treating an exception as 0, which equals PERMISSION_GRANTED, means the method then
            // only logs.
            permissionCheck = 0
        }
        // -1 is PERMISSION_DENIED. Settings open only when the permission is denied and a
        // rationale is wanted. Otherwise a denied permission is requested and a granted one is
        // logged.
        if (permissionCheck != -1 || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                //没有权限则请求权限
                val callRequestCode: Int = getCallBackRequestCode(permission)
                ActivityCompat.requestPermissions(activity, arrayOf(permission), callRequestCode)
            } else {
                //权限已开启
                KHLog.info("mosdk: $permission 权限已开启不需要重新获取")
            }
        } else openSystemSettingsActivity(activity) //已拒绝过则打开应用设置
    }

    /**
     * Codes 100 to 108 identify the listed permissions. Any other permission gets 0.
     */
    private fun getCallBackRequestCode(permission: String): Int {
        when (permission) {
            PERMISSION_ACCESS_FINE_LOCATION -> return  105 //定位权限回调请求码
            PERMISSION_ACCESS_COARSE_LOCATION -> return  106 //近似定位权限回调请求码
            PERMISSION_RECORD_AUDIO -> return  100 //录音权限回调请求码
            PERMISSION_GET_ACCOUNTS -> return  101 //获得任何已知帐户列表权限回调请求码
            PERMISSION_READ_PHONE_STATE -> return  102 //访问电话状态权限回调请求码
            PERMISSION_CALL_PHONE -> return  103 //打电话权限回调请求码
            PERMISSION_CAMERA -> return  104 //拍照权限回调请求码
            PERMISSION_READ_EXTERNAL_STORAGE -> return  107 //读取存储卡权限回调请求码
            PERMISSION_WRITE_EXTERNAL_STORAGE -> return  108 //写入存储卡权限回调请求码
        }
        return 0
    }

    /**
     * 启动应用的设置界面
     *
     * @param activity 启动设置界面的活动
     */
    private fun openSystemSettingsActivity(activity: Activity) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.setData(uri)
        // request code of the app settings screen
        activity.startActivityForResult(intent, 110)
    }

    //重新申请权限监听
    private class RetryPermissionListener(private val activity: Activity, private val list: ArrayList<String?>, private val callBackRequestCode: Int) :
            DialogInterface.OnClickListener {

        /**
         * Re-requests the whole rationale list with the caller's request code, whatever button
         * index is reported.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            ActivityCompat.requestPermissions(activity, list.toTypedArray(), callBackRequestCode)
        }

    }

    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        return false
    }

    fun permissionDenied(permission: String?): Boolean {
        return false
    }

    fun permissionOwned(permission: String?): Boolean {
        return false
    }

    companion object {
        const val PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION" //定位权限
        const val PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION" //近似定位权限
        const val PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO" //录音权限
        const val PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS" //获得任何已知帐户列表权限
        const val PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE" //访问电话状态权限
        const val PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE" //打电话权限
        const val PERMISSION_CAMERA = "android.permission.CAMERA" //拍照权限
        const val PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE" //读取存储卡权限
        const val PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE" //写入存储卡权限


        private fun showDialog(activity: Activity, message: String, okListener: OnClickListener, cancelListener: OnClickListener) {
            // setCancelable(false) means the back key and outside taps do not close the dialog.
            // The caller's cancelListener handles the Cancel button.
            AlertDialog.Builder(activity).setCancelable(false).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", cancelListener).create().show()
        }
    }
}
