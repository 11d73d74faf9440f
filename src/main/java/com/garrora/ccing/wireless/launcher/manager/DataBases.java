/*
 * Names the app table and its columns and holds the SQL that creates it, shared by DataBaseManager
 * and DatabaseHelper.
 */
package com.garrora.ccing.wireless.launcher.manager;

public class DataBases {

    public static final class CreateDB {
        public static final String NAME = "name";
        public static final String PACKAGENAME = "packagename";
        public static final String CHOSUNG = "chosung";
        public static final String GROUP_ID = "groupid";

        public static final String _TABLENAME = "AppInfo";
        /**
         * No primary key or unique constraint, so several rows may share one package name; only
         * the group id column may be null.
         */
        public static final String _CREATE = "CREATE TABLE " + _TABLENAME + " ( " +
                NAME + " text not null, " +
                PACKAGENAME + " text not null, " +
                CHOSUNG + " text not null, " +
                GROUP_ID + " integer );";
    }
}
