/*
 * Collects a four-digit code across four single-character fields, moving focus forward as digits
 * arrive and back when a field is emptied or delete is pressed in an empty field, and tinting each
 * field's card by whether it holds a digit. Confirm joins the fields and, only when none is empty,
 * posts the code with the stored manager token on an IO coroutine. A successful reply is saved to
 * prefs before SetPassword opens, and a failed one shows the server's message. The focus listener
 * assigns mCurrentlyFocusedEditText, and the text and key listeners read it, so focus must have
 * landed on a field first.
 */
package com.cyvazo.yumboxmanager.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_otp.*

import org.json.JSONObject

import retrofit2.HttpException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtpActivity : AppCompatActivity() {
    internal lateinit var mCurrentlyFocusedEditText: EditText
    /**
     * Request fields, reused on each confirm; put replaces the same three keys, so repeated
     * confirms never add entries.
     */
    val jsonObject = HashMap<String, String>()
    /**
     * Replaced in validationCheck before any request reads it.
     */
    var verificationCode : String = " "
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        tv_confirm.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view : View?) {
                validationCheck()
            }
        })
        setFocusListener()
        setOnTextChangeListener()
        setonKeyChangeListener()
    }


    private fun validationCheck() {
        var pin1 = first.text.toString()
        var pin2 = second.text.toString()
        var pin3 = third.text.toString()
        var pin4 = fourth.text.toString()
        // Joined before the empty check, e.g. "1","2","3","4" gives "1234"; a partial code is
        // stored even when no request follows.
        verificationCode = pin1 + pin2 + pin3 +pin4
        // Any empty field stops the request with a toast.
        if(pin1.length == 0 || pin2.length==0 || pin3.length== 0 || pin4.length == 0){
            Toast.makeText(this, R.string.enterOtpTxt, Toast.LENGTH_SHORT).show()
        }
        else{
            getLoginResponse()
        }
    }

    private fun getLoginResponse() {
        val services = RetrofitFactory.makeRetrofitService()
        // Shown on the main thread before the coroutine starts; every path except HttpException
        // hides it again.
        progress.visibility = View.VISIBLE
        // The network call runs on IO, and view and prefs updates are moved back with
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            jsonObject.put("verificationCode",verificationCode)
            jsonObject.put("typeId",Cs.MANAGER_TYPE)
            jsonObject.put("actionType","6000")
            try {
                // A null prefs or token throws here and falls to the generic catch below.
                val data = services.getResponseAfterVerification(App.prefs!!.managerToken!!, jsonObject)
                withContext(Dispatchers.Main){
                    progress.visibility = View.GONE
                    if(data.isSuccessful){
                        val res = data.body()!!
                        val response = Gson().toJson(res)
                        App.prefs!!.checkLogin = true
                        App.prefs!!.loginResponse = response
                        // The token in prefs is replaced by the one in the first detail of the
                        // first data entry, so later calls use the verified token.
                        App.prefs!!.managerToken = res.data[0].details[0].token
                        App.prefs!!.dialingCode = res.data[0].details[0].dialingCode
                        // Reads the dialing code just saved, so it must come after the line above.
                        Cm.setCurrencyFormatUserLocale(App.prefs!!.dialingCode)

                        // Assigns the activity's own intent property; this screen is not finished
                        // and stays beneath SetPassword.
                        intent = Intent(baseContext, SetPassword::class.java)
                        startActivity(intent)
                    }
                    else{
                        // A non-success response is expected to carry a JSON body with a "msg"
                        // field; optString gives an empty message if it is absent. A body that
                        // isn't JSON, such as a gateway's error page, shows the HTTP message.
                        val errorRes = data.errorBody()!!.string();
                        try {
                            val jObjError = JSONObject(errorRes)
                            val msg = jObjError.optString("msg")
                            val code = data.code()
                            Toast.makeText(baseContext,msg, Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(baseContext, data.message(), Toast.LENGTH_LONG).show()
                        }
                        println("Failure is"+ errorRes)
                    }
                }
            } catch (e: HttpException) {
                // HTTP failures raised as exceptions are reported through networkResponse by
                // status code.
                var code = e.code()
                networkResponse(code,baseContext)
            } catch (e: Exception) {
                // A lost connection or a timeout.
                e.printStackTrace()
                withContext(Dispatchers.Main) { progress.visibility = View.GONE }
            }
        }
    }

    private fun setFocusListener() {
        var onFocusListener = object :View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Assigned on both gain and loss of focus by any of the four fields.
                mCurrentlyFocusedEditText = view as EditText
                // Puts the caret after any existing digit so typing appends to it.
                mCurrentlyFocusedEditText.setSelection(mCurrentlyFocusedEditText.getText().length)
                // The hint is hidden while the field is focused and shown as "0" otherwise.
                if (hasFocus) {
                    mCurrentlyFocusedEditText.hint = ""
                } else {
                    mCurrentlyFocusedEditText.hint = "0"
                }
            }
        }
        first.onFocusChangeListener = onFocusListener
        second.onFocusChangeListener = onFocusListener
        third.onFocusChangeListener = onFocusListener
        fourth.onFocusChangeListener = onFocusListener
    }

    private fun setOnTextChangeListener() {
        // Moves focus forward as digits are typed, hides the keyboard after the last one
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // One watcher serves all four fields, so it acts on the tracked field rather than
                // the Editable passed in; typing "5" into second moves focus to whatever field
                // lies to its right.
                if(mCurrentlyFocusedEditText.text.length >= 1 && mCurrentlyFocusedEditText != fourth){
                    mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT).requestFocus()
                }
                else if(mCurrentlyFocusedEditText.text.length >= 1 && mCurrentlyFocusedEditText == fourth ){
                    // Filling the last field hides the keyboard instead of moving on.
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        if(mCurrentlyFocusedEditText.getText().toString().length <= 0 && mCurrentlyFocusedEditText.getSelectionStart()<= 0){
                            mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus()
                        }
                    }
                }
                else{
                    // A field emptied by an edit sends focus to the field on its left, except in
                    // first.
                    var text = mCurrentlyFocusedEditText.getText().toString();
                    if (mCurrentlyFocusedEditText != first && text.length<=0 && mCurrentlyFocusedEditText.getSelectionStart()<=0) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus()
                    }
                }
                // All four cards are recolored after every edit, whichever field changed.
                setBgColor();
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }

        first.addTextChangedListener(textWatcher)
        second.addTextChangedListener(textWatcher)
        third.addTextChangedListener(textWatcher)
        fourth.addTextChangedListener(textWatcher)
    }
    private fun  setBgColor(){
        // The first color marks a filled field, the second an empty one.
        if(first.text.length > 0){
            cv_first.setCardBackgroundColor(Color.parseColor("#FC3600"))
        }
        else{
            cv_first.setCardBackgroundColor(Color.parseColor("#e9e9e9"))
        }
        if(second.text.length > 0){
            cv_second.setCardBackgroundColor(Color.parseColor("#FC3600"))
        }
        else{
            cv_second.setCardBackgroundColor(Color.parseColor("#e9e9e9"))
        }
        if(third.text.length > 0){
            cv_third.setCardBackgroundColor(Color.parseColor("#FC3600"))
        }
        else{
            cv_third.setCardBackgroundColor(Color.parseColor("#e9e9e9"))
        }
        if(fourth.text.length > 0){
            cv_fourth.setCardBackgroundColor(Color.parseColor("#FC3600"))
        }
        else{
            cv_fourth.setCardBackgroundColor(Color.parseColor("#e9e9e9"))
        }
    }

    private fun setonKeyChangeListener() {
        val onKeyListener = object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Delete in an already empty field changes no text, so the watcher never runs;
                // this moves focus left in that case.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    var text = mCurrentlyFocusedEditText.getText().toString();
                    if (mCurrentlyFocusedEditText != first && text.length<=0 && mCurrentlyFocusedEditText.getSelectionStart()<=0) {
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus()
                    }
                }
                // Returning false lets the field still handle the key itself.
                return false
            }
        }
        first.setOnKeyListener(onKeyListener)
        second.setOnKeyListener(onKeyListener)
        third.setOnKeyListener(onKeyListener)
        fourth.setOnKeyListener(onKeyListener)
    }
}
