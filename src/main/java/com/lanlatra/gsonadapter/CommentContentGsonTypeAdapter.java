/*
 * Gson adapter that always delivers comment content as a String. Strings and numbers come through
 * nextString, objects and arrays come back as compact JSON text, and JSON null becomes Java null.
 */
package com.lanlatra.gsonadapter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 评论内容：文本原样读取，对象或数组取其 JSON 文本，空值为 null。
 */
public class CommentContentGsonTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // Always writes a JSON string, so content that was read from an object is written back as
        // a string, not as an object.
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            // parseReader consumes the whole object or array, so the reader is left just past it.
            return JsonParser.parseReader(in).toString();
        }
        return in.nextString();
    }
}
