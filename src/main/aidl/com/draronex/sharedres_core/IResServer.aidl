package com.draronex.sharedres_core;

import com.draronex.sharedres_core.IResApplicant;

interface IResServer {
    boolean registerApplicant(String applicantId, IResApplicant applicant);
    void unregisterApplicant(String applicantId);
    int registerResource(String applicantId, int resId, int maxConcurrentUse);
    int unregisterResource(String applicantId, int resId);
    int lockResource(String applicantId, int resId, long claimTime);
    void unlockResource(String applicantId, int resId);
    void broadcastEvent(String applicantId, int resId, int event, String message);
}
