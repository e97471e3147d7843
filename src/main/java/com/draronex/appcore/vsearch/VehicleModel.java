/*
 * Holds a vehicle's per-language strings and picks one by a culture string. A culture containing
 * "cn" selects cn, one containing "tw" selects tw, and anything else (including null or empty)
 * selects en. Each of these values may hold a "type--vehicle" pair: getVehicleDiagnosisType
 * returns the part before the first "--", and getVehicleDiagnosisVehicle returns the part after
 * it.
 */
package com.draronex.appcore.vsearch;

import android.text.TextUtils;

import java.util.Locale;

public class VehicleModel {
    public String codeNo;
    public String cn;
    public String tw;
    public String en;
    public String cnVehicleName;
    public String twVehicleName;
    public String enVehicleName;
    public String cnType;
    public String twType;
    public String enType;
    public String categoryName;


    public String getVehicleDiagnosisType(String culture) {
        if (TextUtils.isEmpty(culture)) {
            return !TextUtils.isEmpty(en) && en.indexOf("--") > 0 ?
                    en.substring(0, en.indexOf("--"))
                    : "DIAGNOSIS";
        }
        // Matching is a lower-cased substring test, so "zh-CN" selects cn. Because "cn" is checked
        // first, a culture containing both "cn" and "tw" also selects cn.
        if (culture.toLowerCase(Locale.ENGLISH).indexOf("cn") >= 0) {
            // The "--" must start after position 0 to count. "X--Y" gives "X", while "--Y" or a
            // value without "--" falls back to the built-in default.
            return TextUtils.isEmpty(cn) || cn.indexOf("--") <= 0 ?
                    "诊断"
                    : cn.substring(0, cn.indexOf("--"));
        } else if (culture.toLowerCase(Locale.ENGLISH).indexOf("tw") >= 0) {
            return TextUtils.isEmpty(tw) || tw.indexOf("--") <= 0 ?
                    "診斷"
                    : tw.substring(0, tw.indexOf("--"));
        }
        else {
            return !TextUtils.isEmpty(en) && en.indexOf("--") > 0 ?
                    en.substring(0, en.indexOf("--"))
                    : "DIAGNOSIS";
        }
    }

    public String getVehicleName(String culture) {
        if (TextUtils.isEmpty(culture)) {
            return en;
        }
        if (culture.toLowerCase(Locale.ENGLISH).indexOf("cn") >= 0) {
            return cn;
        } else if (culture.toLowerCase(Locale.ENGLISH).indexOf("tw") >= 0) {
            return tw;
        } else {
            return en;
        }
    }

    public String getVehicleDiagnosisVehicle(String culture) {
        if (TextUtils.isEmpty(culture)) {
            return isAccordWith(en);
        }
        if (culture.toLowerCase(Locale.ENGLISH).indexOf("cn") >= 0) {
            return isAccordWith(cn);
        } else if (culture.toLowerCase(Locale.ENGLISH).indexOf("tw") >= 0) {
            return isAccordWith(tw);
        } else {
            return isAccordWith(en);
        }
    }

    /**
     * Returns the text after the first "--", or the whole value when there is none; a null or
     * empty value gives "". For example, "A--B" gives index 1+2=3 and returns "B", and "A--"
     * returns "".
     */
    private String isAccordWith(String model) {
        if(!TextUtils.isEmpty(model))
        {
            int index = model.indexOf("--");
            if(index>=0){
                index+=2;
                return model.length() - index >= 0 ? model.substring(index) :  "";
            }
            else
                return model;
        }
        else
            return  "";
    }

}
