package com.draronex.appcore;

import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

/** The kernel's downloads through the download service. */
public class DownloadService {

    public void download(DownloadParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public void cancel(String url) {
        throw new UnsupportedOperationException();
    }
}
