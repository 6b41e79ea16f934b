/*
 * Holds one platform user's identity and token, and works out the account kind from the login
 * name's suffix. "@yk" marks a guest and its prefix becomes the device; "@google" and "@facebook"
 * give the Google or Facebook id. All four constructors run this same suffix check. The two
 * nullable-argument constructors leave every string empty unless id, name and token are all
 * non-null, while the two full ones also take explicit device and third-party ids. The query
 * methods at the end only read the flags, the ids and bindAccount set up here.
 */
package com.sytevo.lantian.vhaiw

class LTUser {

    /**
     * Backing value returned by both ID and id; empty when a nullable constructor gets a null id,
     * name or token.
     */
    private var userId: String
    /**
     * 用户登陆名作为用户唯一表示
     */
    var name: String
        private set
    var token: String
        private set
    /**
     * 设备
     */
    var device: String
        private set
    var facebookID: String
        private set
    var googleID: String
        private set
    /**
     * Set to the login name or left empty by the nullable constructors; the two full constructors
     * never assign it, so it stays null there.
     */
    var account : String? = null
        private set
    // 绑定的账户
    var bindAccount : String?

    var thirdType : String
        private set
    /**
     * 判断是否为游客账户
     */
    var isGuestAccount: Boolean = false
        private set
    var isGoogleAccount: Boolean = false
        private set
    /**
     * Private Facebook flag, read only by isThirdAccount.
     */
    private var mIsFacebookAccount : Boolean = false

    var modifiers : Int

    /**
     * ID and id are two names for the same value.
     */
    val ID: String
        get() = this.userId
    val id: String
        get() = this.userId

    /**
     * Each function gets a JVM name ending in Ref so it does not clash with the getter the
     * matching property already generates.
     */
    @JvmName("idRef") fun getID() = ID
    @JvmName("nameRef") fun getName() = name
    @JvmName("bindAccountRef") fun getBindAccount() = bindAccount
    @JvmName("guestAccountRef") fun isGuestAccount() = isGuestAccount
    @JvmName("googleAccountRef") fun isGoogleAccount() = isGoogleAccount
    @JvmName("facebookIDRef") fun getFacebookID() = facebookID
    @JvmName("googleIDRef") fun getGoogleID() = googleID
    @JvmName("thirdTypeRef") fun getThirdType() = thirdType

    constructor(aID: String?, aName: String?, aBindAccount : String?, aThirdtype : String?, aToken: String?) {
        // 设置默认值
        userId = ""
        name = ""
        token = ""
        device = ""
        googleID = ""
        facebookID = ""
        account = ""
        bindAccount = ""
        thirdType = ""
        modifiers = 0
        // All three must be non-null, otherwise the object keeps the empty defaults and no flag is
        // set.
        if ((aID != null) && (aName != null) && (aToken != null)) {
            this.userId = aID
            this.token = aToken
            this.account = aName
            this.name = aName

            // Null and empty both end up as an empty string, so bindAccount is never null from
            // this constructor.
            if(!aBindAccount.isNullOrEmpty()) {
                bindAccount = aBindAccount
            }else{
                bindAccount = ""
            }

            if(!aThirdtype.isNullOrEmpty()) {
                thirdType = aThirdtype
            }else{
                thirdType = ""
            }

            // Only the first matching suffix applies; for example "a1b2@yk" gives device "a1b2",
            // and "998@google" (length 10) keeps the first 3 characters, "998".
            if (aName.endsWith("@yk")) {
                this.isGuestAccount = true
                this.device = aName.substring(0, aName.length - 3)
            }
            else if (aName.endsWith("@google")) {
                this.googleID = aName.substring(0, aName.length - 7)
                this.isGoogleAccount = true
            }
            else if (aName.endsWith("@facebook")) {
                this.facebookID = aName.substring(0, aName.length - 9)
                this.mIsFacebookAccount = true
            }
        }
    }

