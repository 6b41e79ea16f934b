/*
 * Hosts the account center: start() launches it with a case name in the intent, and onCreate
 * prepares an empty form stack and, only for a non-empty case, calls onCreate2 on every registered
 * ActivityListener. Forms are shown through state(), which builds a BaseForm subclass by
 * reflection from an argument map and either dismisses the current form or hides it on the stack
 * for back() to restore. Lifecycle, result and new-intent events are forwarded to listeners kept
 * in the companion. The companion also holds the latest instance and one loading dialog shared by
 * all callers, so these survive across activity instances.
 */
package com.sytevo.lantian.vhaiw.ui

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ptkj.ui.BindWithPhoneForm
import com.sytevo.lantian.vhaiw.ptkj.ui.JoinWithPhoneForm
import com.sytevo.lantian.vhaiw.ptkj.ui.LoginForm
import java.util.HashMap
import java.util.Vector
import kotlin.jvm.JvmStatic

/**
 * 账号中心
 */
class QWActivity : FragmentActivity(), YQConstants {

    /**
     * 业务名称
     */
    var case: String? = null
        private set
    /**
     * 当前Form
     */
    var form: BaseForm? = null
        private set
    /**
     * Holds hidden forms in push order, with the last element restored first by back(). It is
     * created in onCreate, so every method that uses it with !! needs onCreate to have run.
     */
    private var mStack: Vector<BaseForm>? = null

    /**
     * 栈中的登录Form，没有则为null
     */

    val loginForm: LoginForm?
        get() {
            // Only the stack is searched, not the current form, and the oldest matching form is
            // returned when there are several.
            if (mStack != null && !mStack!!.isEmpty()) {
                for (i in 0 until mStack!!.size) {
                    val baseForm = mStack!![i]
                    if (baseForm is LoginForm) {
                        return baseForm
                    }
                }
            }
            return null
        }

    /**
     * 栈中的绑定Form，没有则为null
     */

    val bindForm: BindWithPhoneForm?
        get() {
            // As with loginForm, a BindWithPhoneForm that is currently showing is not in the
            // stack, so it yields null here.
            if (mStack != null && !mStack!!.isEmpty()) {
                for (i in 0 until mStack!!.size) {
                    val baseForm = mStack!![i]
                    if (baseForm is BindWithPhoneForm) {
                        return baseForm
                    }
                }
            }
            return null
        }

    /**
     * 栈中的加入Form，没有则为null
     */

    val joinForm: JoinWithPhoneForm?
        get() {
            // Returns the oldest stacked JoinWithPhoneForm, and ignores the current form.
            if (mStack != null && !mStack!!.isEmpty()) {
                for (i in 0 until mStack!!.size) {
                    val baseForm = mStack!![i]
                    if (baseForm is JoinWithPhoneForm) {
                        return baseForm
                    }
                }
            }
            return null
        }

    /**
     * Activity生命周期监听接口
     */
    interface ActivityListener {

        /**
         * Activity销毁
         */
        fun onDestroy2(aActivity: QWActivity)

        /**
         * 配置数据改变
         */
        fun onConfigurationChanged2(aActivity: QWActivity, aConfig: Configuration?)

        /**
         * 结果回调
         * @return 返回true表示已处理
         */
        fun onActivityResult2(aActivity: QWActivity, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean

        /**
         * 新Intent触发
         * @return 返回true表示已处理
         */
        fun onNewIntent2(aActivity: QWActivity, aIntent: Intent?): Boolean

        /**
         * Activity创建
         */
        fun onCreate2(aActivity: QWActivity?, aSavedInstanceState: Bundle?): Boolean

        /**
         * Activity暂停
         */
        fun onPause2(aActivity: QWActivity)

        /**
         * Activity继续
         */
        fun onResume2(aActivity: QWActivity)
    }

