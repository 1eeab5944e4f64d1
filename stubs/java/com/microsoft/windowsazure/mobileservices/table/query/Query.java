// Stand-in for the Azure Mobile Apps client's Query: equality conditions joined by "and" plus one
// sort column, which is all the chat asks of it.
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    private final Map<String, Object> mEqualities = new LinkedHashMap<String, Object>();
    String mField;
    Object mValue;
    private String mOrderField;
    private QueryOrder mOrder;

    public Query eq(String value) {
        mEqualities.put(mField, value);
        return this;
    }

    public Query eq(Query value) {
        mEqualities.put(mField, value.mValue);
        return this;
    }

    public Query and(Query other) {
        mEqualities.putAll(other.mEqualities);
        return this;
    }

    public Query orderBy(String field, QueryOrder order) {
        mOrderField = field;
        mOrder = order;
        return this;
    }

    /**
     * Column name -> required value (String or Boolean), in the order given.
     */
    public Map<String, Object> getEqualities() {
        return mEqualities;
    }

    public String getOrderField() {
        return mOrderField;
    }

    public QueryOrder getOrder() {
        return mOrder;
    }
}
