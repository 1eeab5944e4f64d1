// Stand-in for the Azure Mobile Apps client's SQLiteLocalStore: one real SQLite table per defined
// table, items passed in and out as JSON objects keyed by column name.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each table's column types in memory and passes them between SQLite and JSON. defineTable
 * must run before any upsert, lookup or read of a table, because those take the table's columns
 * from that map. Boolean and Integer columns become INTEGER in SQLite, and String and Date columns
 * become TEXT. upsert replaces any row with the same id. read builds its WHERE clause from the
 * query's equalities and writes booleans as "1" or "0". When rows are read back, each value is
 * converted by its column type and null columns are left out.
 */
public class SQLiteLocalStore extends SQLiteOpenHelper {

    private final Map<String, Map<String, ColumnDataType>> mTables = new HashMap<String, Map<String, ColumnDataType>>();

    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the table if it does not exist yet; "id" is its primary key.
     */
    public void defineTable(String name, Map<String, ColumnDataType> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
            boolean text = column.getValue() == ColumnDataType.String || column.getValue() == ColumnDataType.Date;
            sql.append(separator).append(column.getKey()).append(text ? " TEXT" : " INTEGER");
            if (column.getKey().equals("id")) {
                sql.append(" PRIMARY KEY");
            }
            separator = ", ";
        }
        getWritableDatabase().execSQL(sql.append(")").toString());
        mTables.put(name, columns);
    }

    /**
     * Inserts the item or replaces the row with its id. Only defined columns are kept.
     */
    public void upsert(String table, JsonObject item) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, ColumnDataType> column : mTables.get(table).entrySet()) {
            String name = column.getKey();
            JsonElement value = item.get(name);
            if (value == null) {
                continue;
            }
            if (value.isJsonNull()) {
                values.putNull(name);
            } else if (column.getValue() == ColumnDataType.Integer) {
                values.put(name, value.getAsLong());
            } else if (column.getValue() == ColumnDataType.Boolean) {
                values.put(name, value.getAsBoolean());
            } else {
                values.put(name, value.getAsString());
            }
        }
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public JsonObject lookup(String table, String id) {
        List<JsonObject> rows = rows(table, "id = ?", new String[] { id }, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Rows matching every equality of query, sorted by its order column.
     */
    public List<JsonObject> read(String table, Query query) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Map.Entry<String, Object> equality : query.getEqualities().entrySet()) {
            where.append(where.length() == 0 ? "" : " AND ").append(equality.getKey()).append(" = ?");
            Object value = equality.getValue();
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        String orderBy = query.getOrderField() == null ? null
                : query.getOrderField() + (query.getOrder() == QueryOrder.Ascending ? " ASC" : " DESC");
        return rows(table, where.length() == 0 ? null : where.toString(), args.toArray(new String[0]), orderBy);
    }

    private List<JsonObject> rows(String table, String selection, String[] args, String orderBy) {
        Map<String, ColumnDataType> columns = mTables.get(table);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
        while (cursor.moveToNext()) {
            JsonObject row = new JsonObject();
            for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
                int i = cursor.getColumnIndex(column.getKey());
                if (cursor.isNull(i)) {
                    continue;
                }
                if (column.getValue() == ColumnDataType.Integer) {
                    row.addProperty(column.getKey(), cursor.getLong(i));
                } else if (column.getValue() == ColumnDataType.Boolean) {
                    row.addProperty(column.getKey(), cursor.getInt(i) != 0);
                } else {
                    row.addProperty(column.getKey(), cursor.getString(i));
                }
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
