/*
 * A serializable type with no fields or methods, so it carries no data.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class SendCheckCodeResult implements Serializable {
}
