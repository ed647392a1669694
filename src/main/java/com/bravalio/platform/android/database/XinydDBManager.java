/*
 * Wraps one SQLite database in a process-wide singleton that queues inserts, updates and deletes
 * onto a background thread and runs queries on the caller's thread. Each write is packed into an
 * SQL object and handed to ExecuteSQL on a single-thread executor, which maps the operation name
 * to a database call inside a transaction. select first waits on an empty task sent through that
 * same executor, so it sees every write queued before it, then queries under the lock the writer
 * also holds. Both paths share the helper and the db handle, and either one reopens db if it is
 * closed.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.bravalio.platform.android.database.model.SQL;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XinydDBManager {
    protected static XinydDBManager instance;

    private  XinydSQLOpenHelper helper = null;
    private  SQLiteDatabase db = null;
    /**
     * Held around every transaction, both by the writer thread and by select's caller, so a query
     * and a write never interleave on db and only one of them reopens it.
     */
    private final Object syncLock = new Object();
    /**
     * A single worker thread, so queued writes run one at a time in submission order; select
     * relies on that order as a barrier.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();


    protected  XinydDBManager(Context context) {
        if (helper == null) {
            helper = new XinydSQLOpenHelper(context);
        }
        // Opened in the constructor, so the first getInstance call does the database open on the
        // calling thread.
        db = helper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads racing on first use still build one instance; only the Context
     * from that first call is used, and later ones are ignored.
     */
    public static synchronized XinydDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new XinydDBManager(context);
        }
        return instance;
    }


    private class ExecuteSQL extends AsyncTask<SQL, Void, Void> {

        @Override
        protected Void doInBackground(SQL... arg0) {
            synchronized (syncLock) {
                // Reopens the shared handle if it was closed since the last operation.
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                SQL sqlExec = arg0[0];
                // An unprepared SQL is only logged, not rejected; it still goes through the switch
                // below.
                if (!sqlExec.isPrepared()) {
                    XinydUtils.logD("ExecuteSQL is not prepared");
                }
                int op;

                try {
                    db.beginTransaction();
                    String operation = sqlExec.getOperation();
                    // Maps the name to a code by exact, case-sensitive match, e.g. "update" gives
                    // 1; any unknown name gives -1, which runs nothing but still commits an empty
                    // transaction.
                    switch (operation) {
                        case "insert":
                            op = 0;
                            break;
                        case "update":
                            op = 1;
                            break;
                        case "delete":
                            op = 2;
                            break;
                        case "select":
                            op = 3;
                            break;
                        default:
                            op = -1;
                    }

                    switch (op) {
                        case 0:
                            db.insert(sqlExec.getTableName(), null, sqlExec.getContentValues());
                            sqlExec.getSqlResult().setDone(true);
                            break;
                        case 1:
                            db.update(sqlExec.getTableName(), sqlExec.getContentValues(), sqlExec.getWhereClause(), sqlExec.getWhereArgs());
                            sqlExec.getSqlResult().setDone(true);
                            break;
                        case 2:
                            db.delete(sqlExec.getTableName(), sqlExec.getWhereClause(), sqlExec.getWhereArgs());
                            sqlExec.getSqlResult().setDone(true);
                            break;
                        case 3:
                            // The cursor is stored on the SQL object's result; this query passes
                            // no grouping, having or ordering.
                            sqlExec.getSqlResult().setSelectResult(db.query(sqlExec.getTableName(),
                                    sqlExec.getColumns(),
                                    sqlExec.getSelection(),
                                    sqlExec.getSelectionArgs(),
                                    null,
                                    null,
                                    null));
                            sqlExec.getSqlResult().setDone(true);
                            break;
                        default:
                            break;
                    }
                    // Reached only if nothing above threw; without it endTransaction rolls back,
                    // so a failed write leaves the table unchanged.
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // Wrapped on its own so an error while ending the transaction is only
                        // printed and does not escape the background task.
                        db.endTransaction();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns before the row is written, and the caller never sees the outcome. Writes share one
     * thread, so they commit in call order.
     */
    final void insert(String table, ContentValues values) {
        // Packs the table and values into an SQL object that ExecuteSQL reads later on the writer
        // thread.
        SQL sql = new SQL();
        sql.prepareForInsert(table, values);
        new ExecuteSQL().executeOnExecutor(writeExecutor, sql);
    }

    final void delete(String table, String whereClause, String[] whereArgs) {
        SQL sql = new SQL();
        sql.prepareForDelete(table, whereClause, whereArgs);
        // Queued behind any earlier write, so it gets the same in-order commit as insert.
        new ExecuteSQL().executeOnExecutor(writeExecutor, sql);
    }

    final void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQL sql = new SQL();
        sql.prepareForUpdate(table, values, whereClause, whereArgs);
        new ExecuteSQL().executeOnExecutor(writeExecutor, sql);
    }

    /**
     * Runs synchronously and waits for the writes queued before it. Returns null if the query
     * throws. The caller owns the returned cursor and must close it.
     */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQL sql = new SQL();
        sql.prepareForSelect(table, columns, selection, selectionArgs, orderBy);
        try {
            // The empty task acts as a barrier: the single writer thread runs it only after every
            // write queued earlier, so get() returns once those are done, blocking the calling
            // thread until then.
            writeExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception ex) {
            // If the wait fails or is interrupted, the query still runs, and earlier writes may
            // not have landed yet.
            ex.printStackTrace();
        }
        synchronized (syncLock) {
            Cursor c = null;
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            if (!sql.isPrepared()) {
                XinydUtils.logD("ExecuteSQL is not prepared");
            }
            try {
                db.beginTransaction();
                // Unlike the ExecuteSQL path, this passes orderBy through to the query.
                c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
                // The result is also recorded on sql, which is dropped when this method returns;
                // callers only get c.
                sql.getSqlResult().setSelectResult(c);
                sql.getSqlResult().setDone(true);

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return c;
        }
    }

    /**
     * The context is ignored; this overload and the two below only forward to the package-private
     * versions.
     */
    public void delete(Context context, String table, String whereClause, String[] whereArgs) {
        delete(table,whereClause,whereArgs);
    }

    public void insert(Context context, String table, ContentValues values) {
        insert(table,values);

    }

    public void update(Context context, String table, ContentValues values, String whereClause, String[] whereArgs) {
        update(table,values,whereClause,whereArgs);

    }
}
