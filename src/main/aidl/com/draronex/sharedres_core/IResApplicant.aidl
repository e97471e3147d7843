package com.draronex.sharedres_core;

interface IResApplicant {
    void onResServerEvent(String eventFrom, int type, int event, String extra);
}
