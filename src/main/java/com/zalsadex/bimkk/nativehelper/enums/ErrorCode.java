/*
 * Holds the server's success return code, 200, which getCode hands out boxed.
 */
package com.zalsadex.bimkk.nativehelper.enums;

/**
 * 服务端返回码
 */
public enum ErrorCode {
    SUCCESS(200);

    private final Integer code;

    ErrorCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
