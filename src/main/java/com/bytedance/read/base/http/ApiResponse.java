/*
 * A generic envelope that Gson fills from server replies. The no-argument constructor lets Gson
 * instantiate it, while the other constructor and error() build responses locally.
 */
package com.bytedance.read.base.http;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer of the app's server: {"code":0,"message":"...","data":...}.
 * Code 0 is success.
 */
public class ApiResponse<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public T data;

    public ApiResponse() {
    }

    public ApiResponse(int code, T data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public static <T> ApiResponse<T> error(int code, String message) {
        // The data is always null here; passing code 0 would still make isSuccess true.
        return new ApiResponse<>(code, null, message);
    }

    public boolean isSuccess() {
        // Only the code decides success; data is not checked and can be null.
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
