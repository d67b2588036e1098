/*
 * Builds two-way lookup tables between local customer row ids and server customer ids, read from
 * the customer content provider through its _id and server_cid columns. Both public methods read
 * the same two-column cursor from getCursor and differ only in which column becomes the key. They
 * return an empty array when there is no context, resolver or cursor.
 */
package com.cyrovia.cyrovia.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.cyrovia.cyrovia.data.DbContract;

public class CustomerLocalServer {

    /**
     * Column positions in the cursor, matching the order of the projection built in getCursor.
     */
    private static final int COL_LOCAL_ID = 0;
    private static final int COL_SERVER_ID = 1;


    public SparseIntArray IDLocaltoServer(Context context) {
        Cursor cursorIDList = getCursor(context);
        SparseIntArray serverArray = new SparseIntArray();
        if (cursorIDList != null) {
            while (cursorIDList.moveToNext()) {
                serverArray.append(cursorIDList.getInt(COL_LOCAL_ID), cursorIDList.getInt(COL_SERVER_ID));
            }
        }
        if (cursorIDList != null) {
            cursorIDList.close();
        }

        return serverArray;
    }


    public SparseIntArray IDServertoLocal(Context context) {
        // Get cursor of all ids
        Cursor cursorIDList = getCursor(context);
        SparseIntArray localArray = new SparseIntArray();
        if (cursorIDList != null) {
            while (cursorIDList.moveToNext()) {
                // SparseIntArray.append replaces the value of an existing key, so if several rows
                // share a server id, the row read last decides which local id is kept.
                localArray.append(cursorIDList.getInt(COL_SERVER_ID), cursorIDList.getInt(COL_LOCAL_ID));
            }
        }
        if (cursorIDList != null) {
            cursorIDList.close();
        }
        return localArray;
    }


    private Cursor getCursor(Context context) {
        String[] ids_columns = new String[2];
        ids_columns[0] = "_id";
        ids_columns[1] = "server_cid";

        if (context != null) {

            if (context.getContentResolver() != null) {
                // Null selection and sort order fetch every customer row in the provider's order.
                return context.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, ids_columns, null, null, null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
