package com.draronex.appcore.datastreamplay;

/**
 * What the data-stream player reports: its state ("START", "FRAME", "STOP", ...), the frame it is
 * at and how many frames the recording holds.
 */
public class DataStreamPlayerNotification {
    private String state;
    private int currentFrameIndex;
    private int frameCount;
    private int errorCode;
    /** The frame at currentFrameIndex: the recorded data-stream page (JSON), on FRAME. */
    private String data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    public void setCurrentFrameIndex(int currentFrameIndex) {
        this.currentFrameIndex = currentFrameIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
