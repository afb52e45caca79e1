/*
 * Gson adapter for the list of play sources. Reading accepts JSON null, a string array, or one
 * string joined with "$$$". Writing always produces the joined string, so input that came as an
 * array is written back as a string.
 */
package com.lanlatra.gsonadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 播放来源/服务器：服务端给出以 "$$$" 分隔的字符串，也接受字符串数组。
 */
public class VideoServerTypeAdapter extends TypeAdapter<List<String>> {
    static final String LINE_SEPARATOR = "$$$";

    @Override
    public void write(JsonWriter out, List<String> value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // An empty list is written as an empty string, which reads back as an empty list.
            out.value(String.join(LINE_SEPARATOR, value));
        }
    }

    @Override
    public List<String> read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BEGIN_ARRAY) {
            List<String> list = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                list.add(in.nextString());
            }
            in.endArray();
            return list;
        }
        String text = in.nextString();
        if (text.isEmpty()) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList so callers can add to it, which the fixed-size Arrays.asList
        // view does not allow. For example, "a$$$b" gives [a, b].
        return new ArrayList<>(Arrays.asList(text.split("\\$\\$\\$")));
    }
}
