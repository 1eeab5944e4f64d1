// Stand-in for the Azure Mobile Apps client's QueryOperations: starts the queries the chat builds,
// e.g. field("zone_id").eq("12").
package com.microsoft.windowsazure.mobileservices.table.query;

public class QueryOperations {

    /**
     * A query waiting for eq(...) on the column name.
     */
    public static Query field(String name) {
        Query query = new Query();
        query.mField = name;
        return query;
    }

    /**
     * A value to pass to eq(Query).
     */
    public static Query val(boolean value) {
        Query query = new Query();
        query.mValue = value;
        return query;
    }

    /**
     * A new query holding the conditions of query, to be extended with and(...).
     */
    public static Query add(Query query) {
        return new Query().and(query);
    }
}
