package com.nordadex.purchases.common.http2.data;

/**
 * Envelope of every server answer: {"code": .., "message": .., "data": {..}}; the model holds
 * the fields of "data" plus the code and message.
 */
public class AWBaseResponseModel {

    public static final String SERVER_RESULT_CODE = "code";
    public static final String SERVER_RESULT_MSG = "message";
    public static final String SERVER_RESULT_DATA = "data";

    /**
     * The code of a successful answer.
     */
    public static final String SUCCESS_CODE = "200";

    private String code;
    private String message;

    public boolean isSuccess() {
        // The constant comes first, so a null code gives false. The match is exact text, so "0200"
        // or " 200" is not success.
        return SUCCESS_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
