/*
 * Receives the data-stream player's START, FRAME and STOP notifications.
 */
package com.draronex.appcore.datastreamplay;

public interface IDataStreamPlayerListener {
    void onDataStreamPlayNotify(DataStreamPlayerNotification state);
}
