/*
 * Presents a tabbed dialog of social campaign activities (like, share, invite and a configurable
 * "model1" page), built from the comma-separated mosdk_activity_type setting. show() calls initUI,
 * which creates one header button per configured type and selects the first tab. changeTab first
 * fetches activity data from the server into actData; once the data arrives, it dispatches to the
 * matching create* method. Each create* method builds its scrolling content once, caches it in
 * contentTab by tab position, and rebuilds the footer button and help button on every switch.
 * Share and invite results come back through the FacebookShareCallback methods registered in the
 * constructor, while ad image callbacks fill the share tab's image button.
 */
package com.sytevo.lantian.facebook

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.FacebookException
import com.sytevo.lantian.vhaiw.AppUtil
import com.sytevo.lantian.vhaiw.FileTransfer
import com.sytevo.lantian.vhaiw.HNWLoaderActivity
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.ImageLoadTask
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResultCallback2
import com.sytevo.lantian.vhaiw.TQGameUser
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.imageloader.ImageLoader
import com.sytevo.lantian.vhaiw.ptkj.ui.SelectBindStyleForm
import com.sytevo.lantian.vhaiw.service.AdInfo
import com.sytevo.lantian.vhaiw.ui.BaseForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.io.File

/**
 * Dialog form that is registered with mShare as its event listener and also receives ad info and
 * download callbacks from FileTransfer. Tab logic relies on show() having run, so that the layouts
 * created by initUI exist.
 */
public class SnsViewForm : BaseForm, YQConstants, FacebookShareCallback, FileTransfer.AdListener, FileTransfer.DownloadListener {
    /**
     * Display metrics used by every TypedValue.applyDimension call to turn dp sizes into pixels.
     */
    private val metrics: DisplayMetrics
    private val mActivity: QWActivity
    var mUser: LTUser? = null
    var mGameUser: TQGameUser? = null

    private val mContext: Context
    /**
     * Share object from the ARG_ASHARE argument. It must be present, because the constructor
     * dereferences it with !! to register this form as its event listener.
     */
    private val mShare: Share?

    private val activity_like_type_str = "like"
    private val activity_share_type_str = "share"
    private val activity_invite_type_str = "invite"
    private val activity_mode1_type_str = "model1"

    /**
     * fbTab and contentTab are parallel lists indexed by tab position: fbTab holds the header
     * buttons, and contentTab holds each tab's lazily built ScrollView, which stays null until
     * that tab is first shown.
     */
    var fbTab = mutableListOf<Button>()
    var contentTab = mutableListOf<ScrollView?>()
    var likeDataTab: List<RelativeLayout> = mutableListOf()
    var likeNumTab = mutableListOf<String>()
    /**
     * Holds the raw type token for each tab position, not the display title; changeTab uses it to
     * pick the create* method.
     */
    var tableTitles = mutableListOf<String>()
    var tableTypes: Array<String>? = null

    /**
     * Activity data from FacebookActivityHttp, filled by requestActivityData. Key "1" must hold
     * the like info and key "3" the invite info, because both are read with !!. While the map is
     * empty, changeTab requests the data instead of drawing content.
     */
    var actData = HashMap<String, LikeRewardInfo>()

    private var mLikeCount: Int = 0
    private var mIsObjectLiked: Boolean = false
    /**
     * Currently shown description overlay, or null; showDes and closeDes keep at most one attached
     * to fbMainContent.
     */
    private var mDesView: RelativeLayout? = null
    internal var fblikeOpen: Int = 0
    /**
     * Bitmask of tabs already recorded through FacebookCache (0x01 like, 0x02 share, 0x04 invite).
     * It is reloaded from the stored "morlia_facebook_red" count after each new bit.
     */
    private var redVal: Int = 0
    /**
     * Invite progress counts copied from actData["3"] when the invite content is first built; the
     * footer progress text formats them.
     */
    private var mInviteNum : Int = 0
    private var mInviteMax : Int = 0
    private var scrollArrowImg : android.widget.ImageView? = null
    private var contentLayout : RelativeLayout? = null
    private var footerLayout : RelativeLayout? = null

    /**
     * adButton and ivIcon are set when the share tab content is built; until then the ad callbacks
     * skip them through safe calls.
     */
    internal var adButton: ImageButton? = null
    internal var ivIcon: android.widget.ImageView? = null
    /**
     * info is the latest ad received in adInfo, and file is its image on disk. downloaded compares
     * digests against info, so it expects adInfo to have run first.
     */
    private var info: AdInfo? = null
    private var file: File? = null
    private var fbClose: android.widget.ImageView? = null
    private var fbMainContent: android.widget.RelativeLayout? = null
    private var mSnsView: android.view.View? = null


    /**
     * Reads the share object and both users from aArgs under the companion keys. mUser and
     * mGameUser may be null here, but the later server requests dereference them with !!.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any?>) : super(aActivity, R.style.CustomDialog) {
        metrics = aActivity.resources.displayMetrics
        mActivity = aActivity
        mContext = context
        mShare = aArgs.get(ARG_ASHARE) as Share?

        mUser = aArgs.get(ARG_AUSER) as LTUser?
        mGameUser = aArgs.get(ARG_AGAMEUSER) as TQGameUser?

        mShare!!.setEventListener(this)
    }

    /**
     * Cancels the pending ad request by AD_NAME and, when an ad was received, its image download,
     * so these callbacks stop once the form stops.
     */
    override fun onStop() {
        super.onStop()
        val trans = SyteVo.instance.transfer
        trans.cancelAd(AD_NAME)
        info?.let {
            trans.cancelDownload(it.downloadUrl)
        }
    }

