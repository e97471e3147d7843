/*
 * Tracks one shared resource: its id, the applicant that created it, a cap on concurrent holders
 * and the list of applicants currently holding it. Holders are keyed by applicant id, so each
 * applicant counts once. Dispose empties and drops the list, after which the resource reports
 * itself free.
 */
package com.draronex.sharedres_core.server;

import java.util.ArrayList;
import java.util.List;

public class Resource {

    private int resId;

    private int maxUsers;

    private String owner;

    public int getResId() {
        return resId;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public String getOwner() {
        return owner;
    }

    public Resource(int resId, int maxConcurrentUsers, String owner) {
        this.resId = resId;
        this.maxUsers = maxConcurrentUsers;
        this.owner = owner;
        currentHolders = new ArrayList<>();
    }

    /**
     * A disposed resource, whose holder list is null, also counts as free.
     */
    public boolean isFree() {
        return currentHolders == null || currentHolders.size() == 0;
    }

    private List<ResourceHolder> currentHolders;

    public static class ResourceHolder {
        public String applicantId;
        public long claimTime;
        public long lockedTime;
    }

    /**
     * 锁定资源
     *
     * @param applicantId      应用程序ID
     * @param claimTimeMillSec 锁定时间毫秒
     * @return 是否锁定成功。false，表示已经达到最大并发用户上限
     */
    public boolean addHolder(String applicantId, long claimTimeMillSec) {
        ResourceHolder holder = findHolder(applicantId);
        if (holder != null) {
            holder.claimTime = claimTimeMillSec;
            return true;
        }
        // Example with maxUsers 2: A and B hold the resource and C is refused. A locking again was
        // caught above and only updated its claim time, keeping its original lockedTime. A cap of
        // 0 or less refuses every new holder.
        int cur = currentHolders == null ? 0 : currentHolders.size();
        if (cur >= maxUsers) {
            return false;
        }
        holder = new Resource.ResourceHolder();
        holder.claimTime = claimTimeMillSec;
        holder.applicantId = applicantId;
        holder.lockedTime = System.currentTimeMillis();
        currentHolders.add(holder);
        return true;
    }

    public void removeHolder(String applicantId) {
        ResourceHolder holder = findHolder(applicantId);
        if (holder != null) {
            currentHolders.remove(holder);
        }
    }

    public void dispose() {
        if (currentHolders != null) {
            currentHolders.clear();
        }
        currentHolders = null;
    }

    /**
     * Searches the holders in order by applicant id and returns null for an empty or disposed
     * list.
     */
    private ResourceHolder findHolder(String applicantId) {
        if (isFree()) {
            return null;
        }
        for (ResourceHolder h : currentHolders) {
            if (applicantId.equals(h.applicantId)) {
                return h;
            }
        }
        return null;
    }

}
