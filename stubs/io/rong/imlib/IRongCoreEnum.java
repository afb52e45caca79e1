/*
 * Stand-in for RongCloud IMLib's IRongCoreEnum: the error codes and room destroy types the stand-in reports.
 */
package io.rong.imlib;

public class IRongCoreEnum {
    public enum CoreErrorCode {
        RC_NET_UNAVAILABLE(30002),
        NOT_IN_CHATROOM(23406),
        RC_CHATROOM_NOT_EXIST(23410),
        RC_CHATROOM_KV_NOT_EXIST(23427);

        public final int code;

        CoreErrorCode(int code) {
            this.code = code;
        }
    }

    public enum ChatRoomDestroyType {
        MANUAL,
        AUTO
    }
}