    /**
     * Maps a tab type token to its display title from SyteVo configuration. Only model1 has a
     * fallback ("model1") when the value is missing or empty; an unknown token logs a
     * configuration error and yields null, which leaves that tab button without text.
     */
    private fun getTitle(tableType:String):String?{
        val sytevo : SyteVo = SyteVo.instance
        var result : String? = null

        if (activity_like_type_str == tableType){
            result = sytevo.getValue("mosdk_facebook_t_like")
        } else if (activity_share_type_str == tableType){
            result = sytevo.getValue("mosdk_facebook_t_share")
        } else if (activity_invite_type_str == tableType){
            result = sytevo.getValue("mosdk_facebook_t_invite")
        } else if (activity_mode1_type_str == tableType){
            result = sytevo.getValue("mosdk_model_model1_title")
            if (result == null || result.isEmpty()){
                result = "model1"
            }
        } else {
            KHLog.info("mosdk：mosdk_activity_type 配置错误")
        }

        KHLog.info("result = " + result)
        return result
    }

    /**
     * Returns the first position in tableTypes whose token equals type, or 0 when none matches.
     * For example, with "like,share,like" the like content is stored and shown at position 0 even
     * when the third tab is clicked.
     */
    private fun getIndex(type:String) : Int{
        var index : Int = 0
        for (i in tableTypes!!.indices){
            if (tableTypes!![i] == type){
                index = i
                break
            }
        }
        return index
    }

