/*
 * Shows a dialog with a single-line URL field, an OK button and a Cancel button. When OK is
 * pressed with something entered, it hands the trimmed text to the registered InputResult. Cancel
 * only closes the dialog, and the callback field is read at click time, so setInputResult may be
 * called any time before the click.
 */
package com.draronex.appcore.recyclerview.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks the user for the URL of a file to download.
 */
public class UrlFileDownloadDialog extends Dialog {
    private InputResult inputResult;

    public UrlFileDownloadDialog(Context context) {
        super(context);
        final EditText urlEdit = new EditText(context);
        urlEdit.setSingleLine(true);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlEdit.setHint("http://");
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        // An empty entry keeps the dialog open; a URL closes it and goes to the input result.
        ok.setOnClickListener(v -> {
            // Trimming makes an entry of only spaces count as empty; the hint is not part of the
            // text, so an untouched field is empty as well.
            String url = urlEdit.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            dismiss();
            if (inputResult != null) {
                inputResult.onInputResult(url);
            }
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(urlEdit);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    public void setInputResult(InputResult inputResult) {
        this.inputResult = inputResult;
    }

    public interface InputResult {
        void onInputResult(String url);
    }
}
