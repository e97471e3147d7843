package com.draronex.appcore.ibm;

/** Maps a diagnosis IDM request to its IBM page; reports through onCallback. */
public class IBMManager {

    public void selectIBMURI(String body) {
        throw new UnsupportedOperationException();
    }
}
