/*
 * Gson type token that captures List<String> for deserializing JSON string arrays.
 */
package com.lanlatra.video.modules.room.activity

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String>>()
