package com.lanlatra.bean2;

/**
 * 专题是否已收藏。
 */
public class VideoSpecialColl {
}
