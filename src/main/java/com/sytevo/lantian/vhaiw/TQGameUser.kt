/*
 * Describes the player's in-game role: a role id fixed at construction, plus a server id, locale
 * and extra string that can be changed later through their properties.
 */
package com.sytevo.lantian.vhaiw

class TQGameUser {


    /**
     * 游戏区服Id （如果有）
     */
    private var mServerId: String
    /**
     * 游戏内的角色Id
     */
    private var mRoleId: String

    /**
     * Read-only: only the constructors set the role id.
     */
    val roleId: String
        get() = mRoleId

    var serverId: String
        get() = mServerId
        set(value) {
            mServerId = value
        }

    /**
     * 游戏里面的语言版本
     */
    private var mLocale: String

    var locale: String
        get() = mLocale
        set(value) {
            mLocale = value
        }

    private var mExtra: String

    var extra: String
        get() = mExtra
        set(value) {
            mExtra = value
        }

    /**
     * Plain getter functions, renamed on the JVM to avoid clashing with the property getters.
     */
    @JvmName("roleIdRef") fun getRoleId() = roleId
    @JvmName("serverIdRef") fun getServerId() = serverId
    @JvmName("localeRef") fun getLocale() = locale
    @JvmName("extraRef") fun getExtra() = extra

    /**
     * Extra starts as an empty string when it is not given.
     */
    constructor(aRoleId: String, aServerId: String, aLocale: String) {
        mRoleId = aRoleId
        mServerId = aServerId
        mLocale = aLocale
        mExtra = ""
    }

    constructor(aRoleId: String, aServerId: String, aLocale : String, aExtra : String) {
        mRoleId = aRoleId
        mServerId = aServerId
        mLocale = aLocale
        mExtra = aExtra
    }
}
