/*
 * Builds two-way lookup tables between local product row ids and server product ids, read from the
 * product content provider through its _id and server_pid columns. Both public methods read the
 * same cursor from getCursor and differ only in which column is the key. They return an empty
 * array when the context, its resolver or the query result is null.
 */
package com.cyrovia.cyrovia.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.cyrovia.cyrovia.data.DbContract;

public class ProductLocalServer {

    /**
     * Positions within the projection that getCursor builds, so changing the column order there
     * requires changing these.
     */
    private static final int COL_LOCAL_ID = 0;
    private static final int COL_SERVER_ID = 1;


    public SparseIntArray IDLocaltoServer(Context context) {
        Cursor cursorIDList = getCursor(context);
        SparseIntArray serverArray = new SparseIntArray();

        // The finally block closes the cursor even if reading a row throws.
        try {
            if(cursorIDList != null) {
                while (cursorIDList.moveToNext()) {
                    serverArray.append(cursorIDList.getInt(COL_LOCAL_ID), cursorIDList.getInt(COL_SERVER_ID));
                }
            }
        } finally {
            if (cursorIDList != null) {
                cursorIDList.close();
            }
        }

        return serverArray;
    }


    public SparseIntArray IDServertoLocal(Context context) {
        // Get cursor of all ids
        Cursor cursorIDList = getCursor(context);
        SparseIntArray localArray = new SparseIntArray();
        if(cursorIDList != null) {
            while (cursorIDList.moveToNext()) {
                localArray.append(cursorIDList.getInt(COL_SERVER_ID), cursorIDList.getInt(COL_LOCAL_ID));
            }
            cursorIDList.close();
        }
        return localArray;
    }


    private Cursor getCursor(Context context) {
        String[] ids_columns = new String[2];
        ids_columns[0] = "_id";
        ids_columns[1] = "server_pid";
        if (context != null) {

            if (context.getContentResolver() != null) {
                return context.getContentResolver().query(DbContract.product_Entry.CONTENT_URI, ids_columns, null, null, null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
