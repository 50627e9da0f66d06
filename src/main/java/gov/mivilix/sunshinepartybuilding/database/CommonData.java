/*
 * Generic envelope that Gson fills for each response. Callers check code against 200 before
 * trusting data; with T as Object, data holds whatever JSON value the server sent.
 */
package gov.mivilix.sunshinepartybuilding.database;

/**
 * 接口返回的通用数据：code 为 200 时成功，msg 为提示信息，data 为数据
 */
public class CommonData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonData{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
