/*
 * A floating button overlay that the host adds through WindowManager, with a row of menu items
 * built from a comma-separated list of type codes held in SyteVo settings; each code gets an icon
 * and a configurable title. Touches on the view drag the whole window, snap it to the nearest side
 * edge when released, and toggle the menu on short taps. Dropping the button on one side sets
 * menuOrientation, which expandMenu reads to open the menu toward the screen centre. setParams
 * must be given the window's layout params before the first drag or drop, because the touch code
 * dereferences them with !!. Hiding the menu schedules a fade to 30% opacity, and expanding it
 * restores full opacity.
 */
package com.sytevo.lantian.vhaiw.floatwindow.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.floatwindow.FloatMenuListener
import com.sytevo.lantian.vhaiw.floatwindow.animation.FloatWindowMenuAnimation
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import kotlin.math.ceil

class FloatLayout : FrameLayout {

    /**
     * View-local press position, used as the offset between the finger and the window's top-left
     * corner while dragging.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    /**
     * Times of the last press and release, compared on release to tell a tap from a long press.
     */
    private var lastTouchTime: Long = 0
    private var lastDownTime: Long = 0

    private var mContext: Context
    private val windowManager: WindowManager

    private val floatButton: ImageView
    private val menuLayout: LinearLayout
    /**
     * The window's params are mutated in place and passed back to updateViewLayout to move the
     * window.
     */
    private var windowParams: WindowManager.LayoutParams? = null
    private var isClick = false
    /**
     * Filled only by the single-argument constructor; through the two-argument constructor these
     * stay 0.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Side the menu opens toward; changed only after a drag ends, so the default holds until the
     * button is first moved.
     */
    private var menuOrientation =
            FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht

    private var isMenuExpanded: Boolean = false // 菜单展开状态
    /**
     * Stays empty when the config value is missing, which gives the menu no items and a computed
     * width of 0.
     */
    private var types: Array<String>? = emptyArray()
    private var isMoved = false // 是否发生拖动

    private var floatWindowListener: FloatMenuListener? = null


