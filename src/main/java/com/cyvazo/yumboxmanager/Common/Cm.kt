/*
 * Collects static helpers that the app's screens and its background order service share, all in
 * one companion object so callers use them without an instance. Preference reads and writes go
 * through one private preferences file, and language, outlet id and currency locale are resolved
 * from there or from app-wide settings before text and numbers are formatted. A repeating alarm
 * and the order service are started together and stopped together, sharing cached alarm fields,
 * and logout relies on that pairing. Most helpers catch their own exceptions and fall back to an
 * empty string, zero or an unchanged view.
 */
package com.cyvazo.yumboxmanager.Common

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.activity.Login
import com.cyvazo.yumboxmanager.activity.MainActivity
import com.cyvazo.yumboxmanager.commonFiles.ServiceRestartReceiver
import com.cyvazo.yumboxmanager.service.NewOrderService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.jpvs0101.currencyfy.Currencyfy

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no instance state; everything lives in the companion object, whose lateinit alarm fields
 * persist for the life of the process.
 */
class Cm {


    companion object {

        /**
         * Returns true whenever the connectivity service reports an active network info object,
         * and false when there is none.
         */
        fun isNetworkAvailable(mcontext: Context): Boolean {
            val conMgr = mcontext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return conMgr!!.activeNetworkInfo != null
        }

        /**
         * Same check as the single-argument overload, but can also show the localized internet
         * error toast when no active network is found.
         */
        fun isNetworkAvailable(mcontext: Context, showMsg: Boolean): Boolean {
            val conMgr = mcontext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetwork = conMgr!!.activeNetworkInfo
            if (activeNetwork == null && showMsg) {
                showLongToast(mcontext, R.string.internetError)
            }
            return activeNetwork != null
        }


        /**
         * Any exception from building or showing the toast is printed and swallowed, so callers
         * never fail because of it.
         */
        fun showLongToast(ctx: Context, msg: String) {
            try {
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Resolves the string resource through getStrFromRes first; an invalid id throws inside
         * the try and is only printed.
         */
        fun showLongToast(ctx: Context, strCode: Int) {
            try {
                Toast.makeText(ctx, Cm.getStrFromRes(ctx, strCode), Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }




        /**
         * commit() writes synchronously and blocks the calling thread until the file is saved;
         * getPreference reads the same file name, so values written here are visible there.
         */
        fun savePreference(ctx: Context, key: String, value: String) {
            val sharedPreferences = ctx.getSharedPreferences("sharedPrefDexYo", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(key, value)
            editor.commit()
        }


        /**
         * A missing key yields the default "", and the "" + prefix makes the return a non-null
         * String in every case.
         */
        fun getPreference(ctx: Context, key: String): String {
            val sharedPreferences = ctx.getSharedPreferences("sharedPrefDexYo", Context.MODE_PRIVATE)
            return "" + sharedPreferences.getString(key, "")
        }


        /**
         * Only the class of the passed activity instance is used, and NEW_TASK lets a non-activity
         * context such as a service start it.
         */
        fun launchNewActivity(ctx: Context, activity: Activity) {
            val intent = Intent(ctx, activity.javaClass)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ctx.startActivity(intent)
        }


        /**
         * Prints each line of the text, splitting any line longer than 4000 characters into
         * 4000-character chunks. A 9000-character line prints as 0–4000, 4000–8000 and then
         * 8000–9000; blank lines are skipped.
         */
        fun sop(veryLongString: String) {
            val maxLogSize = 4000
            val ar = veryLongString.split("\n".toRegex()).toTypedArray()
            for (a in ar) {
                if (a.length <= maxLogSize) {
                    if (a.isNotEmpty()) println(a)
                    continue
                }
                // there's more than max_log_length characters.
                var start = 0
                // end is always a chunk boundary not past the line's length, so substring(start,
                // end) cannot run out of range.
                var end = maxLogSize
                while (true) {
                    println(a.substring(start, end))
                    start = end
                    // Stops once another full chunk would overrun the line; the remainder is
                    // printed after the loop.
                    if (end + maxLogSize > a.length) {
                        break
                    } else {
                        end += maxLogSize
                    }
                }
                // For a line whose length is an exact multiple of 4000, start already equals the
                // length here and nothing extra is printed.
                if (start < a.length)
                    println(a.substring(start))
            }
        }

        /**
         * Must be paired with enableBackground, or the window stays unresponsive to touch.
         */
        fun disableBackground(activity: Activity) {
            // Makes the activity window ignore touches
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        fun enableBackground(activity: Activity) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }


        /**
         * Parses the text and rounds to two decimals, so "2.345" goes through roundDouble, while
         * text that does not parse yields 0.0.
         */
        fun stringToDoubleConverter(str: String): Double {
            var double_val: Double = 0.0
            try {
                val field_value = str.toDouble()
                double_val = roundDouble(field_value)
            } catch (e: Exception) {
                println("" + e)
            }
            return double_val
        }

        /**
         * Rounds to two decimals by formatting and then parsing back, so 2.345 becomes 2.35 or
         * 2.34 depending on the formatter's rounding. The text is made in English, whatever the
         * default locale, so that it parses back.
         */
        fun roundDouble(input: Double): Double {
            // Starts as the raw input, so if formatting or parsing throws, the value comes back
            // unrounded.
            var double_val_after_decimal = input
            try {
                val num: String = String.format(Locale.ENGLISH, "%.2f", input)
                double_val_after_decimal = num.toDouble()
                println("double val is " + double_val_after_decimal)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return double_val_after_decimal
        }

        /**
         * Returns 0 for null, empty, comma-separated or non-numeric text: "12" gives 12, "1,2"
         * gives 0 and "abc" throws NumberFormatException, which is caught and gives 0.
         */
        fun getIntFromStr(order_id: String?): Int {
            try {
                val temp = enterEmptyIfNull(order_id)
                if (!temp.equals("", true)) {
                    // Text holding more than one comma-separated value is treated as having no
                    // single id.
                    if (order_id!!.split(",").size > 1) return 0
                    return order_id.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }


        /**
         * Applies only from API 23 up; the light-status-bar flag asks for dark icons so they stay
         * visible on the white bar set next, and on older versions nothing changes.
         */
        fun setLightStatusBar(view: View, activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags = view.systemUiVisibility
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                view.systemUiVisibility = flags
                activity.window.statusBarColor = Color.WHITE
            }
        }

        /**
         * The timestamp is always UTC in the form yyyy-MM-dd HH:mm:ss with ASCII digits, whatever
         * the device time zone and language are.
         */
        fun getCurrentTimeInUTCToSend(): String {
            // The English locale keeps digits ASCII, and UTC is set before format so the device
            // zone does not apply.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val currentDateandTime: String = sdf.format(Date())
            return currentDateandTime
        }


        /**
         * Geocoder does blocking work, so callers should keep this off the main thread. It throws
         * IOException when the lookup fails, and NumberFormatException when a coordinate is not
         * numeric.
         */
        @Throws(IOException::class)
        fun getAddressByLatLong(ctx: Context, lat: String, long: String): String {
            val geocoder: Geocoder = Geocoder(ctx, Locale.getDefault())
            // Asks for at most one result and returns its first address line, or "" when the list
            // comes back empty.
            val addresses: List<Address> = geocoder.getFromLocation(lat.toDouble(), long.toDouble(), 1)
            var addressStr: String = ""
            if (addresses.size > 0) {
                addressStr = addresses.get(0).getAddressLine(0)
            }
            return addressStr
        }

        /**
         * Uses the context's current resources, so the text follows whatever locale changeLocale
         * last applied to that configuration.
         */
        fun getStrFromRes(ctx: Context, strId: Int): String {
            return ctx.resources.getString(strId)
        }

        /**
         * Builds the name from the first delivery address only, adding middle and last names with
         * a single space when they are non-empty. With parts F, "" and L the result is "F L". An
         * empty address list throws, is caught and yields "".
         */
        fun getCustomerName(rvData: NewOrder.Data.Detail): String {
            var strTemp = ""
            try {
                strTemp = rvData.orderDeliveryAddress[0].firstName
                if (rvData.orderDeliveryAddress[0].MiddleName != "")
                    strTemp = strTemp + " " + rvData.orderDeliveryAddress[0].MiddleName
                if (rvData.orderDeliveryAddress[0].lastName != "")
                    strTemp = strTemp + " " + rvData.orderDeliveryAddress[0].lastName

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return enterEmptyIfNull(strTemp).trim()
        }

        /**
         * Wraps JSONObject.optString, which returns "" for a missing key, and falls back to "" if
         * anything throws.
         */
        fun insertEmptyIfNull(obj: JSONObject, strKey: String): String {
            var strTemp = ""
            try {
                strTemp = obj.optString(strKey)
                strTemp = enterEmptyIfNull(strTemp)
            } catch (e: Exception) {
                e.printStackTrace()
                strTemp = ""
            }
            return strTemp
        }

        /**
         * Maps the "status" field to a localized label using the three rider constants; any other
         * value, or a missing field, gives "".
         */
        fun getRiderStatus(ctx: Context, rvdatasObj: JSONObject): CharSequence {
            val strStatus: String = insertEmptyIfNull(rvdatasObj, "status")

            if (strStatus == Cs.RIDER_OFFLINE)
                return getStrFromRes(ctx, R.string.offline)
            if (strStatus == Cs.RIDER_ONDUTY)
                return getStrFromRes(ctx, R.string.busy)
            if (strStatus == Cs.RIDER_ONLINE)
                return getStrFromRes(ctx, R.string.available)

            return ""
        }

        /**
         * colorCode is a color resource id and is resolved through ContextCompat; SRC_IN tints
         * every visible pixel of the image with that color.
         */
        fun setColorToImage(ctx: Context, iv: ImageView, colorCode: Int) {
            iv.setColorFilter(ContextCompat.getColor(ctx, colorCode), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        /**
         * Uses the same status constants as getRiderStatus; for any other status the text color is
         * left as it was.
         */
        fun setColorOfTxtBasedOnRiderStatus(ctx: Context, tv: TextView, rvdatasObj: JSONObject) {
            val tempStatus = insertEmptyIfNull(rvdatasObj, "status")

            if (tempStatus== Cs.RIDER_OFFLINE)
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.dark_grey))
            else if (tempStatus== Cs.RIDER_ONDUTY)
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.clientThemeCol))
            else if (tempStatus== Cs.RIDER_ONLINE)
                tv.setTextColor(ContextCompat.getColor(ctx, R.color.green))

        }

        /**
         * Returns 0 for a null array, so callers can loop or size lists without a null check.
         */
        fun getLengthOfJArray(jaData: JSONArray?): Int {
            try {
                if (jaData != null)
                     return jaData.length()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }


        /**
         * The first name is always included, even when blank, while middle and last names are
         * appended with a leading space only when non-empty. {firstName:"F", lastName:"L"} gives
         * "F L", and a missing first name with lastName "L" gives " L".
         */
        fun getName(rvdatasObj: JSONObject): String {
            var strName = insertEmptyIfNull(rvdatasObj, "firstName")

            if (insertEmptyIfNull(rvdatasObj, "MiddleName") != "")
                strName = strName + " " + insertEmptyIfNull(rvdatasObj, "MiddleName")

            if (insertEmptyIfNull(rvdatasObj, "lastName") != "")
                strName = strName + " " + insertEmptyIfNull(rvdatasObj, "lastName")
            return strName
        }

        /**
         * Same joining rule as the JSON overload, with each part passed through enterEmptyIfNull
         * first.
         */
        fun getName(firstName:String, middleName:String, lastName:String): String {
            var strName = enterEmptyIfNull(firstName)
            if (enterEmptyIfNull(middleName) != "") strName = strName + " " + enterEmptyIfNull(middleName)
            if (enterEmptyIfNull(lastName) != "") strName = strName + " " + enterEmptyIfNull(lastName)
            return strName
        }


        /**
         * Removes all pending callbacks and messages so none run after logout, then stops the
         * order service and its alarm before opening the login screen. After that it clears the
         * login flag and closes the current task's activities.
         */
        fun logoutFunc(ctx: Context, handler: Handler?) {
            handler?.removeCallbacksAndMessages(null)

            stopNewOrderServiceIfRunning(ctx)


            val intent = Intent(ctx, Login::class.java)

            // Starting an activity from a non-activity context requires NEW_TASK on Android.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
            // Cleared after the login screen is started; screenTypeToOpen reads this flag to
            // choose between the main screen and login.
            App.prefs!!.checkLogin = false


            // finishAffinity closes this activity and the ones below it with the same affinity, so
            // Back cannot return into a logged-in screen.
            try {
                if (ctx is Activity) ctx.finishAffinity()
                else if (ctx is FragmentActivity) ctx.finishAffinity()
                else if (ctx is Fragment) ctx.activity!!.finishAffinity()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * ctx must be an Activity, because the cast before finishAffinity throws
         * ClassCastException otherwise.
         */
        fun screenTypeToOpen(ctx: Context) {
            if (App.prefs!!.checkLogin)
                ctx.startActivity(Intent(ctx, MainActivity::class.java))
            else
                ctx.startActivity(Intent(ctx, Login::class.java))
            (ctx as Activity).finishAffinity()
        }

        /**
         * Maps an order status code to a localized label. Accepted-by-outlet and being-prepared
         * share the "preparing" text, and any code not listed gives "".
         */
        fun getOrderStatusFromCode(ctx: Context, statusCode: Int): String {

            return when {
                statusCode == Cs.NEW_ORDER -> {
                    getStrFromRes(ctx, R.string.newTxt)
                }
                (statusCode == Cs.ACCEPTED_BY_OUTLET) || (statusCode == Cs.BEING_PREPARED) -> {
                    getStrFromRes(ctx, R.string.preparing)
                }
                statusCode == Cs.READY -> {
                    getStrFromRes(ctx, R.string.readyTxt)
                }
                statusCode == Cs.DISPATCHED -> {
                    getStrFromRes(ctx, R.string.dispatchedTxt)
                }

                statusCode == Cs.ON_THE_WAY -> {
                    getStrFromRes(ctx, R.string.onTheWayTxt)
                }

                statusCode == Cs.ORDER_PICKED_UP -> {
                    getStrFromRes(ctx, R.string.orderPickedUp)
                }

                statusCode == Cs.ORDER_REQUEST_ACCEPTED_RIDER -> {
                    getStrFromRes(ctx, R.string.riderAcceptedOrderTxt)
                }

                statusCode == Cs.ARRIVED_AT_RESTAURANT -> {
                    getStrFromRes(ctx, R.string.riderArrivedAtRestaurant)
                }

                statusCode == Cs.REACHED_AT_LOCATION -> {
                    getStrFromRes(ctx, R.string.riderReachedCustomer)
                }

                statusCode == Cs.DELIVERED -> {
                    getStrFromRes(ctx, R.string.deliveredTxt)
                }

                statusCode == Cs.CANCELLED -> {
                    getStrFromRes(ctx, R.string.orderCancelledTxt)
                }

                else -> {
                    ""
                }
            }


        }


        /**
         * Shows the trimmed value, or hides the view when the value is null or only whitespace; "
         * abc " shows "abc" and "   " hides the view. Visibility is written only when it actually
         * changes.
         */
        fun setValueOrHideView(tv: TextView, value: String?) {
            val retVal: String = enterEmptyIfNull(value)
            if (retVal.trim() != "") {
                tv.text = value!!.trim()
                if (tv.visibility != View.VISIBLE) tv.visibility = View.VISIBLE
            } else {
                if (tv.visibility != View.GONE) tv.visibility = View.GONE
            }

        }


        /**
         * Vibrates only below API 26; from Oreo on it does nothing. Both Exception and Error are
         * caught so the caller is never interrupted.
         */
        fun playVibration(ctx: Context) {
            try {
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
                    try {
                        val vibrate = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                        // Vibrator.vibrate(long[], int) reads this array as alternating off and on
                        // durations in milliseconds, starting with an off period.
                        val mList: LongArray = longArrayOf(0, 500, 500, 1000, 0, 0, 0, 1000, 0, 0 ,500,  0 , 1000)
                        // A repeat index of -1 plays the pattern once without looping.
                        vibrate.vibrate(mList, -1)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }

        /**
         * Fetches the Firebase messaging token asynchronously and returns at once, so
         * prefs.fcmToken is set later, and only when the task succeeds.
         */
        fun get_device_token(ctx: Context) {
            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            // On failure the token pref is left untouched and the error is only
                            // logged.
                            Cm.sop("getInstanceId failed" + task.exception)
                            return@OnCompleteListener
                        }


                        // Store the new registration token
                        try {
                            val token = task.result!!
                            App.prefs!!.fcmToken = token
                            Cm.sop("val of fcm token is received")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
        }


        /**
         * Synchronized on the companion object so concurrent callers do not race. Re-creating a
         * channel with an existing id does not duplicate it, so calling this on every notification
         * build is harmless.
         */
        @Synchronized
        fun createChannel(ctx: Context): String {
            val name: String = Cs.NOTI_CHANNEL_NAME
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager: NotificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel id and its user-visible name are the same constant;
                // getMyActivityNotification relies on that id being returned.
                val channel: NotificationChannel = NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT)
                channel.enableLights(true)
                channel.lightColor = Color.BLUE
                notificationManager.createNotificationChannel(channel)
            }
            return name
        }


        /**
         * Only HTTP 401 (Unauthorized) triggers logout; every other code is ignored here.
         */
        fun checkSession(ctx: Context, code: Int, mainHandler:Handler) {
            if (code == 401) {
                logoutFunc(ctx, mainHandler)
            }
        }


        /**
         * Looks up the preference whose key is the current LANGUAGE_CODE value. When that is blank
         * it falls back to the device locale: "ar_EG" resolves to "ar", "es_EC" to "es" and
         * anything else to "en". changeLocale calls this overload to decide whether to act.
         */
        fun getLanguageCode(ctx: Context): String {
            var languageCode: String = getPreference(ctx, App.prefs!!.LANGUAGE_CODE)
            if (enterEmptyIfNull(languageCode).equals("", true)) {
                languageCode = if (alterLocale(ctx).startsWith("ar", true)) {
                    "ar"
                } else if (alterLocale(ctx).startsWith("es", true)) {
                    "es"
                } else "en"
            }
            return languageCode
        }

        /**
         * Can first apply the locale through setLocaleToDevice, then returns LANGUAGE_CODE itself,
         * falling back to the device locale like the other overload.
         */
        fun getLanguageCode(ctx: Context, isSetLocaleToDevice:Boolean): String {
            if(isSetLocaleToDevice) Cm.setLocaleToDevice(ctx)

            var languageCode: String = App.prefs!!.LANGUAGE_CODE
            if (enterEmptyIfNull(languageCode).equals("", true)) {
                languageCode = if (alterLocale(ctx).startsWith("ar", true)) {
                    "ar"
                } else if (alterLocale(ctx).startsWith("es", true)) {
                    "es"
                } else "en"
            }
            return languageCode
        }

        /**
         * Integer division truncates: at density 2.0, 300 px gives 150 and 301 px also gives 150.
         */
        fun getDpFromPx(myPixels: Int): Int {
            return (myPixels / Resources.getSystem().displayMetrics.density).toInt()
        }


        /**
         * Returns the primary locale as text such as "es_EC"; callers compare only its language
         * prefix, ignoring case.
         */
        private fun alterLocale(ctx: Context):String{
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                ctx.resources.configuration.locales.get(0).toString()
            }else ctx.resources.configuration.locale.toString()
        }



        /**
         * Skips the work when the resolved language already matches. Otherwise the default locale
         * and the resources' configuration both take the language.
         */
        fun changeLocale(ctx: Context, language: String) {
            // The comparison uses the single-argument getLanguageCode, so when the language
            // already matches, the configuration is left alone.
            if (getLanguageCode(ctx) != language) {
                val locale = Locale(language)
                Locale.setDefault(locale)
                val config = ctx.resources.configuration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocale(locale)
                } else {
                    config.locale = locale
                }
                // updateConfiguration changes only these resources; already-inflated views keep
                // their old text until they are recreated.
                ctx.resources.updateConfiguration(config, ctx.resources.displayMetrics)

            }
        }

        /**
         * A blank LANGUAGE_CODE follows the device language (Arabic, Spanish, otherwise English);
         * any stored code is applied as-is through changeLocale.
         */
        fun setLocaleToDevice(ctx: Context) {
            if(App.prefs!!.LANGUAGE_CODE == "") {
                if (alterLocale(ctx).startsWith("ar", true)) {
                    changeLocale(ctx, "ar")
                } else if (alterLocale(ctx).startsWith("es", true)) {
                    changeLocale(ctx, "es")
                } else {
                    changeLocale(ctx, "en")
                }
            } else changeLocale(ctx, App.prefs!!.LANGUAGE_CODE)


        }


        /**
         * Formats through getNumFormat using the number's default text, e.g. 2.5 becomes "2.5"
         * before formatting; if that throws, the raw number text is returned.
         */
        fun getTwoDigitDecimal(input: Double): String {
            sop("$input  ppppppppppppppl")
            try {
                return getNumFormat(enterEmptyIfNull("" + input))
            } catch (e: Exception) {
                e.printStackTrace()
                return "" + input
            }

        }

        /**
         * Null becomes "", which getDoubleFromString turns into 0.0 before formatting.
         */
        fun getTwoDigitDecimal(input: String?): String {
            sop("$input  ppppppppppppppl")
            return getNumFormat(enterEmptyIfNull(input))
        }


        /**
         * "12.5" gives 12.5, while empty, null-derived or unparsable text gives 0.0.
         */
        fun getDoubleFromString(lat_lng: String): Double {
            try {
                if (!enterEmptyIfNull(lat_lng).equals("", true)) {
                    return lat_lng.toDouble()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0.0
        }


        /**
         * Builds the ongoing foreground notification that reopens MainActivity in a fresh task
         * when tapped.
         */
        fun getMyActivityNotification(ctx: Context):Notification{
            val notificationIntent = Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Assigning flags replaces the NEW_TASK set just above, leaving NEW_TASK together with
            // CLEAR_TASK.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val intent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0)

            val icon = BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher)
            // NotificationCompat ignores the channel id below API 26, so the plain constant is
            // enough there; from Oreo on, createChannel makes sure the channel exists.
            val channelId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Cs.NOTI_CHANNEL_NAME
            } else {
                println("val of channel created in oreo")
                createChannel(ctx)
            }

            var strOutletId = ""
            // The preference key is the value of prefs.outleId. When that preference is blank, the
            // content text stays empty.
            if(!Cm.getPreference(ctx, "${App.prefs!!.outleId}").equals("", true))
                strOutletId = " " + Cm.getStrFromRes(ctx, R.string.outletId) + Cm.getPreference(ctx, "${App.prefs!!.outleId}")

            // Both branches and the catch build the same notification, so if the first build
            // throws it is tried once more. setOngoing keeps it from being swiped away, and
            // setOnlyAlertOnce stops updates from alerting again.
            return try {
                if (icon != null) NotificationCompat.Builder(ctx, channelId)
                        .setContentTitle(Cm.getStrFromRes(ctx, R.string.app_name))
                        .setContentText(strOutletId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(NotificationCompat.BigTextStyle())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true).build()
                else {
                    NotificationCompat.Builder(ctx, channelId)
                            .setContentTitle(Cm.getStrFromRes(ctx, R.string.app_name))
                            .setContentText(strOutletId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setStyle(NotificationCompat.BigTextStyle())
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(intent)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true).build()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                NotificationCompat.Builder(ctx, channelId)
                        .setContentTitle(Cm.getStrFromRes(ctx, R.string.app_name))
                        .setContentText(strOutletId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(NotificationCompat.BigTextStyle())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true).build()
            }
        }

        /**
         * Derives a notification id from the stored outlet id: "12" gives 12, while a blank,
         * non-numeric or zero value gives 1. Zero is never returned.
         */
        fun getServiceNotiId(ctx: Context?): Int {
            var cusotmerIdInt:Int = 1
            try {
                cusotmerIdInt = Cm.getDoubleFromString(Cm.getPreference(ctx!!, "${App.prefs!!.outleId}")).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return if(cusotmerIdInt==0) 1 else cusotmerIdInt
        }

        /**
         * These three lateinit fields are shared with stopTickBroadCast and are built once per
         * process. That way the alarm is cancelled with the same PendingIntent it was set with.
         */
        private lateinit var alarmTickBroadCastIntent: Intent
        /**
         * Public and mutable; it must stay the same between start and stop for the cancel to match
         * the registered alarm.
         */
        var broadCastReceiverPendingIntentRequestCode: Int = 989
        private lateinit var pendingIntent: PendingIntent
        private lateinit var alarmManager: AlarmManager
        /**
         * Schedules a repeating broadcast to ServiceRestartReceiver and then starts
         * NewOrderService if it is not already running. Calling it again just re-registers the
         * same alarm.
         */
        fun startServiceAndBroadcastReceiver(ctx:Context){
            try {
                if (!::alarmTickBroadCastIntent.isInitialized)
                    alarmTickBroadCastIntent = Intent(ctx, ServiceRestartReceiver::class.java)

                if (!::pendingIntent.isInitialized)
                    pendingIntent = PendingIntent.getBroadcast(ctx, broadCastReceiverPendingIntentRequestCode, alarmTickBroadCastIntent, 0)

                if (!::alarmManager.isInitialized)
                    alarmManager = (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                // The first tick fires right away and then about every 60 seconds, waking the
                // device. Setting it again with the same PendingIntent replaces the previous alarm
                // instead of adding one.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000L, pendingIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs even if the alarm setup threw, so the service can still start.
            if(!isMyServiceRunning(ctx, NewOrderService::class.java))
                ctx.startService(Intent(ctx, NewOrderService::class.java))
        }


        /**
         * The service is stopped when it is found running. The alarm is cancelled either way, so a
         * service that was already killed is not restarted by it.
         */
        fun stopNewOrderServiceIfRunning(ctx:Context){
            if (isMyServiceRunning(ctx, NewOrderService::class.java)) {
                ctx.stopService(Intent(ctx, NewOrderService::class.java))
            }
            stopTickBroadCast(ctx)
        }

        /**
         * Scans every running service for a class-name match without stopping early; from API 26
         * on, getRunningServices reports only the caller's own services, which is all this check
         * needs.
         */
        fun isMyServiceRunning(ctx: Context, serviceClass: Class<*>): Boolean {
            var serviceAlreadyRunning = false
            val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    serviceAlreadyRunning = true
                }
            }

            println("val of is my service already running $serviceAlreadyRunning")
            return serviceAlreadyRunning
        }

        /**
         * When the fields are not yet set in this process, the PendingIntent is rebuilt from the
         * same receiver class and request code so that cancel matches the alarm set by
         * startServiceAndBroadcastReceiver.
         */
        fun stopTickBroadCast(ctx:Context){
            try {
                if (!::alarmTickBroadCastIntent.isInitialized)
                    alarmTickBroadCastIntent = Intent(ctx, ServiceRestartReceiver::class.java)

                if (!::pendingIntent.isInitialized)
                    pendingIntent = PendingIntent.getBroadcast(ctx, broadCastReceiverPendingIntentRequestCode, alarmTickBroadCastIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                if (!::alarmManager.isInitialized)
                    alarmManager = (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                alarmManager.cancel(pendingIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * From API 27 the Activity methods replace the other window flags; the keep-screen-on flag
         * is still set on the window. The off branch there does not clear the keyguard dismissal.
         */
        fun keepScreenBackLightOn(ctx:Activity, on:Boolean){
            // Errors as well as exceptions are caught, so an unsupported call on some device only
            // gets printed.
            try {
                if (on) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        ctx.setShowWhenLocked(true)
                        ctx.setTurnScreenOn(true)
                        ctx.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        val keyguardManager = ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                        // A null callback means the outcome of the keyguard dismissal request is
                        // not observed.
                        keyguardManager.requestDismissKeyguard(ctx, null)
                    } else {
                        ctx.window.addFlags(
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        ctx.setShowWhenLocked(false)
                        ctx.setTurnScreenOn(false)
                        ctx.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        ctx.window.clearFlags(
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }



        /**
         * Loads the URL as a circle-cropped image. The view is shown only once the load succeeds
         * and hidden when it fails or the URL is null or empty.
         */
        fun setImageAndView(ctx:Context, iv:ImageView, url:String? ) {
            if(Cm.enterEmptyIfNull(url) != "") {
                Glide.with(ctx)
                    .load(url)
                    .circleCrop()
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            iv.visibility = View.GONE
                            // Returning false lets Glide go on with its default handling of the
                            // failure on the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            iv.visibility = View.VISIBLE
                            // Returning false lets Glide set the drawable into the ImageView as
                            // usual.
                            return false
                        }
                    })
                    .into(iv)
            }else{
                iv.visibility = View.GONE
            }
        }


        /**
         * Returns "" when ctx is null or the package lookup throws.
         */
        fun getVersionName(ctx:Context?): String {
            try {
                ctx?.let {
                    val pInfo: PackageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                    return pInfo.versionName
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }


        /**
         * Formats the parsed number with Currencyfy using the shared numberFormatLocale. If that
         * locale was never set, the !! throws, and the method falls back to the plain number text,
         * e.g. "2.5".
         */
        fun getNumFormat(num:String): String {
            try {
                return Currencyfy.currencyfy(Cs.numberFormatLocale!!, Cm.getDoubleFromString(num), true, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "" + Cm.getDoubleFromString(num)
        }

        /**
         * Makes sure a locale is always set, defaulting to en-US. Dialing codes "506" and "91"
         * pick en-US, "593" picks es-EC, and any other code keeps the previous locale.
         */
        fun setCurrencyFormatUserLocale(dialingCode:String) {
            if (Cs.numberFormatLocale == null) Cs.numberFormatLocale = Locale("en", "US")


            if (dialingCode == "506" || dialingCode == "91") Cs.numberFormatLocale = Locale("en", "US")
            else if (dialingCode == "593") Cs.numberFormatLocale = Locale("es", "EC")

        }




        /**
         * Below API 23 the permission is granted at install, so the call is placed directly.
         * Otherwise it is placed when already granted, or the permission is requested with request
         * code 9, and this method does not place the call after that request.
         */
        fun callButtonFunc(ctx: Activity, phoneStr:String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                phoneCall(ctx, phoneStr)
            } else {
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    phoneCall(ctx, phoneStr)
                } else {
                    val permission = arrayOf(Manifest.permission.CALL_PHONE)
                    ActivityCompat.requestPermissions(ctx, permission, 9)
                }
            }
        }

        /**
         * Checks the permission again before calling; ACTION_CALL dials immediately without
         * showing the dialer first.
         */
        private fun phoneCall(ctx:Context, phoneNumStr:String) {
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:$phoneNumStr")
                ctx.startActivity(callIntent)
            } else {
                showLongToast( ctx, Cm.getStrFromRes(ctx, R.string.requirePhonePermission))
            }
        }


        /**
         * Maps the cash and card constants to localized names; any other code gives "".
         */
        fun getPaymentNameFromCode(ctx:Context, paymentTypCode:String ):String{
            return when {
                paymentTypCode == Cs.CASH_TYPE_PAYMENT -> getStrFromRes(ctx, R.string.cashTxt)
                paymentTypCode == Cs.CARD_TYPE_PAYMENT -> getStrFromRes(ctx, R.string.cardTxt)
                else -> ""
            }
        }

        /**
         * Used by most helpers here to turn a nullable value into "" before comparing or joining
         * it.
         */
        fun enterEmptyIfNull(strVal: String?): String {
            return strVal ?: ""
        }

    }
}