    /**
     * Same as the five-argument constructor but without bind account and third type, which stay
     * empty.
     */
    constructor(aID: String?, aName: String?, aToken: String?) {
        // 设置默认值
        userId = ""
        name = ""
        token = ""
        device = ""
        account = ""
        bindAccount = ""
        thirdType = ""
        googleID = ""
        facebookID = ""
        modifiers = 0

        if ((aID != null) && (aName != null) && (aToken != null)) {
            this.userId = aID
            this.token = aToken
            this.account = aName
            this.name = aName


            if (aName.endsWith("@yk")) {
                this.isGuestAccount = true
                this.device = aName.substring(0, aName.length - 3)
            }
            else if (aName.endsWith("@google")) {
                this.googleID = aName.substring(0, aName.length - 7)
                this.isGoogleAccount = true
            }
            else if (aName.endsWith("@facebook")) {
                this.facebookID = aName.substring(0, aName.length - 9)
                this.mIsFacebookAccount = true
            }
        }
    }

    constructor(aID: String, aName: String, aToken: String, aDevice: String, aIsGuest: Boolean, aFacebook: String, aGoogle: String, aModifiers: Int) {
        this.bindAccount = ""
        this.thirdType = ""
        this.userId = aID
        this.name = aName
        this.token = aToken
        this.device = aDevice
        this.facebookID = aFacebook
        this.googleID = aGoogle
        this.isGuestAccount = aIsGuest
        this.modifiers = aModifiers

        // Runs after the explicit assignments, so a suffix overrides the passed device or id: name
        // "u@google" with aGoogle "x" leaves googleID "u".
        if (aName.endsWith("@yk")) {
            this.isGuestAccount = true
            this.device = aName.substring(0, aName.length - 3)
        }
        else if (aName.endsWith("@google")) {
            this.googleID = aName.substring(0, aName.length - 7)
            this.isGoogleAccount = true
        }
        else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length - 9)
            this.mIsFacebookAccount = true
        }
        else {
            // Without a suffix, the Google and Facebook flags follow whether the passed ids are
            // non-empty.
            if(aGoogle.isNotEmpty()) {
                this.isGoogleAccount = true
            }

            if(aFacebook.isNotEmpty()) {
                this.mIsFacebookAccount = true
            }

            // Only this constructor copies an unsuffixed name into bindAccount.
            this.bindAccount = aName
        }
    }

    constructor(aID: String, aName: String, aBindAccount : String?,
                aThirdType : String, aToken: String, aDevice: String,
                aIsGuest: Boolean, aFacebook: String, aGoogle: String, aModifiers: Int) {
        this.userId = aID
        this.name = aName
        this.token = aToken
        this.device = aDevice
        this.facebookID = aFacebook
        this.googleID = aGoogle
        this.isGuestAccount = aIsGuest
        this.modifiers = aModifiers
        // May be null here, unlike in the other constructors.
        this.bindAccount = aBindAccount
        this.thirdType = aThirdType

        if (aName.endsWith("@yk")) {
            this.isGuestAccount = true
            this.device = aName.substring(0, aName.length - 3)
        }
        else if (aName.endsWith("@google")) {
            this.googleID = aName.substring(0, aName.length - 7)
            this.isGoogleAccount = true
        }
        else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length - 9)
            this.mIsFacebookAccount = true
        }
        else {
            if(aGoogle.isNotEmpty()) {
                this.isGoogleAccount = true
            }

            if(aFacebook.isNotEmpty()) {
                this.mIsFacebookAccount = true
            }
        }
    }


    /**
     * 判断某个游客账户是否被绑定
     */
    fun getGuestAccountHadBeenBound(): Boolean {
        // True only for a guest whose bindAccount is non-null and non-empty.
        return this.isGuestAccount && !this.bindAccount.isNullOrEmpty()
    }

    /**
     *  判断是否为游客、Google 或 Facebook 账号。
     */
    fun isThirdAccount() : Boolean{
        return isGuestAccount || isGoogleAccount || mIsFacebookAccount;
    }

    fun isThirdAccountBounded() : Boolean {
        // Checks the bind account alone, whatever the account kind.
        return !bindAccount.isNullOrEmpty()
    }

    /**
     *  判断是否为快速登陆
     */
    fun isQuickAccount() : Boolean {
        // Excludes guests: a guest given a non-empty googleID by a full constructor still returns
        // false.
        return !isGuestAccount && (facebookID.isNotEmpty() || googleID.isNotEmpty())
    }

    fun isFacebookBound() : Boolean {
        return facebookID.isNotEmpty()
    }
}
