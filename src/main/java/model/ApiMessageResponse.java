/*
 * Gson fills status and message by reflection from the JSON keys of the same names and leaves a
 * field null when its key is missing. The accessors only read the fields.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's plain answer to updatePurchase and reportBug: a status (1 = done) and a message.
 * Either may be absent, so both are nullable.
 */
public class ApiMessageResponse {

    @SerializedName("status")
    private Integer status;

    @SerializedName("message")
    private String message;

    public Integer status() {
        return status;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiMessageResponse{status=" + status + ", message=" + message + "}";
    }
}
