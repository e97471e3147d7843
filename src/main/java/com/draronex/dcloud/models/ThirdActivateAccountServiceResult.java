/*
 * A result holding one flag, IsOK, which is false until set.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class ThirdActivateAccountServiceResult implements Serializable {
    public boolean IsOK;
}
