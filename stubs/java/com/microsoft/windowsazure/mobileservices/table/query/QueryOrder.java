// Stand-in for the Azure Mobile Apps client's QueryOrder: the direction of Query.orderBy.
package com.microsoft.windowsazure.mobileservices.table.query;

public enum QueryOrder {
    Ascending, Descending
}
