/*
 * Checks that Robolectric's application is the instance App.getInstance() returns and that
 * starting it registered an AccountService with ServiceLocator.
 */
package com.lanlatra.basic.app

import app.account.service.AccountService
import com.lanlatra.basic.service.ServiceLocator
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAndRegistersItsServices() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance())
        assertNotNull(ServiceLocator.getService(AccountService::class.java))
    }
}
