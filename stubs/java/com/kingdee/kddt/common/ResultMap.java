// Replacement for the vendor library's result holder: success flag, code, message and a JSON data object.
package com.kingdee.kddt.common;

import cn.hutool.json.JSONObject;

public class ResultMap {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_RUNNING = 1;
    private static final int CODE_ERROR = -1;

    private final boolean success;
    private final int code;
    private final String message;
    private final JSONObject data = new JSONObject();

    private ResultMap(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public static ResultMap success(int code, String message) {
        return new ResultMap(true, code, message);
    }

    public static ResultMap error(String message) {
        return new ResultMap(false, CODE_ERROR, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
