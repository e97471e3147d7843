package com.draronex.appcore.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a database search, sent to the page as it is: the page asked for (pageIndex from 1,
 * pageSize), how many rows match in all (total) and the rows of this page (items).
 */
public class SearchResult<T> {
    public int pageIndex;
    public int pageSize;
    public int total;
    public List<T> items = new ArrayList<>();
}
