/*
 * Declares the presenter action that exchanges a skin by its id.
 */
package com.lanlatra.video.skin.exchange

interface SkinExchangeContract {

    fun exchangeSkin(skinId: Int)
}
