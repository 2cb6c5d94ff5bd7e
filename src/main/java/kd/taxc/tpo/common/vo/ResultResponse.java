/*
 * Immutable result of a service call: a success flag, a message and an optional payload. It can be
 * built only through the success and fail factories.
 */
package kd.taxc.tpo.common.vo;

/**
 * @description 接口统一返回结果
 */
public class ResultResponse {
    private final boolean success;
    private final String msg;
    private final Object data;

    private ResultResponse(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public static ResultResponse success(String msg, Object data) {
        return new ResultResponse(true, msg, data);
    }

    public static ResultResponse fail(String msg, Object data) {
        return new ResultResponse(false, msg, data);
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
