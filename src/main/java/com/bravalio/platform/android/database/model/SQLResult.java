/*
 * Carries the outcome of one database operation: counters for insert, update and delete, a cursor
 * for a select, and a done flag that XinydDBManager sets once the operation has run.
 */
package com.bravalio.platform.android.database.model;

import android.database.Cursor;

public class SQLResult {

    //结果数据
    private String operation = "";
    /**
     * Every count starts at NORESULT, so -404 rather than 0 means nothing was recorded; a real
     * update or delete count can be 0.
     */
    private long insertResult = NORESULT;
    private int updateResult = NORESULT;
    private int deleteRestlt = NORESULT;
    /**
     * Stays null until a query result is set; whoever takes the cursor has to close it.
     */
    private Cursor selectResult = null;
    private boolean isDone = false;//是否可读

    public final static int NORESULT = -404;

    public static int getNoresult() {
        return NORESULT;
    }

    public int getDeleteRestlt() {
        return deleteRestlt;
    }

    public long getInsertResult() {
        return insertResult;
    }

    public String getOperation() {
        return operation;
    }

    public Cursor getSelectResult() {
        return selectResult;
    }

    public int getUpdateResult() {
        return updateResult;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDeleteRestlt(int deleteRestlt) {
        this.deleteRestlt = deleteRestlt;
    }

    /**
     * Set to true only after the operation itself has returned, so a true value means the stored
     * fields are final.
     */
    public void setDone(boolean done) {
        isDone = done;
    }

    public void setInsertResult(long insertResult) {
        this.insertResult = insertResult;
    }
    
    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setSelectResult(Cursor selectResult) {
        this.selectResult = selectResult;
    }

    public void setUpdateResult(int updateResult) {
        this.updateResult = updateResult;
    }
}
