/*
 * Value object pairing an id string with a scene number. Equality and hashing use both fields and
 * allow a null id, so instances work as map or set keys. toString joins them with a hyphen; for
 * example, id abc with scene 3 gives abc-3.
 */
package app.model;

import java.util.Objects;

/**
 * 不可变的 (id, scene) 对: 房间为 (频道名, 自身 scene), 对端为 (对端 uuid, 对端 scene)。
 */
public final class ChannelInfo {
    private final String uuid;
    private final int scene;

    private ChannelInfo(String uuid, int scene) {
        this.uuid = uuid;
        this.scene = scene;
    }

    public static ChannelInfo of(String uuid, int scene) {
        return new ChannelInfo(uuid, scene);
    }

    public String getUuid() {
        return uuid;
    }

    public int getScene() {
        return scene;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelInfo)) return false;
        ChannelInfo that = (ChannelInfo) o;
        return scene == that.scene && Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, scene);
    }

    @Override
    public String toString() {
        return uuid + "-" + scene;
    }
}
