package com.draronex.appcore.database;

/**
 * One row of the _IBM mapping table. Only String instance fields: ApplicationDatabase and
 * DatabaseManager build the table and its inserts from getDeclaredFields().
 */
public class IDMMappingModel {
    public String idm;
    public String packid;
}
