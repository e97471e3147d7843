package com.draronex.appcore.diagnosis.message;

import java.io.Serializable;

/**
 * A message box that shows a picture (message flag 0x21), sent to the front end with code 4.
 */
public class ImageMessage implements Serializable {
    public static class PictureButton implements Serializable {
        public int id;
        public String text;
        public int status;
    }

    public String title;
    public int flag;
    public boolean isTopHtml;
    public String topPrompt;
    public int imageType;
    public String imageData;
    public boolean isBottomHtml;
    public String bottomPrompt;
    public PictureButton[] buttons;
}
