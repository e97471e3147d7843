/*
 * Builds a titleless dialog in code: a vertical layout with the message text above one confirm
 * button labelled with the app's OK string. A caller sets the text, attaches a listener and then
 * calls showDia, and pressing confirm closes the dialog before the caller's listener runs.
 */
package com.draronex.appcore.recyclerview.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatix.R;

/**
 * A confirmation dialog with one text and a confirm button.
 */
public class EnsureDialog extends Dialog {
    private final TextView content;
    private final Button confirm;

    public EnsureDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The padding is 16 density-independent pixels turned into pixels, e.g. 32 px at a density
        // of 2.0; the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        content = new TextView(context);
        confirm = new Button(context);
        confirm.setText(R.string.button_ok);
        layout.addView(content);
        layout.addView(confirm);
        setContentView(layout);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    /**
     * The listener runs after the dialog has closed.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void showDia() {
        show();
    }
}
