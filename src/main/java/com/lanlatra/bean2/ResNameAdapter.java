/*
 * Gson adapter for Integer resource ids; write emits the number as it is, and read passes any
 * non-string token through nextInt.
 */
package com.lanlatra.bean2;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanlatra.basic.app.App;

import java.io.IOException;

/**
 * 资源编号：raw JSON 里写作 "类型/名称"（如 "id/tv_share_wx"），读时换成本应用的资源编号；数字原样读。
 */
public class ResNameAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() != JsonToken.STRING) {
            return in.nextInt();
        }
        // Split limit 2 cuts at the first slash only, so "id/tv_title_bar_title" gives type "id"
        // and name "tv_title_bar_title"; getIdentifier returns 0 when no such resource exists, and
        // text without a slash throws on name[1].
        String[] name = in.nextString().split("/", 2);
        return App.getContext().getResources().getIdentifier(name[1], name[0], App.getContext().getPackageName());
    }
}
