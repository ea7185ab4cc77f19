/*
 * Holds the outcome of a network call: the error_code and error_msg values from the JSON body plus
 * locally set info, error, content and a refresh-auth flag. Success means the code equals 10000;
 * any other value, including the negative client-side codes, is a failure. Two message lookups
 * exist: getMsg asks ErrorMessageMapper for a localized resource string, while getMsgFromCode
 * reads the static English table kept here.
 */
package com.bratelio.sticker.http;

import com.google.gson.annotations.SerializedName;
import com.calrolin.common.data.ModelParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求返回值的实体
 */

public class Result extends ModelParser {

    public static final int CODE_SUCCESS = 10000;

    // 注册
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;

    // it happate when json parsed failed.
    public static final int CODE_CLIENT_JSON_ERROR = -1002;
    public static final int CODE_NETWORK_ERROR = -1001;
    //unknow error.
    public static final int CODE_UNKNOW = -1000;


    public static final int CODE_403 = 403;
    public static final int CODE_404 = 404;
    public static final int CODE_406 = 406;
    public static final int CODE_411 = 411;
    public static final int CODE_412 = 412;
    public static final int CODE_413 = 413;
    public static final int CODE_414 = 414;
    public static final int CODE_431 = 431;
    public static final int CODE_441 = 441;
    public static final int CODE_443 = 443;

    // An Error occurred on the server
    public static final int CODE_500 = 500;

    public static final int CODE_MINUS_403 = -403;
    public static final int CODE_MINUS_404 = -404;
    public static final int CODE_MINUS_500 = -500;
    public static final int CODE_MINUS_503 = -503;

    public static final int CODE_CLIENT_ENCODE_ERROR = -1003;
    public static final int CODE_SERVER_ERROR = -1004;
    public static final int CODE_CLIENT_ERROR = -1005;
    //unknow
    public static final int CODE_UNKNOW_ERROR = -1006;
    //token error
    public static final int CODE_TOKEN_ERROR = -1007;
    public static final int CODE_IO_ERROR = -1008;

    public static final String MSG_DEFAULT = "Error Network!";

    /**
     * Starts at CODE_UNKNOW (-1000), so an object whose code is never set reports failure from
     * isSuccess.
     */
    @SerializedName("error_code")
    protected int mCode = CODE_UNKNOW;
    /**
     * The stored text only shows up in toString; getMsg ignores it and derives the message from
     * mCode instead.
     */
    @SerializedName("error_msg")
    protected String mMsg = MSG_DEFAULT;
    protected String mInfo;
    protected String mError;
    protected String mContent;
    private boolean forceRefreshAuth;

    /**
     * English fallback table read by getMsgFromCode; it is filled once in the static block below
     * with 13 codes, several of which share the same text.
     */
    private static Map<Integer, String> sCodeMsgMap = new HashMap<>();

    static {
        sCodeMsgMap.put(CODE_CLIENT_JSON_ERROR, "Client program error!");
        sCodeMsgMap.put(CODE_NETWORK_ERROR, "Unknow reason!");
        sCodeMsgMap.put(CODE_UNKNOW, "Unknow reason!");
        sCodeMsgMap.put(CODE_MINUS_503, "An Error occurred on the server!");
        sCodeMsgMap.put(CODE_MINUS_500, "An Error occurred on the server!");
        sCodeMsgMap.put(CODE_MINUS_404, "404 Not Found!");
        sCodeMsgMap.put(CODE_MINUS_403, "403 Forbidden!");
        sCodeMsgMap.put(CODE_SUCCESS, "Success");
        sCodeMsgMap.put(CODE_101, "Failed, phonenumber has been registed!");
        sCodeMsgMap.put(CODE_102, "Failed, Email has been registed!");
        sCodeMsgMap.put(CODE_403, "No Permission to Access!");
        sCodeMsgMap.put(CODE_406, "Failed, error function params!");
        sCodeMsgMap.put(CODE_500, "An Error occurred on the server!");
    }

    public int getCode() {
        return mCode;
    }

    public String getContent() {
        return mContent;
    }

    public String getError() {
        return mError;
    }

    /**
     * Ignores mMsg, so a message parsed from error_msg or set through setMsg is not what this
     * returns.
     */
    public String getMsg() {
        return ErrorMessageMapper.getMessageForCode(mCode);
    }

    /**
     * Returns null for codes absent from the table, for example 404 (only -404 is present) or
     * 10001, so callers must handle null.
     */
    public String getMsgFromCode() {
        return sCodeMsgMap.get(mCode);
    }

    public boolean isForceRefreshAuth() {
        return forceRefreshAuth;
    }

    /**
     * Only the exact value 10000 counts as success; 0 or 200 are failures.
     */
    public boolean isSuccess() {
        return CODE_SUCCESS == mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public void setForceRefreshAuth(boolean forceRefreshAuth) {
        this.forceRefreshAuth = forceRefreshAuth;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mInfo='" + mInfo + '\'' +
                ", mError='" + mError + '\'' +
                ", mContent='" + mContent + '\'' +
                '}';
    }
}
