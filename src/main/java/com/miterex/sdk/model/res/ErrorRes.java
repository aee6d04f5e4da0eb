package com.miterex.sdk.model.res;

/**
 * A failed request: the code and message, and the parsed answer when the server gave one.
 */
public class ErrorRes<R> {
    private int code;
    private String errMsg;
    private R body;

    public ErrorRes(int code, String errMsg, R body) {
        this.code = code;
        this.errMsg = errMsg;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public R getBody() {
        return body;
    }
}
