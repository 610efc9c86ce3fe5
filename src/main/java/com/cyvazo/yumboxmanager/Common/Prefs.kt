/*
 * Wraps one private SharedPreferences file as typed properties. Each getter returns the stored
 * value or a default, and each setter writes with apply(), which updates memory at once and writes
 * to disk in the background. Every instance opens the same file, so all instances share values.
 */
package com.cyvazo.yumboxmanager.Common

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

class Prefs(ctx: Context) {
    val PREFS_FILENAME = "com.dex.dexAdmin"
    val BACKGROUND_COLOR = "background_color"
    val Login_Response = "loginResponse"
    val prefs: SharedPreferences =
        ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    val Manager_Token = "Manager_Token"
    val outlet_id = "outlet_id"

    val fcm_token = "fcm_token"
    val Check_Login = "Check_Login"
    val lan_code = "lan_code"
    val dialing_code = "dialing_code"


    var bgColor: Int
        get() = prefs.getInt(BACKGROUND_COLOR, Color.BLACK)
        set(value) = prefs.edit().putInt(BACKGROUND_COLOR, value).apply()

    var loginResponse: String?
        get() = prefs.getString(Login_Response, "")
        set(value) = prefs.edit().putString(Login_Response, value).apply()

    var managerToken: String?
        get() = prefs.getString(Manager_Token, "")
        set(value) = prefs.edit().putString(Manager_Token, value).apply()

    var fcmToken: String?
        get() = prefs.getString(fcm_token, "")
        set(value) = prefs.edit().putString(fcm_token, value).apply()

    /**
     * Returns 0 when no outlet id has been saved.
     */
    var outleId: Int
        get() = prefs.getInt(outlet_id, 0)
        set(value) = prefs.edit().putInt(outlet_id, value).apply()

    var checkLogin: Boolean
        get() = prefs.getBoolean(Check_Login, false)
        set(value) = prefs.edit().putBoolean(Check_Login, value).apply()

    /**
     * The nullable result of getString goes through Cm.enterEmptyIfNull so the property can be a
     * non-null String; the stored default is an empty string when nothing is set.
     */
    var LANGUAGE_CODE: String
        get() = Cm.enterEmptyIfNull(prefs.getString(lan_code, ""))
        set(value) = prefs.edit().putString(lan_code, value).apply()

    var dialingCode: String
        get() = Cm.enterEmptyIfNull(prefs.getString(dialing_code, ""))
        set(value) = prefs.edit().putString(dialing_code, value).apply()
}
