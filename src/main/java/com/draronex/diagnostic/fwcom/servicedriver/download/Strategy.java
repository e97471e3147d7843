/*
 * Holds a list of CDN strategies and returns a sorted copy of it for selection.
 */
package com.draronex.diagnostic.fwcom.servicedriver.download;

import c1.IndexedGetter;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Strategy {
    // Called from IndexedGetter as the primary sort key
    public static Integer sortKey(CdnStrategy strategy) {
        return finishCountOrZero(strategy);
    }

    private static Integer finishCountOrZero(CdnStrategy strategy) {
        // Counts below 5 become 0, so counts of 3 and 0 tie, while a count of 7 keeps its value
        // and ranks above them.
        if (strategy.getFinishCount() >= 5) {
            return strategy.getFinishCount();
        }
        return 0;
    }

    public List<CdnStrategy> getCdnStrategyList() {
        return CdnStrategyList;
    }

    public void setCdnStrategyList(List<CdnStrategy> CdnStrategyList) {
        this.CdnStrategyList = CdnStrategyList;
    }

    private List<CdnStrategy> CdnStrategyList;

    public List<CdnStrategy> sortCdnStrategies() {
        // Compares by getter 2, then by getter 3, and reverses the whole chain, so both keys sort
        // from high to low.
        Comparator comparator = Comparator.comparing(new IndexedGetter(2))
               .thenComparing(new IndexedGetter(3))
               .reversed();

        // Returns a new list and leaves CdnStrategyList unchanged; the list must be set first,
        // because streaming a null list throws.
        return (List) CdnStrategyList.stream()
               .sorted(comparator)
               .collect(Collectors.toList());
    }
}
