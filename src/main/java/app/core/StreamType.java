/*
 * Maps a format name to its type by exact, case-sensitive key comparison; HLS, keyed m3u8, is the
 * only type.
 */
package app.core;

/**
 * 流格式, 以格式名为键。
 */
public enum StreamType {
    HLS("m3u8");

    public final String key;

    StreamType(String key) {
        this.key = key;
    }

    /** 未知或 null 的格式返回 null */
    public static StreamType fromFormat(String format) {
        for (StreamType type : values()) {
            if (type.key.equals(format)) return type;
        }
        return null;
    }
}
