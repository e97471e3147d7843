package com.draronex.diagnostic.fwcom.media;

import android.content.Intent;

/**
 * Starts an activity for a result on behalf of a class that has no activity of its own.
 */
public interface IStartActivityForResultProxy {
    void startActivityForResult(Intent intent, int requestCode);
}
