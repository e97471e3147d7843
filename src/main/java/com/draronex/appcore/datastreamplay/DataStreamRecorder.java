/*
 * Records diagnostic data-stream messages into one binary file as a chain of gzip-compressed
 * frames. onStart empties the file and writes the 14-byte ASCII marker followed by a 4-byte frame
 * count. Each record call appends one frame and rewrites that count in place. record does nothing
 * unless the machine is running, so it only works between start and stop; stop closes the file.
 */
package com.draronex.appcore.datastreamplay;

import com.draronex.appcore.diagnosis.DiagnosticMessage;
import com.draronex.diagnostic.fwcom.MachineBase;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataStreamRecorder extends MachineBase {
    private File recordFile;
    private RandomAccessFile file;
    /**
     * Start offset of the most recently written frame; 0 means no frame has been written yet.
     */
    private long lastFrameOffset;
    private int frameCount;

    public DataStreamRecorder(String path) {
        recordFile = new File(path);
        lastFrameOffset = 0;
        frameCount = 0;
    }

    @Override
    protected void onStart() throws Exception {
        if (!recordFile.exists()) FileUtils.createFile(recordFile);
        // An existing file is emptied, so a new recording replaces it rather than overwriting
        // only its start.
        file = new RandomAccessFile(recordFile, "rw");
        file.setLength(0);

        byte[] headerIndicator = "LXH-DATASTREAM".getBytes("ASCII");
        file.write(headerIndicator);

        file.writeInt(frameCount); // stubbed
    }

    @Override
    protected void onStop() {
        if (file != null)
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // delete the file if no content is written
        if (recordFile.length() == 0)
            recordFile.delete();

        recordFile = null;
    }

    public void record(DiagnosticMessage.CDSMessage cdsMessage) {

        if (!isRunning()) return;
        if (cdsMessage == null) return;

        // compress the jsonText
        String jsonString = cdsMessage.toJsonString();
        byte[] compressData = ZipUtils.compressForGzip(jsonString);

        long fileLenght = 0;

        try {
            // The length read before writing is the start offset of this new frame.
            fileLenght = file.length();

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // timestamp
            file.writeLong(System.currentTimeMillis());

            // frame Offset;
            if (lastFrameOffset <= 0) {
                lastFrameOffset = fileLenght;
            }

            long prevOffset = lastFrameOffset;
            // For example, a first frame at 18 with 100 compressed bytes gives 28 + 18 + 100 =
            // 146, where the following frame begins.
            long nextOffset = 8 + 8 + 8 + 4 + (int) fileLenght + compressData.length;

            file.writeLong(prevOffset);
            file.writeLong(nextOffset);

            // size;
            file.writeInt(compressData.length);

            // data;
            file.write(compressData);

            // Remembered so that the next frame's previous offset points to this frame.
            lastFrameOffset = fileLenght;
            frameCount++;

            // backtrace the frame count stub;
            file.seek("LXH-DATASTREAM".length());
            file.writeInt(frameCount);
            file.seek(file.length());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
