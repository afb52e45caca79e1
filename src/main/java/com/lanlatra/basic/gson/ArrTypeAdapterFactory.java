package com.lanlatra.basic.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串列表字段：接口给的可能是数组，也可能是逗号分隔的字符串，都读成 List&lt;String&gt;；写出为数组。
 */
public class ArrTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return (TypeAdapter<T>) new TypeAdapter<List<String>>() {
            @Override
            public void write(JsonWriter out, List<String> value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.beginArray();
                for (String item : value) {
                    out.value(item);
                }
                out.endArray();
            }

            @Override
            public List<String> read(JsonReader in) throws IOException {
                List<String> list = new ArrayList<>();
                JsonToken token = in.peek();
                if (token == JsonToken.NULL) {
                    in.nextNull();
                } else if (token == JsonToken.BEGIN_ARRAY) {
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(in.nextString());
                    }
                    in.endArray();
                } else {
                    for (String item : in.nextString().split(",")) {
                        if (!item.trim().isEmpty()) {
                            list.add(item.trim());
                        }
                    }
                }
                return list;
            }
        };
    }
}
