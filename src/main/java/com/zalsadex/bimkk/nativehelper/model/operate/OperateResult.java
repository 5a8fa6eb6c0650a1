package com.zalsadex.bimkk.nativehelper.model.operate;

/**
 * The answer of an operation to the front end, as JSON: success and msg.
 */
public class OperateResult {

    private final boolean success;

    private final String msg;

    private OperateResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static OperateResult newSuccessResult(String msg) {
        return new OperateResult(true, msg);
    }

    public static OperateResult newFailResult(String msg) {
        return new OperateResult(false, msg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
