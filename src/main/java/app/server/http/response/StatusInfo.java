package app.server.http.response;

/**
 * 响应状态。不在 StatusCodes 中的状态按 502 转给播放器。
 */
public interface StatusInfo {
    String getDescription();

    default int getCode() {
        return 502;
    }
}
