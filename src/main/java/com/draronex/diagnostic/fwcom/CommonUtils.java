package com.draronex.diagnostic.fwcom;

import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Lets the window draw into the display cutout on the short edges (Android 9 and later).
     */
    public static void setFullScreenWindowLayoutInDisplayCutoutII(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /**
     * Detects text decoded with the wrong charset. Whitespace and punctuation are ignored; the text
     * is garbled when it holds a replacement character (U+FFFD) or when more than 40% of the rest
     * are neither letters, digits nor CJK ideographs. Empty text is not garbled.
     */
    public static boolean isMessyCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int total = 0;
        int messy = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\uFFFD') {
                return true;
            }
            if (Character.isWhitespace(c) || isPunctuation(c)) {
                continue;
            }
            total++;
            if (Character.isISOControl(c) || !(isCjk(c) || (Character.isLetterOrDigit(c) && c < 0x0250))) {
                messy++;
            }
        }
        return total > 0 && messy * 10 > total * 4;
    }

    private static boolean isPunctuation(char c) {
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.MATH_SYMBOL:
                return true;
            default:
                return false;
        }
    }

    private static boolean isCjk(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
}
