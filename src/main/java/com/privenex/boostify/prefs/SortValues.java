/*
 * String codes for list sort orders by date, size or name, each ascending or descending, as saved
 * under the sort-type preference.
 */
package com.privenex.boostify.prefs;

public interface SortValues {
    public static final String BY_DATE_ASC = "dateAsc";
    public static final String BY_DATE_DESC = "dateDesc";
    public static final String BY_SIZE_ASC = "sizeAsc";
    public static final String BY_SIZE_DESC = "sizeDesc";
    public static final String BY_NAME_ASC = "nameAsc";
    public static final String BY_NAME_DESC = "nameDesc";

}
