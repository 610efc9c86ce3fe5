/*
 * Shows the set-password screen, whose two buttons both open MainActivity; done also calls
 * finishAffinity, closing this activity and those beneath it in the task, while skip leaves them
 * on the back stack.
 */
package com.cyvazo.yumboxmanager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.cyvazo.yumboxmanager.R

import kotlinx.android.synthetic.main.activity_set_password.*

class SetPassword : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        tv_done.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                intent = Intent(baseContext, MainActivity::class.java)
                startActivity(intent)
                finishAffinity()
            }
        })

        skip.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                intent = Intent(baseContext, MainActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
