/*
 * Gson type token that lets a JSON array be parsed into a list of EmojiBean.
 */
package com.lanlatra.video.modules.player.dialog

import com.google.gson.reflect.TypeToken
import com.lanlatra.video.modules.player.bean2.EmojiBean

class EmojiListTypeToken : TypeToken<List<EmojiBean>>()
