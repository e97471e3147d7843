/*
 * Serializable result holding a single success flag, IsOK.
 */
package com.draronex.dcloud.result;

import java.io.Serializable;

public class BooleanResult implements Serializable {
    public boolean IsOK;

    public BooleanResult() {
    }
}
