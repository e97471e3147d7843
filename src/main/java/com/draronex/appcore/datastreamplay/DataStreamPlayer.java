package com.draronex.appcore.datastreamplay;

import com.draronex.diagnostic.fwcom.io.ZipUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays back a data-stream file written by {@link DataStreamRecorder}, frame by frame, telling
 * its listener about each step.
 * <p>
 * start reports START (with the frame count) and then plays the frames at the pace they were
 * recorded (gaps of at most a second), each as FRAME with the frame's page in data; at the last
 * frame it waits. pause and consume halt and go on; prev, next and readSomeFrame show one frame
 * and halt there. A step to a frame that is not there (before the first, past the last) leaves
 * the current frame and reports FRAME with errorCode ERROR_NO_FRAME. stop reports STOP; a file that
 * is no recording reports STOP with ERROR_FILE.
 */
public class DataStreamPlayer {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_NO_FRAME = 2;

    private static final byte[] HEADER = "LXH-DATASTREAM".getBytes(StandardCharsets.US_ASCII);
    private static final int FRAME_HEADER_SIZE = 8 + 8 + 8 + 4;
    private static final long MAX_FRAME_GAP_MS = 1000;

    private final String filePath;
    private final IDataStreamPlayerListener listener;
    private final Object lock = new Object();
    private final List<Long> offsets = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private RandomAccessFile file;
    private int current = -1;
    private boolean playing;
    private boolean stopped;

    public DataStreamPlayer(String filePath, IDataStreamPlayerListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void start() {
        synchronized (lock) {
            if (file != null || stopped) {
                return;
            }
            try {
                open();
            } catch (IOException e) {
                close();
                notify("STOP", ERROR_FILE, null);
                return;
            }
            notify("START", 0, null);
            playing = true;
            Thread thread = new Thread(this::play, "data-stream-player");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        synchronized (lock) {
            close();
            notify("STOP", 0, null);
        }
    }

    public void stopWithoutNotice() {
        synchronized (lock) {
            close();
        }
    }

    public void pause() {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
        }
    }

    /** Goes on playing from the current frame. */
    public void consume() {
        synchronized (lock) {
            if (file != null) {
                playing = true;
                lock.notifyAll();
            }
        }
    }

    public void prev() {
        synchronized (lock) {
            step(current - 1);
        }
    }

    public void next() {
        synchronized (lock) {
            step(current + 1);
        }
    }

    public void readSomeFrame(int frameIndex) {
        synchronized (lock) {
            step(frameIndex);
        }
    }

    /** Reads the frame index: the frames follow one another from the end of the file header. */
    private void open() throws IOException {
        file = new RandomAccessFile(filePath, "r");
        byte[] header = new byte[HEADER.length];
        file.readFully(header);
        if (!java.util.Arrays.equals(header, HEADER)) {
            throw new IOException("not a data-stream recording: " + filePath);
        }
        int count = file.readInt();
        long offset = file.getFilePointer();
        long length = file.length();
        while (offsets.size() < count && offset + FRAME_HEADER_SIZE <= length) {
            file.seek(offset);
            long time = file.readLong();
            file.readLong();
            file.readLong();
            int size = file.readInt();
            if (size < 0 || offset + FRAME_HEADER_SIZE + size > length) {
                break;
            }
            offsets.add(offset);
            times.add(time);
            offset += FRAME_HEADER_SIZE + size;
        }
    }

    private void play() {
        synchronized (lock) {
            try {
                while (!stopped) {
                    if (!playing || current + 1 >= offsets.size()) {
                        playing = false;
                        lock.wait();
                        continue;
                    }
                    int next = current + 1;
                    long gap = current < 0 ? 0 : Math.min(MAX_FRAME_GAP_MS, Math.max(0, times.get(next) - times.get(current)));
                    if (gap > 0) {
                        lock.wait(gap);
                        if (!playing || stopped || current + 1 != next) {
                            continue;
                        }
                    }
                    show(next);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void step(int index) {
        if (file == null) {
            return;
        }
        playing = false;
        lock.notifyAll();
        if (index < 0 || index >= offsets.size()) {
            notify("FRAME", ERROR_NO_FRAME, null);
            return;
        }
        show(index);
    }

    private void show(int index) {
        try {
            file.seek(offsets.get(index) + FRAME_HEADER_SIZE - 4);
            byte[] data = new byte[file.readInt()];
            file.readFully(data);
            current = index;
            notify("FRAME", 0, ZipUtils.decompressForGzip(data));
        } catch (IOException e) {
            e.printStackTrace();
            notify("FRAME", ERROR_FILE, null);
        }
    }

    private void close() {
        stopped = true;
        playing = false;
        lock.notifyAll();
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }

    private void notify(String state, int errorCode, String data) {
        if (listener == null) {
            return;
        }
        DataStreamPlayerNotification notification = new DataStreamPlayerNotification();
        notification.setState(state);
        notification.setCurrentFrameIndex(Math.max(current, 0));
        notification.setFrameCount(offsets.size());
        notification.setErrorCode(errorCode);
        notification.setData(data);
        listener.onDataStreamPlayNotify(notification);
    }
}
