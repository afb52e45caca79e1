package com.lanlatra.basic.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 时间字段：数字原样读取（秒），"yyyy-MM-dd HH:mm:ss" 形式的文本转为秒；空值为 0。
 */
class TimeTypeAdapter : TypeAdapter<Long>() {
    override fun write(out: JsonWriter, value: Long?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Long {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                0L
            }
            JsonToken.NUMBER -> reader.nextLong()
            else -> {
                val text = reader.nextString()
                text.toLongOrNull()
                    ?: (SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text)?.time ?: 0L) / 1000
            }
        }
    }
}
