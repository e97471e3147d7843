package com.draronex.appcore.datastreamplay;

/**
 * Plays back a data-stream file written by {@link DataStreamRecorder}, frame by frame, telling
 * its listener about each step.
 */
public class DataStreamPlayer {

    private final String filePath;
    private final IDataStreamPlayerListener listener;

    public DataStreamPlayer(String filePath, IDataStreamPlayerListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void start() {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    public void stopWithoutNotice() {
        throw new UnsupportedOperationException();
    }

    public void pause() {
        throw new UnsupportedOperationException();
    }

    public void consume() {
        throw new UnsupportedOperationException();
    }

    public void prev() {
        throw new UnsupportedOperationException();
    }

    public void next() {
        throw new UnsupportedOperationException();
    }

    public void readSomeFrame(int frameIndex) {
        throw new UnsupportedOperationException();
    }
}
