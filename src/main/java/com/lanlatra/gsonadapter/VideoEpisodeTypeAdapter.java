/*
 * Gson adapter that turns one play-address string into lines of episodes and back. Reading splits
 * on "$$$" for lines, on "#" for episodes, then on the first "$" for title and URL. Writing joins
 * the same way, using VideoServerTypeAdapter.LINE_SEPARATOR between lines.
 */
package com.lanlatra.gsonadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanlatra.bean2.VideoEpisode;
import com.lanlatra.bean2.VideoLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放地址："$$$" 分隔线路，"#" 分隔剧集，每集为 "名称$地址"（没有名称时只有地址）。
 */
public class VideoEpisodeTypeAdapter extends TypeAdapter<List<VideoLine>> {

    @Override
    public void write(JsonWriter out, List<VideoLine> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            if (i > 0) {
                builder.append(VideoServerTypeAdapter.LINE_SEPARATOR);
            }
            List<VideoEpisode> episodes = value.get(i).getEpisodes();
            for (int j = 0; episodes != null && j < episodes.size(); j++) {
                if (j > 0) {
                    builder.append('#');
                }
                // Each episode is written as title$url, including episodes whose title was made up
                // while reading.
                builder.append(episodes.get(j).getTitle()).append('$').append(episodes.get(j).getRawUrl());
            }
        }
        out.value(builder.toString());
    }

    @Override
    public List<VideoLine> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        List<VideoLine> lines = new ArrayList<>();
        String text = in.nextString();
        // An empty string gives an empty list, not one line with no episodes.
        if (text.isEmpty()) {
            return lines;
        }
        // String.split drops trailing empty pieces, so "a$$$" yields one line. An empty piece in
        // the middle becomes a line with no episodes.
        for (String lineText : text.split("\\$\\$\\$")) {
            List<VideoEpisode> episodes = new ArrayList<>();
            for (String item : lineText.split("#")) {
                if (item.isEmpty()) {
                    continue;
                }
                int split = item.indexOf('$');
                // Without a "$", the title is the 1-based position among the episodes kept so far.
                // For example, "u1#u2" gives titles "1" and "2".
                String title = split < 0 ? String.valueOf(episodes.size() + 1) : item.substring(0, split);
                // Only the first "$" splits, so a URL may itself contain "$".
                String url = split < 0 ? item : item.substring(split + 1);
                episodes.add(new VideoEpisode(title, url));
            }
            // Each line gets only its episodes; name, code and index stay at their defaults.
            VideoLine line = new VideoLine();
            line.setEpisodes(episodes);
            lines.add(line);
        }
        return lines;
    }
}
