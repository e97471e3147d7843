package com.draronex.dcloud;

import com.draronex.dcloud.models.ExpertLoginTypeParameter;
import com.draronex.dcloud.models.ExpertLoginTypeServiceResult;

/**
 * Stand-alone cloud calls: the expert login permission and the online data that the Baojun zoo
 * service asks for (each answer is the service's raw JSON text).
 */
public class MiscService {

    public static ExpertLoginTypeServiceResult doPermissionLogin(ExpertLoginTypeParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public static String getSGWMDataByVIN(String json) {
        throw new UnsupportedOperationException();
    }

    public static String getRefreshData(String json) {
        throw new UnsupportedOperationException();
    }

    public static String getDtcOnline(String brand, String ecuId, String dtc, String lang) {
        throw new UnsupportedOperationException();
    }
}