    /**
     * Delegating first ensures windowManager is assigned before it is read here; on KitKat and
     * later getRealSize includes system bar areas.
     */
    constructor(context: Context) : this(context, null) {
        this.mContext = context
        val display = windowManager.defaultDisplay
        val point = Point()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point)
        }else{
            display.getSize(point)
        }
        screenHeight = point.y
        screenWidth = point.x
    }

    /**
     * Returns early when the types setting is null or empty, so no menu items are added and the
     * button is not brought to front.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mContext = context
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        LayoutInflater.from(mContext).inflate(R.layout.mosdk_float_window_layout, this)
        floatButton = findViewById(R.id.id_mosdk_floatwindow_btn)
        floatButton.setImageDrawable(ImageLoader.getDrawable(context, "mosdk_fw_bg"))
        menuLayout = findViewById(R.id.id_mosdk_floatwindow_menu)
        val str = SyteVo.getInstance().getValue(typesKey)
        if (str == null || str.length == 0){
            KHLog.error("mosdk: mosdk_fw_types 设置错误")
            return
        }
        // Split has no trimming, so "uc, cs" yields " cs", which matches no case and gets no icon
        // and an empty title.
        types = str.split(",").toTypedArray()
        for (i in types!!.indices) {
            // Resource IDs are resolved by name at runtime in the host package rather than through
            // R.
            val itemLayoutId = mContext.resources.getIdentifier(
                    "mosdk_float_window_item_layout", "layout",
                    mContext.packageName)
            val itemLayout = LayoutInflater.from(mContext).inflate(
                    itemLayoutId, null) as RelativeLayout

            val itemImageId = mContext.resources.getIdentifier(
                    "id_mosdk_floatwindow_item_image", "id",
                    mContext.packageName)
            val itemTitleId = mContext.resources.getIdentifier(
                    "id_mosdk_floatwindow_item_tittle", "id",
                    mContext.packageName)


            val type = types!![i]
            var icon : Bitmap? = null
            // Unrecognised codes leave icon null, so the item keeps whatever image its layout
            // defines.
            when (type) {
                "uc" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_user_center")
                "cs" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_kefu_image")
                "sv" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_chuzhi_image")
                "ca" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_huodong_image")
                "f" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_facebook_image")
                "a" -> icon = ImageLoader.getBitmap(mContext, "mosdk_fw_gonggao_iamge")
            }

            val image = itemLayout.findViewById<ImageView>(itemImageId)
            if (icon != null)
                image.setImageBitmap(icon)

            itemLayout.findViewById<TextView>(itemTitleId).text = getButtonTitle(type)

            val index = i
            // Order on click: listener callback, per-type handling, then collapse the menu if it
            // is open.
            itemLayout.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    Log.i("floatwindow", "点击了第 $index 个按钮")
                    if (floatWindowListener != null) {
                        floatWindowListener!!.didSelectItem(index, type)
                    }
                    onItemSelected(index)

                    if (isMenuExpanded)
                        hideMenu()
                }
            })

            menuLayout.addView(itemLayout)
        }
        floatButton.bringToFront()
    }

    fun setFloatWindowListener(listener: FloatMenuListener?) {
        floatWindowListener = listener
    }

    /**
     * rawX/rawY are screen coordinates and event.x/y are view-local. Window x = rawX − downX keeps
     * the finger on the same spot of the button; pressing at local x 20 and moving to raw x 300
     * puts the window at x 280.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.rawX.toInt()
        val touchY = event.rawY.toInt()
        // drag 处理
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //记录触摸点坐标
                lastDownTime = System.currentTimeMillis()
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging is disabled while the menu is open.
                if (isMenuExpanded == true)
                    return false

                val currentX = event.x
                val currentY = event.y
                // A move counts as a drag only past 3 pixels on either axis, so small jitter still
                // ends as a tap.
                if (Math.abs(downX - currentX) > 3 || Math.abs(downY - currentY) > 3) {
                    windowParams!!.x = (touchX - downX).toInt()
                    windowParams!!.y = (touchY - downY).toInt()
                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(this, windowParams)
                    isMoved = true
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isMoved){
                    var orientation : FloatWindowMenuAnimation.floatMenuOrientation ;
                    // Dropping on the right half opens the menu leftward. With screenWidth 1080, a
                    // release at rawX 700 is past 540, giving left orientation and x = 1080 −
                    // width.
                    if(event.rawX > screenWidth / 2) {
                        orientation = FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationLeft
                    } else {
                        orientation = FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht
                    }

                    // 自动吸附到左右边缘
                    if (event.rawX < screenWidth / 2) {
                        windowParams!!.x = 0
                    } else {
                        windowParams!!.x = screenWidth - width
                    }
                    windowParams!!.y = (touchY - downY).toInt()
                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(this, windowParams)
                    menuOrientation = orientation
                }
                else {
                    // A release within 500 ms of the press toggles the menu; a longer press
                    // without movement does nothing.
                    lastTouchTime = System.currentTimeMillis()
                    if (lastTouchTime - lastDownTime > 500.0) {
                        isClick = false
                    } else {
                        isClick = true
                    }
                    if (isClick) {
                        if (isMenuExpanded)
                            hideMenu()
                        else
                            expandMenu()
                    }
                }

                // Reset so the next gesture starts as a potential tap.
                isMoved = false
            }
        }
        // Returning true, including for ACTION_DOWN, keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true
    }

    private fun expandMenu() {
        // When SyteVo reports the window as already expanded, nothing changes and no callbacks
        // fire.
        if (SyteVo.getInstance().floatWindowExpaned(mContext)) return

        // onDismiss fires before the layout change and onShow after it.
        if (floatWindowListener != null)
            floatWindowListener!!.onDismiss()

        // Undoes the 0.3 alpha set by scheduleFadeOut.
        alpha = 1f
        val buttonParams = LayoutParams(floatButton.layoutParams)
        val menuParams = LayoutParams(menuLayout.layoutParams)
        val displayMetrics = mContext.resources.displayMetrics
        val scale = displayMetrics.density
        // Left orientation pins the button to the end edge and pushes the menu away from it with a
        // right margin; right orientation mirrors this.
        if (menuOrientation == FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationLeft) {
            buttonParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            // Sizes are dp converted to pixels: a 45 dp margin clears the button and each item
            // takes 37 dp. At density 2 with 4 items, the margin is 90 px and the width is 296 px.
            menuParams.rightMargin = ceil(45 * scale.toDouble()).toInt()
            menuParams.width = ceil(scale.toDouble() * types!!.size * 37).toInt()
            menuParams.leftMargin = 0
        } else if (menuOrientation == FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht) {
            buttonParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            menuParams.leftMargin = ceil(45 * scale.toDouble()).toInt()
            menuParams.width = ceil(scale.toDouble() * types!!.size * 37).toInt()
            menuParams.rightMargin = 0
        }
        floatButton.layoutParams = buttonParams
        menuLayout.layoutParams = menuParams
        menuLayout.visibility = View.VISIBLE
        floatButton.bringToFront()

        isMenuExpanded = true

        if (floatWindowListener != null)
            floatWindowListener!!.onShow()
    }

    fun setDragFlagViewVisibility(visibility: Int) {}

    fun setDragFlagViewText(nums: Int) {}

    /**
     * Listeners get onCancel before the menu is hidden and onReady after.
     */
    private fun hideMenu() {
        if (floatWindowListener != null)
            floatWindowListener!!.onCancel()

        menuLayout.visibility = View.GONE
        isMenuExpanded = false
        if (floatWindowListener != null)
            floatWindowListener!!.onReady()

        scheduleFadeOut()
    }

    /**
     * The Handler uses the calling thread's looper. Each call posts a new, uncancelled callback,
     * and the check at run time keeps the button opaque if the menu has been reopened within the 3
     * seconds.
     */
    private fun scheduleFadeOut() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!isMenuExpanded) { // 避免在展开菜单时隐藏
                    alpha = 0.3f // 设置半透明
                }
            }
        }, 3000)
    }

    /**
     * Expected to be the same params object used when adding this view to the WindowManager, since
     * drags update the window through it.
     */
    fun setParams(params: WindowManager.LayoutParams?) {
        windowParams = params
    }

    /**
     * 获取按钮标题
     */
    private fun getButtonTitle(type: String): String {
        // Codes without a case, or settings without a value, give an empty title.
        var title = ""
        val hw = SyteVo.getInstance()
        when (type) {
            "uc" -> title = hw.getValue(ucTitleKey) ?: ""
            "cs" -> title = hw.getValue(csTitleKey) ?: ""
            "f" -> title = hw.getValue(fTitleKey) ?: ""
            "a" -> title = hw.getValue(aTitleKey) ?: ""
            "ca" -> title = hw.getValue(caTitleKey) ?: ""
            "sv" -> title = hw.getValue(svTitleKey) ?: ""
        }

        return title
    }

    // 按类型区分的点击处理，目前各类型均无额外操作
    private fun onItemSelected(index: Int) {
        when (types?.get(index)) {
            "uc" -> {}
            "cs" -> {}
            "f" -> {}
            "a" -> {}
            "ca" -> {}
            "sv" -> {}
        }
    }

    /**
     * Setting keys read through SyteVo.getInstance().getValue for the item list and each item's
     * title.
     */
    companion object {
        private var typesKey = "mosdk_fw_types"
        private var ucTitleKey = "mosdk_fw_uc_btn_title"
        private var csTitleKey = "mosdk_fw_cs_btn_title"
        private var fTitleKey = "mosdk_fw_f_btn_title"
        private var aTitleKey = "mosdk_fw_a_btn_title"
        private var caTitleKey = "mosdk_fw_ca_btn_title"
        private var svTitleKey = "mosdk_fw_sv_btn_title"
    }

}
