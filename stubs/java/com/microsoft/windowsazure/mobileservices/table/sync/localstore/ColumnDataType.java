// Stand-in for the Azure Mobile Apps client's ColumnDataType: column types of a local store table.
// Booleans are kept as 0/1 and dates as ISO 8601 text, so they sort as text.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public enum ColumnDataType {
    Boolean, Date, Integer, String
}
