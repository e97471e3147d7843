package com.draronex.appcore.database;

/**
 * One page of a database search, sent to the page as it is.
 */
public class SearchResult<T> {
}
