/*
 * Keeps a two-way index of pairs of string IDs, so either side of a pair can be looked up. Every
 * method locks on theyDependencyMe, so that single lock guards both maps together. Getters hand
 * back the stored lists themselves, which means later additions and clear() show up in lists
 * callers already hold.
 */
package com.draronex.appcore.localpack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkJsonDependencyTracer {
    /**
     * Maps each theyID to the iIDs added with it, in insertion order and without repeats.
     */
    private Map<String, List<String>> theyDependencyMe = new HashMap<>();
    /**
     * Reverse index: each iID to the theyIDs it was added with.
     */
    private Map<String, List<String>> iDependencyThey = new HashMap<>();

    /**
     * Calling ("A","B") twice leaves {A:[B]} and {B:[A]}; the contains checks are linear scans
     * that keep each list free of duplicates.
     */
    public void addDependency(String theyID, String iID)
    {
        synchronized (theyDependencyMe)
        {
            if (theyDependencyMe.containsKey(theyID))
            {
                List<String> ids = theyDependencyMe.get(theyID);
                if (!ids.contains(iID))
                {
                    ids.add(iID);
                }
            }
            else
            {
                List<String> ids = new ArrayList<>();
                ids.add(iID);
                theyDependencyMe.put(theyID, ids);
            }

            if (iDependencyThey.containsKey(iID))
            {
                List<String> ids = iDependencyThey.get(iID);
                if (!ids.contains(theyID))
                {
                    ids.add(theyID);
                }
            }
            else
            {
                List<String> ids = new ArrayList<>();
                ids.add(theyID);
                iDependencyThey.put(iID, ids);
            }
        }
    }

    public List<String> getTheyDependenciesMe(String theyID)
    {
        synchronized (theyDependencyMe)
        {
            if (theyDependencyMe.containsKey(theyID))
            {
                return theyDependencyMe.get(theyID);
            }

            // An unknown ID yields null rather than an empty list, so callers must check.
            return null;
        }
    }

    public List<String> getIDependencyThey(String iID)
    {
        // Locks theyDependencyMe even though it reads the other map, matching addDependency so the
        // two maps are never seen half-updated.
        synchronized (theyDependencyMe)
        {
            if (iDependencyThey.containsKey(iID))
            {
                return iDependencyThey.get(iID);
            }

            return null;
        }
    }

    public void clear()
    {
        synchronized (theyDependencyMe)
        {
            // Lists are emptied before the maps are cleared, so any list a getter returned earlier
            // is emptied too.
            for (List<String> ids : theyDependencyMe.values())
            {
                ids.clear();
            }
            theyDependencyMe.clear();

            for (List<String> ids : iDependencyThey.values())
            {
                ids.clear();
            }
            iDependencyThey.clear();
        }
    }
}
