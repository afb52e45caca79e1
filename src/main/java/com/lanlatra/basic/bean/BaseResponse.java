package com.lanlatra.basic.bean;

/**
 * 接口的统一返回：code 为 200 时成功，msg 为服务器消息，data 为数据。
 */
public class BaseResponse<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public BaseResponse() {
    }

    public BaseResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(CODE_SUCCESS, null, data);
    }

    public static <T> BaseResponse<T> of(T data) {
        return success(data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccessful() {
        return code == CODE_SUCCESS;
    }

    /** 同样的 code 和 msg，换成另一份数据 */
    public <R> BaseResponse<R> withData(R data) {
        return new BaseResponse<>(code, msg, data);
    }
}
