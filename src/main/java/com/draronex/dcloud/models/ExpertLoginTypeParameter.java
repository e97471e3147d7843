/*
 * Adds pno, loginno, pwd and diag_sno to BaseParameter's fields.
 */
package com.draronex.dcloud.models;

public class ExpertLoginTypeParameter extends BaseParameter {
    public String pno;
    public String loginno;
    public String pwd;
    public String diag_sno;
}
