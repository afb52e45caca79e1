package com.lanlatra.video.module.player.detail

/** 向 VideoDetailHolder 提供详情的一方 */
interface DetailSetter
