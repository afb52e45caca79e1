/*
 * Gson type token for deserializing a nested list of chat members.
 */
package com.lanlatra.video.modules.room.activity

import com.google.gson.reflect.TypeToken
import com.lanlatra.video.modules.room.bean.VideoChatMember

internal class ChatMemberListTypeToken :
  TypeToken<List<List<VideoChatMember>>>()
