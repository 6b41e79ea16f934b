/*
 * Keeps the SDK's small settings in one private SharedPreferences file named "mosdk", with a
 * matching getter for most saved values. Every write goes through apply(): later reads in the same
 * process see the value at once, and the disk write happens in the background. String getters fall
 * back to an empty string and boolean getters to false, except the pay-record flag, which defaults
 * to true. The pay-record flag and the game user info build their keys by appending a user id, so
 * each user gets a separate entry. restoreAccounts instead reads a second store,
 * "morlia_accounts", hands its accounts to the Plugin singleton, then empties that store.
 */
package com.sytevo.lantian.vhaiw.platformapi

import android.content.Context
import android.util.Log
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.ptkj.Plugin

class SdkPreferences {
    companion object Accessor {
        /**
         * A null language is stored as "", so getLanguage cannot tell a cleared value from one
         * that was never set.
         */
        fun saveLanguage(context: Context, language: String?) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.setup.language", language ?: "")
                apply()
            }
        }

        fun getLanguage(context: Context): String {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk.setup.language", ""
            )?.let {
                // Empty maps to empty and any other value passes through unchanged. The result is
                // therefore the stored string, or "" when the key is absent.
                if (it.isEmpty()) "" else it
            } ?: ""
        }

        fun saveTermsAgreed(context: Context, agreed: Boolean) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putBoolean("mosdk.terms.agreed", agreed)
                apply()
            }
        }

        fun isTermsAgreed(context: Context): Boolean {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getBoolean("mosdk.terms.agreed", false)
        }

        /**
         * Returns false and writes nothing when appName or appKey is null or empty. A null secret
         * or uri is saved as "". Only these four strings go into the store.
         */
        fun saveAppInfo(context: Context, appName: String?, appKey: String?, appSecret: String?, appUri: String?, timeout: Int): Boolean {
            if (appName.isNullOrEmpty() || appKey.isNullOrEmpty()) return false
            val secret = appSecret ?: ""
            val uri = appUri ?: ""
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.app.name", appName)
                putString("mosdk.app.key", appKey)
                putString("mosdk.app.secret", secret)
                putString("mosdk.app.uri", uri)
                apply()
            }
            return true
        }

        /**
         * The list is kept as one opaque string; building and parsing it happens elsewhere.
         */
        fun saveUserList(context: Context, userList: String?) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.user.list", userList ?: "")
                apply()
            }
        }

        fun getUserList(context: Context): String {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk.user.list", ""
            )?.let {
                if (it.isEmpty()) "" else it
            } ?: ""
        }

        fun saveLastUser(context: Context, lastUser: String?) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.user.last", lastUser ?: "")
                apply()
            }
        }

        fun getLastUser(context: Context): String {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk.user.last", ""
            )?.let {
                if (it.isEmpty()) "" else it
            } ?: ""
        }

        fun saveGuestAccountId(context: Context, guestAccountId: String?) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.guest.account.id", guestAccountId ?: "")
                apply()
            }
        }

        /**
         * Unlike the other string getters, this one returns the raw getString result with a ""
         * default, so callers must handle the nullable type.
         */
        fun getGuestAccountId(context: Context): String? {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk.guest.account.id", ""
            )
        }

        fun saveAlterPermissionTried(context: Context, tried: Boolean) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                // This key uses an upper-case prefix, unlike the other keys. Changing it would
                // make flags already saved on devices unreadable.
                putBoolean("MOSDK.hasTriedToGrantAlterPermission", tried)
                apply()
            }
        }

        fun isAlterPermissionTried(context: Context): Boolean {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getBoolean(
                "MOSDK.hasTriedToGrantAlterPermission", false
            )
        }

        fun saveOfficialServerRecord(context: Context, status: Int) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putInt("mosdk_has_offical_server_record", status)
                apply()
            }
        }

        fun savePayRecordFlag(context: Context, shouldQuery: Boolean, userId: String) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                // The key is the prefix with userId appended; for example, userId "42" gives
                // "mosdk_should_get_pay_record_from_server42". An empty userId writes to the bare
                // prefix.
                putBoolean("mosdk_should_get_pay_record_from_server" + userId, shouldQuery)
                apply()
            }
        }

        fun getPayRecordFlag(context: Context, userId: String): Boolean {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getBoolean(
                "mosdk_should_get_pay_record_from_server" + userId, true
            )
        }

        @JvmStatic
        fun saveDeviceId(context: Context, deviceId: String?) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                putString("mosdk.device.id", deviceId ?: "")
                apply()
            }
        }

        @JvmStatic
        fun getDeviceId(context: Context): String {
            return context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk.device.id", ""
            )?.let {
                if (it.isEmpty()) "" else it
            } ?: ""
        }

        fun saveGameUserInfo(context: Context, serverInfo: String, roleInfo: String, userId: String) {
            context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit().run {
                // The value is stored as server and role joined by "===". If either part itself
                // contains "===", getGameUserInfo later splits it into more than two pieces and
                // returns null.
                putString("mosdk_game_user_infor" + userId, "$serverInfo===$roleInfo")
                apply()
            }
        }

        // Stored as "server===role"; anything else yields null.
        fun getGameUserInfo(context: Context, userId: String): Pair<String, String>? {
            // Despite its name, roleInfo holds the whole joined string, not only the role.
            val roleInfo = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString(
                "mosdk_game_user_infor" + userId, null
            )
            if (roleInfo.isNullOrEmpty()) return null
            // "s1===r1" splits into ["s1","r1"], which gives Pair("s1","r1"). "s1===" splits into
            // ["s1",""], still two parts, which gives Pair("s1",""). "a===b===c" has three parts
            // and yields null.
            val parts = roleInfo.split("===").toTypedArray()
            return if (parts.size == 2) {
                Pair(parts[0], parts[1])
            } else {
                null
            }
        }

        // Hands the comma-separated accounts over to the plugin, then clears the store.
        fun restoreAccounts(context: Context) {
            // This reads the separate "morlia_accounts" file, not "mosdk".
            context.getSharedPreferences("morlia_accounts", Context.MODE_PRIVATE).let { preferences ->
                val accountUid = preferences.getString("account_uid", "")
                // With no uid nothing is restored, and the store is left as it is.
                if (accountUid.isNullOrEmpty()) return
                else {
                    val accountUser = preferences.getString("account_user", "")
                    val accountToken = preferences.getString("account_token", "")
                    val myLogInfo = "ACC: $accountUid/$accountUser"
                    Log.d("MOSDK", myLogInfo)

                    // The three lists are parallel by index: uids "a,b", users "u1,u2" and tokens
                    // "t1,t2" give LTUser(a,u1,t1) and LTUser(b,u2,t2). users and tokens need at
                    // least as many entries as uids, or indexing throws before the store is
                    // cleared.
                    val uids = accountUid.split(",").toTypedArray()
                    val users = accountUser!!.split(",").toTypedArray()
                    val tokens = accountToken!!.split(",").toTypedArray()

                    val plugin = Plugin.getInstance()

                    uids.forEachIndexed { index, uid ->
                        plugin!!.saveUser(
                            context,
                            LTUser(uid, users[index], tokens[index]),
                            false,
                            true,
                            true
                        )
                    }

                    // Clearing only after every user is saved means a second call finds no uid and
                    // returns early. Each stored account is therefore handed over once.
                    preferences.edit().run {
                        clear()
                        apply()
                    }
                }
            }
        }
    }
}
