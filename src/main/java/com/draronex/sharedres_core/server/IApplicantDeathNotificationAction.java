/*
 * Callback run when a watched applicant's process dies, given the applicant's id.
 */
package com.draronex.sharedres_core.server;

public interface IApplicantDeathNotificationAction {
    // 客户端死亡通知动作事件
    void onApplicantDeath(String applicantId);
}
