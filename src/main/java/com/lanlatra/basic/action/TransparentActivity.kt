/*
 * Reads an executor class name and a Parcelable argument from the intent, builds the executor
 * reflectively and runs it with this activity.
 */
package com.lanlatra.basic.action

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.util.ActionExecutor

/**
 * 透明页面：按类名创建 action（ActionExecutor）并以 (本页面, arg) 执行，
 * 用于在任意页面之上弹出提示。action 自行结束本页面。
 */
@Route(path = "/common/transparent")
class TransparentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.getStringExtra("action")
        val arg = intent.getParcelableExtra<Parcelable>("arg")
        // Without both extras nothing runs and the page closes.
        if (action == null || arg == null) {
            finish()
            return
        }
        // Needs a no-argument constructor; an unknown class name, or a class that is not an
        // ActionExecutor, throws out of onCreate.
        val executor = Class.forName(action).getDeclaredConstructor().newInstance() as ActionExecutor
        executor.execute(this, arg)
    }
}
