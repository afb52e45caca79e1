/*
 * Routed at "/index/popularize", this activity puts PopularizeFragment in place of the whole
 * content view when its presenter hook runs. It forwards activity results to the ShareDialog
 * service when one is registered.
 */
package com.lanlatra.video.modules.index

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.video.modules.index.message.PopularizeFragment
import app.share.ShareDialog

@Route(path = "/index/popularize")
class PopularizeActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ServiceLocator.getService(ShareDialog::class.java)?.handleActivityResult(context, requestCode, resultCode, data)
    }

    override fun detachPresenter() {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, PopularizeFragment())
            .commit()
    }
}
