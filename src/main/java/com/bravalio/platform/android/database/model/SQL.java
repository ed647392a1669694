/*
 * Describes one database statement that XinydDBManager runs: a prepareFor* call records the
 * operation, its table and its arguments, and the getters hand them over. Each prepare also sets
 * the operation on the SQLResult that the object owns and returns through getSqlResult. A
 * statement counts as prepared only when its table is non-null and non-empty.
 */
package com.bravalio.platform.android.database.model;

import android.content.ContentValues;

/**
 * One statement for XinydDBManager: the operation, its table and arguments, and the SQLResult that
 * the manager fills in. A prepareFor* call fills the fields of its operation and marks it prepared.
 */
public class SQL {
    /**
     * Stays "" until a prepareFor* call sets it to "insert", "update", "delete" or "select".
     */
    private String operation = "";
    private String tableName;
    private ContentValues contentValues;
    private String whereClause;
    private String[] whereArgs;
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private String orderBy;
    private boolean isPrepared = false;
    /**
     * Created once and kept for the life of the object; each prepare overwrites its operation, so
     * the result always names the latest prepared operation.
     */
    private final SQLResult sqlResult = new SQLResult();

    public void prepareForInsert(String table, ContentValues values) {
        prepare("insert", table);
        this.contentValues = values;
    }

    public void prepareForUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        prepare("update", table);
        this.contentValues = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    /**
     * Only the fields of this operation are assigned; values left by an earlier prepareFor* call
     * on the same object, such as contentValues, stay set.
     */
    public void prepareForDelete(String table, String whereClause, String[] whereArgs) {
        prepare("delete", table);
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public void prepareForSelect(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        prepare("select", table);
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orderBy = orderBy;
    }

    private void prepare(String operation, String table) {
        this.operation = operation;
        this.tableName = table;
        sqlResult.setOperation(operation);
        // For example, a null or "" table leaves isPrepared false, even though operation and
        // tableName have already been overwritten.
        isPrepared = table != null && !table.isEmpty();
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public String getOperation() {
        return operation;
    }

    public String getTableName() {
        return tableName;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public SQLResult getSqlResult() {
        return sqlResult;
    }
}
