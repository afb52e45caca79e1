/*
 * Holds a skin's colours by index; an index outside the array throws.
 */
package cn.fxlcy.skin2

/**
 * 一套皮肤：按下标取颜色（1 是主题色），以及是否浅色皮肤。
 */
class SkinInfo(private val colors: IntArray, private val lightSkin: Boolean) {

    fun getColor(index: Int): Int = colors[index]

    fun isLightSkin(): Boolean = lightSkin
}
