package com.draronex.appcore.diagnosis.message;

import java.io.Serializable;

/**
 * A menu page for the front end (code 1): its title and the item texts.
 */
public class MenuMessage implements Serializable {
    public String title;
    public String[] items;
}