    override fun onCreate(aSavedInstanceState: Bundle?) {
        super.onCreate(aSavedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        SyteVo.instance

        // The layout is looked up by resource name at runtime rather than through a generated R
        // field.
        setContentView(AppUtil.getLayoutId(this, "mosdk_platform_activity"))
        mStack = Vector()

        // This fills the static reference returned by getInstance(); onDestroy sets it back to
        // null.
        activity = this

        val caseName = intent.getStringExtra(CASE_NAME)
        // If the case extra is missing or empty, no listener is told about the creation, and the
        // activity shows only its bare layout. The Boolean returned by onCreate2 is ignored.
        if (caseName != null && caseName.length != 0) {
            this.case = caseName
            for (i in 0 until gListeners.size) {
                gListeners.elementAt(i).onCreate2(this, aSavedInstanceState)
            }
        } else {
            KHLog.info("MOActivity.onCreate: invalid case")
        }
    }

    override fun onDestroy() {
        hideForm()
        // The loading dialog is shared process-wide. It is dismissed here only when its context
        // wraps this activity, so a loading dialog started from another context stays up.
        if ((gDialog?.context as? ContextWrapper)?.baseContext === this) hideLoading()
        for (i in 0 until gListeners.size) {
            gListeners.elementAt(i).onDestroy2(this)
        }
        activity = null

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        for (i in 0 until gListeners.size) {
            gListeners.elementAt(i).onPause2(this)
        }
    }

    override fun onResume() {
        super.onResume()
        for (i in 0 until gListeners.size) {
            gListeners.elementAt(i).onResume2(this)
        }
    }

    override fun onConfigurationChanged(aConfig: Configuration) {
        super.onConfigurationChanged(aConfig)

        for (i in 0 until gListeners.size) {
            gListeners.elementAt(i).onConfigurationChanged2(this, aConfig)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(SyteVo.instance.attachBaseContext(newBase))
    }

    /**
     * Listeners are asked in registration order. The first one that returns true stops the loop,
     * and then neither later listeners nor super see the result.
     */
    override fun onActivityResult(aRequestCode: Int, aResultCode: Int, aData: Intent?) {
        for (i in 0 until gListeners.size) {
            if (gListeners.elementAt(i).onActivityResult2(this, aRequestCode, aResultCode, aData)) {
                return
            }
        }
        super.onActivityResult(aRequestCode, aResultCode, aData)
    }

    /**
     * The same first-true-wins rule as onActivityResult applies, so super.onNewIntent runs only
     * when no listener claims the intent.
     */
    override fun onNewIntent(aIntent: Intent) {
        for (i in 0 until gListeners.size) {
            if (gListeners.elementAt(i).onNewIntent2(this, aIntent)) {
                return
            }
        }
        super.onNewIntent(aIntent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The initial back key press is consumed, so the default back handling does not run for it.
     * Only repeat events (repeatCount > 0) and other keys reach super.
     */
    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent): Boolean {
        return if (KeyEvent.KEYCODE_BACK == aKeyCode && aEvent.repeatCount == 0) {
            true
        } else super.onKeyDown(aKeyCode, aEvent)
    }

    /**
     * 切换Form
     * @param aFormClass Form类型
     */
    fun state(aFormClass: Class<*>) {
        // The class is wrapped in a fresh map under "arg.class", and the form replaces the current
        // one without pushing it.
        val args = HashMap<String, Any>()
        args["arg.class"] = aFormClass
        state(args, false)
    }

    /**
     * 切换Form
     * @param aFormClass Form类型
     * @param aPushed 是否加入栈
     */
    fun state(aFormClass: Class<*>, aPushed: Boolean) {
        val args = HashMap<String, Any>()
        args["arg.class"] = aFormClass
        state(args, aPushed)
    }

    /**
     * 切换Form
     * @param aFormClass Form类型
     * @param aArgs 参数队列
     */
    fun state(aFormClass: Class<*>, aArgs: HashMap<String, Any>?) {
        if (aArgs == null) {
            KHLog.info("MOActivity.state: invalid arguments")
            return
        }

        // The caller's own map is modified and then handed to the new form's constructor, so the
        // "arg.class" entry stays in it afterwards.
        aArgs["arg.class"] = aFormClass
        state(aArgs, false)
    }

    /**
     * 切换Form
     * @param aFormClass Form类型
     * @param aArgs 参数队列
     * @param aPushed 是否加入栈
     */
    fun state(aFormClass: Class<*>, aArgs: HashMap<String, Any>?, aPushed: Boolean) {
        if (aArgs == null) {
            KHLog.info("MOActivity.state: invalid arguments")
            return
        }

        aArgs["arg.class"] = aFormClass
        state(aArgs, aPushed)
    }

    /**
     * 切换Form
     * @param aArgs 参数队列
     * @param aPushed 是否加入栈
     * @return 是否切换成功
     */
    fun state(aArgs: HashMap<String, Any>?, aPushed: Boolean): Boolean {
        // This returns false, with nothing shown, for a null map, a missing or non-Class
        // "arg.class" entry, or a class that does not extend BaseForm.
        if (aArgs == null) {
            KHLog.info("MOActivity.state: invalid arguments")
            return false
        }

        val aFormClass = aArgs["arg.class"]
        if (aFormClass == null || aFormClass !is Class<*>) {
            KHLog.info("MOActivity.state: invalid class")
            return false
        }
        if (!BaseForm::class.java.isAssignableFrom(aFormClass)) {
            KHLog.info("MOActivity.state: invalid form class - " + aFormClass.name)
            return false
        }

        // A form that exists but is not showing is neither pushed nor dismissed. It is simply
        // dropped when form is cleared below.
        if (form != null && form!!.isShowing) {
            if (aPushed) {
                form!!.hide()
                mStack!!.addElement(form!!)
            } else {
                form!!.dismiss()
            }
        }
        // The current form is cleared before construction, so if construction fails there is no
        // current form, even though the old one is already gone.
        form = null;

        try {
            // The lookup needs a public constructor whose parameter types are exactly QWActivity
            // and the map's runtime class. For example, passing a LinkedHashMap requires a
            // (QWActivity, LinkedHashMap) constructor, and a missing match ends in the catch below
            // with false returned.
            val constructor = aFormClass.getConstructor(javaClass, aArgs.javaClass)
            val obj = constructor.newInstance(this, aArgs)
            form = obj as BaseForm
            form!!.show()
            return true
        } catch (e: Exception) {
            KHLog.info("MOActivity.state: newInstance - $e")
        }

        return false
    }

    /**
     * 当前栈里是否有元素
     */
    fun canBack(): Boolean {
        // Returns true when back() has a stacked form to restore.
        return !mStack!!.isEmpty()
    }

    /**
     * 后退一个位置
     */
    fun back() {
        // Example: state(A), then state(B, true), then state(C, true) leaves the stack as [A, B]
        // with C current. back() then dismisses C, shows B again and leaves [A].
        if (mStack!!.isEmpty()) {
            KHLog.info("MOActivity.state: empty stack")
            return
        }
        form!!.dismiss()
        val index = mStack!!.size - 1
        val nextForm = mStack!!.elementAt(index)
        mStack!!.removeElementAt(index)
        KHLog.info("MOActivity.back: $index ${nextForm.javaClass.name}")
        form = nextForm
        form!!.show()
    }

    /**
     * 关闭所有Form并清空栈
     */
    fun clear() {
        // Everything is dismissed first and the stack emptied last, so canBack() is false
        // afterwards.
        if (form != null) {
            form!!.dismiss()
            form = null
        }

        for (i in 0 until mStack!!.size) {
            mStack!!.elementAt(i).dismiss()
        }
        mStack!!.clear()
    }

    /**
     * 关闭当前Form及栈中的Form
     */
    fun hideForm() {
        // The current form is detached before it is dismissed. Unlike clear(), the stack is not
        // emptied, so the stacked dialogs are dismissed but still referenced, and canBack() keeps
        // its value.
        val aForm = form
        form = null
        if (aForm != null && aForm.isShowing) {
            aForm.dismiss()
        }

        if (mStack!!.size == 0) {
            return
        }
        for (i in 0 until mStack!!.size) {
            val form = mStack!!.elementAt(i)
            if (form != null) {
                form.dismiss()
            }
        }
    }

    /**
     * 关闭界面
     */
    fun dismiss() {
        // Finishing leads to onDestroy, which calls hideForm again on the already cleared state.
        hideForm()
        case = ""
        finish()
    }

    /**
     * 显示加载动画
     * @param aMsgTxt 显示文字的字符串资源名
     */
    fun showLoading(aMsgTxt: String?) {
        showLoading(this, aMsgTxt)
    }

    companion object {

        /**
         * 业务名称KEY
         */
        const val CASE_NAME = "case"
        /**
         * 业务参数KEY
         */
        const val CASE_PARAMS = "case.params"

        /**
         * Set to the newest created instance and set back to null by whichever instance is
         * destroyed.
         */
        private var activity: QWActivity? = null
        /**
         * Shared by all instances for the life of the process. Adding the same listener twice
         * makes it run twice per event, and removeListener drops only the first occurrence.
         */
        private val gListeners = Vector<ActivityListener>()

        /**
         * The single loading dialog. showLoading replaces it, and hideLoading dismisses it and
         * sets it to null.
         */
        private var gDialog: Dialog? = null

        /**
         * 添加回调监听
         */
        @JvmStatic
        fun addListener(aListener: ActivityListener?) {
            if (aListener == null) {
                return
            }
            gListeners.addElement(aListener)
        }

        @JvmStatic
        fun registerListener(aListener: ActivityListener?) = addListener(aListener)

        @JvmStatic
        fun unregisterListener(aListener: ActivityListener?) = removeListener(aListener)

        @JvmStatic
        fun getInstance(): QWActivity? = activity

        /**
         * 清除回调监听
         */
        @JvmStatic
        fun removeListener(aListener: ActivityListener?) {
            if (aListener == null) {
                return
            }
            gListeners.removeElement(aListener)
        }

        /**
         * 启动SDK界面
         * @param aCase 业务类型
         */
        fun start(aContext: Context, aCase: String?) {
            // A null or empty aCase still launches the activity, but onCreate then skips every
            // listener.
            val intent = Intent(aContext, QWActivity::class.java)
            intent.putExtra(CASE_NAME, aCase)

            aContext.startActivity(intent)
        }

        /**
         * 显示加载动画
         * @param aMsgTxt 显示文字的字符串资源名，为空时不设置文字
         */
        @JvmStatic
        fun showLoading(aActivity: Context?, aMsgTxt: String?) {
            if (aActivity == null) {
                return
            }

            var msgTxt = aMsgTxt
            if (msgTxt == null) {
                msgTxt = ""
            }

            // Any earlier loading dialog is closed first, so at most one is tracked in gDialog.
            hideLoading()
            val dialog = Dialog(aActivity, AppUtil.getStyleId(aActivity, "mosdk_loading_dialog"))
            val window = dialog.window
            // A fresh LayoutParams replaces the window's attributes wholesale, centering the
            // dialog with zero offsets.
            val lp = WindowManager.LayoutParams()
            lp.x = 0
            lp.y = 0
            lp.gravity = Gravity.CENTER
            window!!.attributes = lp

            val inflater = LayoutInflater.from(aActivity)
            val view = inflater.inflate(AppUtil.getLayoutId(aActivity, "mosdk_platform_loading"), null)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(view)

            val loadingImg = view.findViewById<View>(R.id.mosdk_id_loading_img) as ImageView
            val textView = view.findViewById<View>(R.id.mosdk_id_loading_text) as TextView
            // The text is treated as a string resource name resolved through AppUtil. A null or
            // empty value leaves the layout's default text in place.
            if (msgTxt.isNotEmpty()) {
                val id = AppUtil.getStringRes(aActivity, msgTxt)
                textView.text = id
            }
            (loadingImg.background as AnimationDrawable).start()
            gDialog = dialog
            if (null == gDialog) {
                KHLog.info("mosdk: showLoading null == gDialog")
            }
            dialog.show()
        }

        /**
         * 关闭加载动画
         */
        @JvmStatic
        fun hideLoading() {
            KHLog.info("mosdk:MOActivity hideLoading()")
            if (null == gDialog) {
                KHLog.info("mosdk:MOActivity hideLoading() null == aDialog || null == gActivity")
                return
            }
            val aDialog: Dialog? = gDialog
            // A dialog that is not showing is only forgotten, not dismissed. Null-pointer and
            // illegal-argument errors raised while dismissing are printed rather than passed on.
            if (aDialog!!.isShowing) {
                try {
                    aDialog.dismiss()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } finally {
                    KHLog.info("mosdk:MOActivity hideLoading() there is a error")
                }
            }

            // The reference is cleared on every path past the null check, so the next call returns
            // early.
            gDialog = null
            KHLog.info("mosdk:MOActivity hideLoading()")
        }
    }
}
