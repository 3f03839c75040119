package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * The envelope of every answer: {"code": int, "message": text, "data": T}. getCode() is boxed, so
 * an answer without "code" gives null here.
 */
public class CommonResponse<T> implements Serializable{
    private static final long serialVersionUID = 5212339580740326811L;
    private Integer code;
    private String message;
    private T data;

    public Integer getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
