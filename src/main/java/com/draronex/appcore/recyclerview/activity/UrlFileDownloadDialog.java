package com.draronex.appcore.recyclerview.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks the user for the URL of a file to download.
 */
public class UrlFileDownloadDialog extends Dialog {

    public UrlFileDownloadDialog(Context context) {
        super(context);
    }

    public void setInputResult(InputResult inputResult) {
        throw new UnsupportedOperationException();
    }

    public interface InputResult {
        void onInputResult(String url);
    }
}
