package cn.fxlcy.skin2

/**
 * 一次 applySkin 请求，带上要应用的皮肤
 */
class SkinEvent(val skin: SkinInfo)
