/*
 * Maps resource ids to resources and exposes one lock object that the server holds around each
 * multi-step change to them.
 */
package com.draronex.sharedres_core.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceContainer {

    private Map<Integer, Resource> resources;

    private Object syncroot = new Object();

    public Object getSyncroot() {
        return syncroot;
    }

    protected ResourceContainer() {
        resources = new ConcurrentHashMap<>();
    }


    public boolean register(Resource r) {
        if (resources.containsKey(r.getResId())) {
            return false;
        }
        resources.put(r.getResId(), r);
        return true;
    }

    /**
     * Returns true when the id is absent, or when the resource had no holders and was disposed and
     * removed. False leaves a held resource in place.
     */
    public boolean unregister(int resId) {
        if (resources.containsKey(resId)) {
            Resource res = resources.get(resId);
            if (res.isFree()) {
                resources.get(resId).dispose();
                resources.remove(resId);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public void clean() {
        // Removing entries while walking the key set does not throw, because the map is
        // concurrent. Held resources survive the sweep.
        Set<Integer> ids = resources.keySet();
        for (int id : ids) {
            unregister(id);
        }
    }

    /**
     * Drops the applicant from every resource's holders without touching ownership, so resources
     * it created stay registered.
     */
    public void releaseApplicantResources(String applicantId) {
        for (Resource r : resources.values()) {
            r.removeHolder(applicantId);
        }
    }

    public int size() {
        return resources.size();
    }

    public Resource getResource(int resId) {
        if (resources.containsKey(resId)) {
            return resources.get(resId);
        }
        return null;
    }

}