    /**
     * Builds the whole form: inflates the layout, splits the tab configuration, creates and
     * positions the header buttons, and wires the close button. It then selects tab 0, which
     * starts the data request.
     */
    fun initUI() {
        KHLog.info("SnsView.==================initUI")
        val sytevo = SyteVo.instance
        setContentView(R.layout.mosdk_facebook_form)
        fbMainContent = findViewById(R.id.mosdk_facebook_maincontent) as RelativeLayout
        fbMainContent!!.setBackground(ImageLoader.getDrawable(context, "dmsdk_facebook_activity_bg"))

        //此处进行配置
        var typeString = sytevo.getValue("mosdk_activity_type")
        // A missing or empty setting falls back to all four tabs.
        if (typeString == null || typeString.isEmpty()){
            typeString = "like,share,invite,model1"
        }

        KHLog.info("activity_type = " + typeString)

        // Tokens are not trimmed, so "like, share" yields " share", which matches no type and
        // produces a null title and no content for that tab.
        tableTypes = typeString.split(",").toTypedArray()

        val tableNumbers : Int = tableTypes!!.size
        // Cleared before refilling so its positions match the freshly split tableTypes.
        if (!tableTitles.isEmpty()){
            tableTitles.clear()
        }


        /////////////////
        ////初始化tab////
        val fbHeader = findViewById(R.id.mosdk_facebook_header) as RelativeLayout
        // Total header width in dp that is divided among the tabs.
        val tabWidth = 298f
        val margin = 22f

        for (i in 0 until tableNumbers) {
            val type : String = tableTypes!![i]
            tableTitles.add(i, type)
            val tableTitle : String? = getTitle(type)

            val fbt = Button(mActivity)
            // Each tab needs a real view id because the next tab is positioned RIGHT_OF it.
            fbt.id = getViewCustomId()

            fbt.textSize = 15f
            fbt.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    // Captures the loop index, so each button selects its own position.
                    changeTab(i)
                }
            })
            fbt.setPadding(1, 1, 1, 1)
            fbt.text = tableTitle
            // Every tab after the first is widened by a 5 dp overlap and then pulled left by the
            // same amount through a negative leftMargin, so the backgrounds of neighbouring tabs
            // overlap.
            var leftMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 0f, metrics).toInt()
            if (i != 0) {
                leftMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5f, metrics).toInt()
            }


            val bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, margin, metrics).toInt()
            // The value handed to dpToPx is 298 divided by the tab count, plus leftMargin. With
            // four tabs the first gets 74.5, and the others get 74.5 plus the pixel value of 5 dp.
            val lp = RelativeLayout.LayoutParams(AppUtil.dpToPx(mActivity, tabWidth / tableNumbers + leftMargin),
                    ViewGroup.LayoutParams.MATCH_PARENT)
            // The first tab anchors at the parent's top-start corner, and every later one chains
            // to the right of the previous tab, so buttons must be added in order. The last-tab
            // branch applies the same rules as the middle ones.
            if (i == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_START)
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else if (i == tableNumbers - 1) {
                lp.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].id)
                lp.leftMargin = -leftMargin
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].id)
                lp.leftMargin = -leftMargin
            }

            fbHeader.addView(fbt,lp)
            // Position i gets its button and an empty content slot, which the create* method fills
            // on first display.
            fbTab.add(i, fbt)
            contentTab.add(i, null)
        }

        fbClose = findViewById(R.id.mosdk_facebook_close) as ImageView
        fbClose!!.setImageDrawable(ImageLoader.getDrawable(context, "dmsdk_facebook_activity_close_bg_b"))
        // Closing re-enables the floating window through SyteVo before dismissing the form.
        fbClose!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                SyteVo.instance.enableFloatWondowToShow(mActivity)
                close()
            }
        })
        ////////////////////////////
        val contentLayout = findViewById(R.id.mosdk_facebook_content) as RelativeLayout
        contentLayout.setBackground(ImageLoader.getDrawable(context, "dmsdk_facebook_activty_content_bg"))
        val footerLayout = findViewById(R.id.mosdk_facebook_bottom_content) as RelativeLayout

        // Kept in fields because every create* method adds its content and footer to these
        // containers.
        this.contentLayout = contentLayout
        this.footerLayout = footerLayout

        // Selecting tab 0 here triggers the first activity data request, since actData is still
        // empty.
        changeTab(0)
    }


    /**
     * View.generateViewId is used on API levels above 17; older devices fall back to
     * AppUtil.nextId.
     */
    private fun getViewCustomId(): Int {
        if (Build.VERSION.SDK_INT > 17) {
            return View.generateViewId()
        }
        return AppUtil.nextId()
    }

    /**
     * Decodes the cached ad image and shows it on adButton, hiding the ivIcon loading spinner,
     * only if decoding succeeds and the share content exists. A file that fails to decode leaves
     * the button unchanged.
     */
    private fun flushImage() {
        var input: Bitmap? = null
        file?.let {
            adButton?.let {
                input = BitmapFactory.decodeFile(file!!.absolutePath)
                if (input != null) {
                    adButton.let {
                        adButton!!.setImageBitmap(input)
                        ivIcon!!.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Opens the current ad's link; does nothing when no ad has arrived or when the link is null or
     * empty.
     */
    fun onAdPressed() {
        if (info == null) {
            KHLog.info("SnsV: Invalid the Ad Info!")
            return
        }

        val u = info!!.linkUrl
        if (u != null && u.isNotEmpty()) {
            AppUtil.openUrl(activity, u)
        }
    }

    /**
     * Stores the incoming ad and styles adButton when it exists, then looks for the image on disk
     * by digest. An existing regular file is shown straight away; otherwise the download is
     * started and downloaded() completes the flow.
     */
    override fun adInfo(activity: Activity?, newOne: AdInfo?) {
        if (newOne == null) {
            KHLog.info("SnsV.ai: null")
            return
        }

        info = newOne

        adButton?.let {
            it.setBackgroundColor(newOne.backgroundColor)
            it.contentDescription = info!!.description
        }

        // The path is keyed by the ad's digest, so an image already on disk is reused instead of
        // being downloaded again.
        val f = FileTransfer.resolvePath(activity, 63, "", newOne.digest)
        if (f != null && f.exists() && !f.isDirectory) {
            file = f
            flushImage()
        } else {
            SyteVo.instance.transfer.download(activity, newOne.downloadUrl, 0x7F, this)
        }
    }

    /**
     * Accepts a downloaded image only if its digest matches the current ad's digest; a mismatching
     * file, such as one from an earlier ad, is deleted. A null picture is ignored.
     */
    override fun downloaded(context: Context?, url: String, picture: File?, digest: String) {
        if (picture == null) {
            return
        }

        val d = info!!.digest
        KHLog.info("FBShare.downloaded: " + d)
        if (digest != null && digest != d) {
            KHLog.info("FBShare.rm: " + digest)
            picture.delete()
            return
        }

        file = picture
        flushImage()
    }

    /**
     * Fetches the activity data for the user and game user, both of which must be set. On success
     * it replaces actData, reads the like switch from entry "1" and calls changeTab again for the
     * tab that triggered the request, which now renders because actData is filled. Errors are only
     * logged, so actData stays empty and the next tab click requests again.
     */
    private fun requestActivityData(showIndex: Int){
        val actHttp = FacebookActivityHttp(mActivity)
        actHttp.setListener(object : ResultCallback2 {
            override fun onResult(state: Int, args: Any?) {
                KHLog.info("onRequestFinish  - args.==================" + args)
                actData = args as HashMap<String, LikeRewardInfo>
                var likeInfo : LikeRewardInfo = actData.get("1")!!
                fblikeOpen = likeInfo.fbLike

                changeTab(showIndex)
            }

            override fun onError(err: ZRError?) {
                KHLog.info("onRequestError  - args.==================")
            }
        })

        actHttp.request(mUser!!.id, mUser!!.name, mGameUser!!)
    }

    /**
     * Restyles every header button, giving idx the selected background and a darker text colour.
     * Content is drawn only once actData has entries; otherwise it requests the data and returns,
     * and the request callback re-enters here with the same idx.
     */
    private fun changeTab(idx: Int) {
        for (i in 0 until fbTab.size) {
            if (i != idx) {
                fbTab[i].background = getNormalItemBackGround(i)
                fbTab[i].setTextColor(Color.rgb(211, 198, 183))
            } else {
                fbTab[i].background = getSelectedItemBackGround(i)
                fbTab[i].setTextColor(Color.rgb(136, 24, 8))
            }
        }

        if (actData.size == 0){
            requestActivityData(idx)
            return
        }

        // Dispatches on the raw type token stored for this position. An unknown token only logs a
        // configuration error, leaving the previous content and footer in place.
        var typeString = tableTitles[idx]
        KHLog.info("String typeString = tableTitles.get(idx) = " + typeString)
        if (activity_like_type_str == typeString) {
            createLike()
        } else if (activity_share_type_str == typeString) {
            createShare()
        } else if (activity_invite_type_str == typeString) {
            createInvite()
        } else if (activity_mode1_type_str == typeString){
            createModel1()
        } else {
            KHLog.info("mosdk：mosdk_activity_type 配置错误")
        }
    }

    /**
     * Background drawables are looked up by tab count and position; for example, 4 tabs at
     * position 2 gives "dmsdk_facebook_itent_selected_4_2". The !! requires a drawable for each
     * count and position the configuration can produce.
     */
    private fun getSelectedItemBackGround(index: Int): Drawable {
        val nums = tableTitles.size
        val bkgnd = AppUtil.getDrawableRes(context, "dmsdk_facebook_itent_selected_" + nums + "_" + index)

        return bkgnd!!
    }

    /**
     * Same naming scheme as the selected background, with "normal" in place of "selected".
     */
    private fun getNormalItemBackGround(index: Int): Drawable {
        val nums = tableTitles.size
        val bkgnd = AppUtil.getDrawableRes(context, "dmsdk_facebook_itent_normal_" + nums + "_" + index)

        return bkgnd!!
    }

    /**
     * Hides every built content view except the one at index; slots not yet built are skipped.
     */
    private fun hideContent(index: Int) {
        for (i in 0 until contentTab.size) {
            if (i != index && contentTab[i] != null) {
                KHLog.info("hideContent=======================" + i)
                contentTab[i]!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Hides the scroll arrow when one has been assigned.
     */
    private fun hideArrow(){
        if (scrollArrowImg != null){
            scrollArrowImg!!.visibility = View.INVISIBLE
        }

        return
    }

    private fun showArrow(){
    }

    /**
     * Replaces any open overlay with a 315 by 229 dp description panel on fbMainContent that shows
     * des. Tapping the close icon, or the panel area outside the text, closes it.
     */
    private fun showDes(des: String?) {
        closeDes()

        val headerParams : RelativeLayout.LayoutParams
        val desHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 229f, metrics).toInt()
        val desWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 315f, metrics).toInt()

        headerParams = RelativeLayout.LayoutParams(desWidth,desHeight)
        val layoutInflater = LayoutInflater.from(mActivity)
        mDesView = layoutInflater.inflate(R.layout.mosdk_facebook_form_des,null) as RelativeLayout
        val frame : RelativeLayout = mDesView!!.findViewById(R.id.mosdk_facebook_des_frame) as RelativeLayout
        frame.setBackground(ImageLoader.getDrawable(context, "dmsdk_facebook_des_content_bg"))

        mDesView!!.findViewById<ImageView>(R.id.mosdk_facebook_des_close).setImageDrawable(ImageLoader.getDrawable(context, "dmsdk_facebook_activty_close_des_btn_bg"))

        mDesView!!.layoutParams = headerParams
        val content = mDesView!!.findViewById(R.id.mosdk_facebook_des_content) as TextView

        content.text = des

        mDesView!!.findViewById<ImageView>(R.id.mosdk_facebook_des_close).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                closeDes()
            }
        })

        mDesView!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                closeDes()
            }
        })

        // swallow clicks on the text so they do not close the description
        content.setOnClickListener { }

        fbMainContent!!.addView(mDesView)
    }

    /**
     * Does nothing when no overlay is open; otherwise it detaches the overlay and clears the
     * reference.
     */
    private fun closeDes() {

        if (mDesView != null) {
            fbMainContent!!.removeView(mDesView)
            mDesView = null
        }
    }

    /**
     * Builds the small help button placed at the right end of the footer; clicking it opens
     * showDes with the description text for type. The when assigns the description for every type:
     * like, share and model1 read their own keys, model1 has a fixed fallback text, and any other
     * type, including invite, uses the invite description.
     */
    private fun createExplanation(type: String): TextView {
        val sytevo = SyteVo.instance

        var tableDesTitle:String? = sytevo.getValue("mosdk_facebook_t_act_desc")
        var tableDes:String? = sytevo.getValue("mosdk_fb_activity_desc_" + type)

        when(type){
            "like" -> {
                tableDes = sytevo.getValue("mosdk_facebook_txt_act_desc_like")
            }
            "share" -> {
                tableDes = sytevo.getValue("mosdk_facebook_txt_act_desc_share")
            }
            "model1" -> {
                tableDes = sytevo.getValue("mosdk_model_model1_describe")
                if (tableDes == null || tableDes.isEmpty()){
                    tableDes = "medel1描述文字"
                }
            }
            else -> {
                tableDes = sytevo.getValue("mosdk_facebook_txt_act_desc_invite")
            }
        }

        var lp = RelativeLayout.LayoutParams(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt())
        // The button ends up 20 by 20 dp, since width and height are overwritten after
        // construction, and sits 10 dp from the right edge.
        lp.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()

        lp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        lp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_END)
        val descButton = Button(mActivity)

        descButton.background = ImageLoader.getDrawable(mActivity.applicationContext,
                "dmsdk_facebook_activity_show_des_btn_bg")
        descButton.text = "?"
        descButton.setPadding(1, 1, 1, 1)
        descButton.layoutParams = lp
        descButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                showDes(tableDes)
            }
        })

        return descButton
    }

    /**
     * Asks the user to bind an account. Only the positive button moves on to the bind form; the
     * negative button just closes the dialog.
     */
    private fun guideUsersToBindAccounts(aUser: LTUser?, aActivity: QWActivity) {
        val alertTitle = AppUtil.getStringRes(aActivity, "mosdk_str_alert_info")
        val message = SyteVo.instance.getValue("mosdk_facebook_txt_like_guide_users_message")
        val positiveBtnTitle = AppUtil.getStringRes(aActivity, "mosdk_str_alert_btn_go_to_bind")
        val negativeBtnTitle = AppUtil.getStringRes(aActivity, "mosdk_str_alert_btn_cancel")
        AlertDialog.Builder(aActivity).setTitle(alertTitle).setMessage(message).setPositiveButton(positiveBtnTitle, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, btnIndex: Int) {
                jumpToBindForm(aUser, aActivity)
            }
        }).setNegativeButton(negativeBtnTitle) { _, _ -> }.create().show()
    }

    /**
     * Switches the host activity to SelectBindStyleForm, passing mUser, which must be non-null,
     * and a flag to hide its back control.
     */
    private fun jumpToBindForm(aUser: LTUser?, aActivity: QWActivity) {
        val args = HashMap<String, Any>()
        args.put("arg.user", mUser!!)
        args.put("arg.hide.back", true)

        aActivity.state(SelectBindStyleForm::class.java, args, false)
    }

    /**
     * open the specified url in the in-app web loader
     * @param urlString
     */
    private fun openWebWithUrl(urlString: String?) {
        // Passes the URL under the "urlforload" extra to HNWLoaderActivity; a null URL is passed
        // through as null.
        val  intent = Intent();
        intent.setClass(mActivity.applicationContext, HNWLoaderActivity::class.java);
        val bundle=Bundle()
        bundle.putString("urlforload",urlString);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Shows the like tab. It records the 0x01 bit, hides other content and clears the footer, then
     * either re-shows the cached content or builds it once with a loading animation and a remotely
     * loaded image. Finally it adds a like button and a help button to the footer.
     */
    private fun createLike() {
        val sytevo = SyteVo.instance
        sytevo.transfer
        val b = activity

        // Records the like bit when redVal lacks it, then reloads redVal from the stored count.
        if (!FacebookCache.hasFlag(mActivity,redVal, 0x01)) {
            FacebookCache.addCount(mActivity, "morlia_facebook_red", 0x01)
            redVal  = FacebookCache.getCount(mActivity, "morlia_facebook_red")
        }

        val index = getIndex(activity_like_type_str)
        hideContent(index)
        // The footer is rebuilt on every visit, while the content is built at most once.
        footerLayout!!.removeAllViews()
        hideArrow()

        if (contentTab[index] != null) {
            contentTab[index]!!.visibility = View.VISIBLE
        } else {
            val scrollView = ScrollView(b)
            val fbcLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            scrollView.layoutParams = fbcLP

            val inflater = LayoutInflater.from(b)
            val likeView: RelativeLayout = inflater.inflate(R.layout.mosdk_facebook_form_like, null) as RelativeLayout
            scrollView.addView(likeView)
            val button = likeView.findViewById(R.id.mosdk_id_ad) as ImageButton

            // The cast requires the spinner's background to be an AnimationDrawable. The running
            // animation and the spinner are handed to AnimatedImageBinder together with the target
            // button.
            val loadingImg = likeView.findViewById(R.id.mosdk_id_img) as ImageView
            loadingImg.setVisibility(View.VISIBLE)
            val anim = loadingImg.getBackground() as AnimationDrawable
            anim.start()

            AppUtil.measureView(likeView)
            val imageLoadTask = ImageLoadTask(b)
            imageLoadTask.setListener(AnimatedImageBinder(button, anim, loadingImg))
            // The image URL comes from configuration, with a built-in fallback when it is missing
            // or empty.
            var imagePath = sytevo.getValue("mosdk_model_like_image")
            if (imagePath == null || imagePath.length == 0) {
                imagePath = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            imageLoadTask.loadImage(imagePath)
            // Cached so that later visits to this tab only toggle visibility.
            contentTab[index] = scrollView
            contentLayout!!.addView(scrollView)

            KHLog.info("likeContent=======================" + "end")
        }

        //底部显示内容
        var likeBtnWord: String? = sytevo.getValue("mosdk_model_like_buttonword")
        if (likeBtnWord == null || likeBtnWord.length == 0) {
            likeBtnWord = "赞"
        }
        val layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)

        layoutParam.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        layoutParam.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        val likeBtn = Button(mActivity)
        likeBtn.setText(likeBtnWord)
        likeBtn.textSize = 12f
        likeBtn.setTextColor(Color.rgb(100, 18, 4))
        likeBtn.setPadding(1, 1, 1, 1)
        likeBtn.layoutParams = layoutParam
        likeBtn.background = ImageLoader.getDrawable(b.applicationContext,
                "dmsdk_facebook_activity_send_bg")
        // Sends the like to the server with the current users and mLikeCount. Only state 0 is
        // handled: reply "1" means no bound account and opens the bind prompt, "2" and "3" show
        // their success messages when configured, and any other reply does nothing.
        likeBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                val likeHttp = FacebookOnlikeHttp(mActivity)
                likeHttp.setListener(object : ResultCallback2 {
                    override fun onResult(state: Int, args: Any?) {
                        if (0 != state) return
                        val backinfo = args as String
                        if ("1" == backinfo) {
                            //没有绑定提示跳转到账号绑定
                            guideUsersToBindAccounts(mUser, mActivity)
                        } else if ("2" == backinfo) {
                            val message = SyteVo.instance.getValue("mosdk_facebook_txt_success")
                            if (message != null && message.length > 0) {
                                AppUtil.showInfo(b, message)
                            }
                        } else if ("3" == backinfo) {
                            var message = SyteVo.instance.getValue("mosdk_facebook_txt_like_received_success")
                            if (message != null && message.length > 0) {
                                AppUtil.showInfo(b, message)
                            }
                        }
                    }

                    // Shows the configured failure text only when an error object is supplied.
                    override fun onError(err: ZRError?) {
                        if (err != null) {
                            val description = SyteVo.instance.getValue("message_send_reward_failed")
                            AppUtil.showError(mActivity, description)
                        }
                    }
                })

                likeHttp.request(mUser!!.id, mUser!!.name, mGameUser!!, mLikeCount)
            }
        })

        footerLayout!!.addView(likeBtn)
        footerLayout!!.addView(createExplanation(activity_like_type_str))
        KHLog.info("fbBottomContent=======================" + "end")
    }

    /**
     * create Share layout
     */
    private fun createShare() {
        // Mirrors createLike for the share tab with bit 0x02, except that the image button and
        // spinner are stored in adButton and ivIcon so that the ad callbacks can also update them.
        val sytevo = SyteVo.instance
        sytevo.transfer
        val b = activity

        if (!FacebookCache.hasFlag(b,redVal, 0x02)) {
            FacebookCache.addCount(b, "morlia_facebook_red", 0x02)
            redVal  = FacebookCache.getCount(b, "morlia_facebook_red")
        }

        val index = getIndex(activity_share_type_str)
        hideContent(index)
        footerLayout!!.removeAllViews()
        hideArrow()

        if (contentTab[index] != null) {
            contentTab[index]!!.visibility = View.VISIBLE
        } else {
            val scrollView = ScrollView(b)
            val fbcLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            scrollView.layoutParams = fbcLP

            val inflater = LayoutInflater.from(b)

            val shareView: RelativeLayout = inflater.inflate(R.layout.mosdk_facebook_form_share, null) as RelativeLayout
            scrollView.addView(shareView)

            ivIcon = shareView.findViewById(R.id.mosdk_id_img) as ImageView
            ivIcon!!.setVisibility(View.VISIBLE)
            var anim = ivIcon!!.getBackground() as AnimationDrawable
            anim.start()

            adButton = shareView.findViewById(R.id.mosdk_id_ad) as ImageButton
            // An empty listener keeps the button clickable but gives it no action.
            adButton!!.setOnClickListener { }

            AppUtil.measureView(shareView)
            val imageLoadTask = ImageLoadTask(b)
            imageLoadTask.setListener(object : ImageLoadTask.LoadListener{
                // The spinner stops on any result; the bitmap is applied only when state is 0.
                override fun onResult(state: Int, bitmap: Bitmap?) {
                    anim.stop()
                    ivIcon!!.setVisibility(View.INVISIBLE)
                    if (state == 0) {
                        adButton!!.setImageBitmap(bitmap)
                    }
                }

            })
            var imagePath = sytevo.getValue("mosdk_model_share_image")
            if (imagePath == null || imagePath.length == 0) {
                imagePath = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            imageLoadTask.loadImage(imagePath)
            contentTab[index] = scrollView
            contentLayout!!.addView(scrollView)
        }

        var layoutParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        layoutParam.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        layoutParam.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        // The caption is read from configuration with no fallback, so it may be null.
        val explanation: String? = sytevo.getValue("mosdk_facebook_t_share_btn")

        val shareBtn = Button(b)
        shareBtn.background = ImageLoader.getDrawable(b.applicationContext, "dmsdk_facebook_activity_send_bg")
        shareBtn.text = explanation
        shareBtn.textSize = 12f
        shareBtn.setTextColor(Color.rgb(100, 18, 4))
        shareBtn.setPadding(1, 1, 1, 1)
        shareBtn.layoutParams = layoutParam
        shareBtn.setOnClickListener(object : OnClickListener {
            // Builds the share parameters from Plugin.instance, which must exist, and hands them
            // to mShare. The outcome returns through onShareSuccess, onShareError or
            // onShareCancel.
            override fun onClick(view: View) {
                val param = Bundle()

                val plugin = Plugin.instance

                param.putString("action", "update")
                param.putString("title", plugin!!.getShareTitle())
                param.putString("desc", plugin!!.getShareMsg())
                param.putString("img", plugin!!.getShareImg())
                param.putString("url", plugin!!.getShareUrl())

                mShare!!.share(b, param)
            }
        })


        footerLayout!!.addView(shareBtn)
        footerLayout!!.addView(createExplanation(activity_share_type_str))
    }

    /**
     * Sends an invite carrying the plugin's invite message; the results come back through the
     * onInvite* callbacks.
     */
    private fun doInvite() {
        val plugin = Plugin.instance

        val param = Bundle()
        param.putString("invite_msg", plugin!!.getInviteMsg())
        mShare!!.invite(mActivity, param)
    }

    /**
     * create Invite layout
     */
    private fun createInvite() {
        // Builds the invite tab with bit 0x04; actData must contain entry "3". The content lists
        // one row per reward entry, and the footer shows an invite progress bar and a help button.
        val sytevo: SyteVo = SyteVo.instance
        if (!FacebookCache.hasFlag(mActivity,redVal, 0x04)) {
            FacebookCache.addCount(mActivity, "morlia_facebook_red", 0x04)
            redVal  = FacebookCache.getCount(mActivity, "morlia_facebook_red")
        }

        val index = getIndex(activity_invite_type_str)
        hideContent(index)
        footerLayout!!.removeAllViews()
        showArrow()

        if (contentTab[index] != null) {
            contentTab[index]!!.visibility = View.VISIBLE
        } else {
            var rewardData : LikeRewardInfo = actData.get("3")!!
            var rewards = rewardData.rewards
            // These counts are refreshed only when the content is first built; later visits reuse
            // the stored values in the footer.
            mInviteNum = rewardData.num
            mInviteMax = rewardData.nmax
            KHLog.info("HashMap=======================" +  rewardData.toString() +":" + rewards + ":" + mInviteMax)
            val scrollView = ScrollView(mActivity)
            val fbcLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            scrollView.layoutParams = fbcLP
            val inviteList = RelativeLayout(mActivity)
            inviteList.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            var invites = mutableListOf<RelativeLayout>()
            var rewardNums : Int = rewards.size
            for (i in 0 until rewardNums) {
                // Each reward entry must be a map. Its "content" value names a configuration key
                // after the "mosdk_" prefix, and its "num" value fills the invite count text.
                var hashMap = rewards.get(i) as HashMap<String, Any>
                val title: String? = hashMap.get("title") as String?
                val inflater = LayoutInflater.from(mActivity)
                var invite: RelativeLayout = inflater.inflate(R.layout.mosdk_facebook_form_invite, null) as RelativeLayout

                val inviteImage: Button = invite!!.findViewById(R.id.mosdk_facebook_invite_detail_img) as Button

                inviteImage.setBackground(ImageLoader.getDrawable(context, "dmsdk_facebook_activity_invite_icon"))

                val inviteTarget = invite!!.findViewById(R.id.mosdk_facebook_invite_detail_target) as TextView
                val inviteContent = invite!!.findViewById( R.id.mosdk_facebook_invite_detail_content) as TextView
                val inviteButton = invite!!.findViewById(R.id.mosdk_facebook_invite_detail_button) as Button

                inviteButton.background = ImageLoader.getDrawable(context, "dmsdk_facebook_activity_invite_btn_bg")
                inviteButton.text = sytevo.getValue("mosdk_facebook_t_invite_btn")
                inviteButton.setOnClickListener(object : OnClickListener {
                    override fun onClick(view: View) {
                        doInvite()
                    }
                })

                val inviteCountText = sytevo.getValue("mosdk_facebook_t_invite_num")
                val inviteContentText = sytevo.getValue("mosdk_" + hashMap!!.get("content"))


                // mosdk_facebook_t_invite_num must be set, and its first placeholder receives the
                // entry's num value.
                val inviteTargetText = String.format(inviteCountText!!, hashMap.get("num"))
                inviteTarget.text = inviteTargetText
                inviteContent.text = inviteContentText
                invites.add(i,invite)
                // Rows are stacked by top margin in steps of 47 dp; for example, the row at i = 2
                // sits 94 dp below the first.
                if (i > 0) {
                    val rewardFrame = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 47.0f * i, metrics)
                    var lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    lp.topMargin = rewardFrame.toInt()

                    inviteList.addView(invite,lp)

                } else {
                    inviteList.addView(invite)
                }
            }
            scrollView.addView(inviteList)
            contentTab[index] = scrollView
            // Cached in contentTab, so the rows are not rebuilt when reward data changes later.
            contentLayout!!.addView(scrollView)
        }


        val inviteContent : String? = sytevo.getValue("mosdk_facebook_txt_invite_desc")
        var inviteProgress : String? = sytevo.getValue("mosdk_facebook_txt_invite_pb")
        var layoutParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParam.leftMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()
        layoutParam.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 146f, metrics).toInt()
        layoutParam.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, metrics).toInt()

        val inflater = LayoutInflater.from(mActivity)
        val inviteBottomContent: RelativeLayout = inflater.inflate(R.layout.mosdk_facebook_form_invite_progress, null) as RelativeLayout

        inviteBottomContent.background = ImageLoader.getDrawable(context, "dmsdk_facebook_activity_invited_progress_bg")
        inviteBottomContent.layoutParams = layoutParam
        val textView : TextView = inviteBottomContent.findViewById(R.id.mosdk_facebook_progressBar_text) as TextView
        // mosdk_facebook_txt_invite_pb must be set; its two placeholders receive mInviteNum and
        // mInviteMax, for example 3 and 10.
        inviteProgress = String.format(inviteProgress!!, mInviteNum , mInviteMax)
        textView.setText(inviteProgress!!)

        KHLog.info("HashMap=1======================" + AppUtil.getStringRes(mActivity, "mosdk_fb_invite_invite_text") + ":" + mInviteNum + ":" + mInviteMax)
        inviteProgress = String.format(AppUtil.getStringRes(mActivity, "mosdk_fb_invite_invite_text"), mInviteNum , mInviteMax)
        KHLog.info("HashMap=2======================" + inviteProgress!!)

        footerLayout!!.addView(inviteBottomContent)
        footerLayout!!.addView(createExplanation(activity_invite_type_str))
    }

    /**
     * create model1 layout
     */
    private fun createModel1() {
        // Shows the model1 tab: a full-size image button loaded from configuration with a fallback
        // URL, and a footer button that reports the click and opens the configured link inside the
        // app. Unlike the other tabs, it records no FacebookCache bit.
        val sytevo = SyteVo.instance
        val b = activity

        val index = getIndex(activity_mode1_type_str)
        hideContent(index)
        footerLayout!!.removeAllViews()
        hideArrow()



        if (contentTab[index] != null) {
            contentTab[index]!!.visibility = View.VISIBLE
        } else {
            val scrollView = ScrollView(b)
            val fbcLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT)
            scrollView.layoutParams = fbcLP

            val likeBtn = android.widget.ImageButton(b)

            val imageLoadTask = ImageLoadTask(b)
            imageLoadTask.setListener(ImageViewBinder(likeBtn))
            var imagePath = sytevo.getValue("mosdk_model_model1_image")
            if (imagePath == null || imagePath.length == 0) {
                imagePath = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            imageLoadTask.loadImage(imagePath)

            var layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT)
            scrollView.addView(likeBtn, layoutParam)

            contentTab[index] = scrollView
            contentLayout!!.addView(scrollView)
        }

        //底部显示内容
        var likeBtnWord: String? = sytevo.getValue("mosdk_model_model1_buttonword")
        if (likeBtnWord == null || likeBtnWord.length == 0) {
            likeBtnWord = "model1"
        }
        var layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)

        layoutParam.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        layoutParam.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        val modelBtn = Button(b)
        modelBtn.background = ImageLoader.getDrawable(b.applicationContext, "dmsdk_facebook_activity_send_bg")
        modelBtn.text = likeBtnWord
        modelBtn.textSize = 12f
        modelBtn.setTextColor(Color.rgb(100, 18, 4))
        modelBtn.setPadding(1, 1, 1, 1)
        modelBtn.layoutParams = layoutParam

        modelBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Requires a logged-in SyteVo user, a game user and a configured app name, all
                // dereferenced with !!. The report is sent with RequestLogger, and the web page
                // opens without waiting for the report's result.
                val selfAppname :  String? = sytevo.getValue("mosdk_app_name")
                val selfActId : String? = sytevo.getValue("mosdk_model_model1_activityId")
                val selfGameId :  String? = mActivity.getPackageName()
                val selfUserId = sytevo.getUser()!!.id
                val selfRoleId = mGameUser!!.roleId
                val selfServerId = mGameUser!!.serverId

                // report the click before opening the activity page
                val model1 = FacebookCommonHttp(mActivity)
                model1.setListener(RequestLogger())
                model1.request(selfAppname!!, selfActId, selfGameId, selfUserId, selfRoleId, selfServerId)

                var linkUrl : String? = sytevo.getValue("mosdk_model_model1_link")

                openWebWithUrl(linkUrl)
            }
        })

        footerLayout!!.addView(modelBtn)
        footerLayout!!.addView(createExplanation(activity_mode1_type_str))
    }

    /*
     * FacebookShareCallback
     */
    override fun onShareSuccess() {
        // Reports the share to the server and shows the success text once the server answers,
        // whatever the state; request errors are ignored.
        var msg:String? = SyteVo.instance.getValue("mosdk_facebook_txt_success")
        val shareHttp = FacebookOnshareHttp(mActivity)
        shareHttp.setListener(object : ResultCallback2 {
            override fun onResult(state: Int, args: Any?) {
                KHLog.info("onRequestFinish  - args.==================")
                AppUtil.showInfo(mActivity, msg)
            }

            override fun onError(err: ZRError?) {
            }
        })

        shareHttp.request(mUser!!.id, mUser!!.name, mGameUser!!)
    }

    override fun onShareError() {
        // The error text's single placeholder is filled with an empty string.
        val message = String.format(SyteVo.instance.getValue("mosdk_facebook_txt_error")!!, "")
        AppUtil.showInfo(mActivity, message)
    }

    override fun onShareCancel() {
        val message = SyteVo.instance.getValue("mosdk_facebook_txt_cancel")
        AppUtil.showInfo(mActivity, message)
    }

    /**
     * Shows success immediately, then reports the invited ids, which must be non-null, and stores
     * the returned reward list in actData["3"].ureward. The footer is not redrawn here.
     */
    override fun onInviteSuccess(to : List<String>?) {
        KHLog.info("onInviteSuccess  - args.==================")
        var msg:String? = SyteVo.instance.getValue("mosdk_facebook_txt_success")
        AppUtil.showInfo(mActivity, msg)

        val inviteHttp = FacebookOninviteHttp(mActivity)
        inviteHttp.setListener(object : ResultCallback2 {
            override fun onResult(state: Int, args: Any?) {
                KHLog.info("onRequestFinish  - args.==================" + args)
                var rewards = args as MutableList<Int>
                var inviteInfo : LikeRewardInfo = actData.get("3")!!
                inviteInfo.ureward = rewards
            }

            override fun onError(err: ZRError?) {
            }
        })

        inviteHttp.request(mUser!!.id, mUser!!.name, mGameUser!!, to!!)
    }

    override fun onInviteError(err: FacebookException?) {
        // A null err is formatted as the text "null".
        var message: String = String.format(SyteVo.instance.getValue("mosdk_facebook_txt_error")!!, err.toString())
        AppUtil.showInfo(mActivity, message)
    }

    override fun onInviteCancel() {
        val message = SyteVo.instance.getValue("mosdk_facebook_txt_cancel")
        AppUtil.showInfo(mActivity, message)
    }

    /**
     * The UI is built after the dialog is shown, on every call to show.
     */
    override fun show() {
        super.show()
        initUI()
    }


    /**
     * Back closes the form through close() instead of the default handling.
     */
    override fun onBackPressed() {
        close()
    }


    fun close() {
        activity.dismiss()
    }

    /**
     * AD_NAME identifies the ad request cancelled in onStop, and the ARG_ keys name the
     * constructor arguments.
     */
    companion object {
        const val AD_NAME = "fbshare"
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val TAG: String = "SnsView"
    }
}
