package com.draronex.diagnostic.fwcom.servicedriver.download;

import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;

/**
 * Client of the download service: the name its results are reported under.
 */
public class DownloadServiceClient extends ClientBaseImpl<DownloadParameter, DownloadNotification> {
}
