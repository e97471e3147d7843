package com.draronex.appcore.thirdservice;

import com.draronex.appcore.ApplicationContext;

import org.json.JSONArray;

/** Looks up the fault codes that a topology figure asks about. */
public class FaultCodeFinder {

    private static final FaultCodeFinder INSTANCE = new FaultCodeFinder();

    public static FaultCodeFinder getInstance() {
        return INSTANCE;
    }

    public String query(ApplicationContext applicationContext, JSONArray dtcArray) {
        throw new UnsupportedOperationException();
    }
}
