/*
 * Holds one message for the publish request as a mutable object. The no-argument constructor keeps
 * the defaults of empty strings and mode 1.
 */
package com.bravalio.platform.android.track;

/**
 * One message for {@code apis/sdk/send_pub_msg}; mode 1 goes to the normal topic, 2 to the error topic.
 */
public class PubSubData {

    private String dataId = "";
    private String data = "";
    /**
     * There is no setter for errorMsg, so only the four-argument constructor can set it.
     */
    private String errorMsg = "";
    private int mode = 1;

    public PubSubData() {

    }

    public PubSubData(String dataId, String data, String errorMsg, int mode) {
        this.dataId = dataId;
        this.data = data;
        this.errorMsg = errorMsg;
        this.mode = mode;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
