package com.draronex.appcore.recyclerview.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A confirmation dialog with one text and a confirm button.
 */
public class EnsureDialog extends Dialog {

    public EnsureDialog(Context context) {
        super(context);
    }

    public void setContent(String content) {
        throw new UnsupportedOperationException();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException();
    }

    public void showDia() {
        throw new UnsupportedOperationException();
    }
}
