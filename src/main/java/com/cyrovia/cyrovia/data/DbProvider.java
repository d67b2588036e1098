/*
 * Serves the app's SQLite tables to other components as a ContentProvider under the authority
 * com.cyrovia.cyrovia. A static UriMatcher turns each request URI into an int code, and each
 * operation switches on that code to pick either a plain table name or a prebuilt join query.
 * Cursors returned by query are registered for change notifications on the request URI. Writes
 * call notifyChange on that URI so those cursors can refresh: insert and bulkInsert always do,
 * while update and delete do so only when rows changed. onCreate must run first, because it
 * creates the DbHelper that every other method uses to reach the database.
 */
package com.cyrovia.cyrovia.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * All state is the shared mOpenHelper plus static, read-only matcher and query builders. Each
 * public method therefore repeats the same steps: match the URI, choose a table or builder, run
 * the operation, then notify observers.
 */
public class DbProvider extends ContentProvider {
    /*
   URI
    */
    private static final int PRODUCT = 100;
    /**
     * Match codes only need to be distinct ints, because buildUriMatcher is the one place that
     * ties them to paths and every switch compares against these constants. The hundreds digit
     * loosely groups related tables and carries no meaning in the code.
     */
    private static final int PRODUCT_EXTRA = 101;
    private static final int PRODUCT_RATE = 102;
    private static final int PRODUCT_STATUS = 103;

    /**
     * Codes 200 to 204 cover customer-side tables. SUBSCRIPTION and HARDWARE_DETAIL share the
     * group but are matched and handled like any other single table.
     */
    private static final int CUSTOMER = 200;
    private static final int CUSTOMER_EXTRA = 201;
    private static final int SUBSCRIPTION = 202;
    private static final int CUSTOMER_STATUS = 203;
    private static final int HARDWARE_DETAIL = 204;

    /**
     * Codes 300 to 303 map to single tables just like the groups above. No code path treats them
     * differently.
     */
    private static final int CUSTOMER_BALANCE = 300;
    private static final int PAYMENT = 301;
    private static final int BILL = 302;
    private static final int SHOP_BALANCE = 303;

    /**
     * Codes 400 and up, apart from SYNC_LOG and the higher numbers below, are read-only join
     * views. They have query cases but no insert, update or delete case, so writes to them fall to
     * the default branch and throw.
     */
    private static final int CUSTOMER_BALANCE_WITH_NAME = 400;
    private static final int SUBSCRIPTION_WITH_NAME = 401;
    private static final int STATUS_WITH_PRODUCT = 402;
    private static final int PAYMENT_WITH_CUSTOMER = 403;
    private static final int SUBSCRIPTION_WITH_CUSTOMER = 404;


    /**
     * These two codes run the same three-table join and differ only in the order of the GROUP BY
     * positions passed in query.
     */
    private static final int SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT = 1111;
    private static final int SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER = 1112;

    /**
     * SYNC_LOG has no case in bulkInsert, so a bulk insert to it goes through ContentProvider's
     * default, which calls insert once per row.
     */
    private static final int SYNC_LOG = 500;

    /**
     * In every operation this code reaches the table spelled notfication. That name must stay
     * identical across query, insert, delete, update and bulkInsert, or the operations would
     * address different tables.
     */
    private static final int NOTIFICATION = 501;

    /**
     * Like SYNC_LOG, SHARE_REMINDER has no bulkInsert case and is handled by the per-row default.
     */
    private static final int SHARE_REMINDER = 502;

    private static final int PAYMENT_BACKUP = 601;

    /**
     * The matcher is built once when the class loads. Because it is declared first, it is ready
     * before any request, and its builder method uses none of the query builders initialised
     * below.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Assigned only in onCreate and closed in shutdown. Every CRUD method dereferences it, so none
     * may run before onCreate.
     */
    private DbHelper mOpenHelper;

    /**
     * Drives CUSTOMER_BALANCE_WITH_NAME reads through getBillWithName.
     */
    private static final SQLiteQueryBuilder sCustomerBalanceByNameQueryBuilder;

    static {
        // The builder is created once and reused for every call. It holds only the table
        // expression, and each query call passes its own projection and sort.
        sCustomerBalanceByNameQueryBuilder = new SQLiteQueryBuilder();
        // LEFT OUTER JOIN keeps every customer row, even one with no customer_balance row. For
        // such a customer the balance columns come back as null instead of the customer being
        // dropped. Because both tables are present, callers should qualify shared column names
        // such as _id with a table name.
        sCustomerBalanceByNameQueryBuilder.setTables(
                "customer LEFT OUTER JOIN customer_balance ON customer_balance.customer_id = customer._id");
    }

    /**
     * Backs SUBSCRIPTION_WITH_NAME, which joins each subscription to its product row.
     */
    private static final SQLiteQueryBuilder sSubscriptionByNameQueryBuilder;

    static {
        sSubscriptionByNameQueryBuilder = new SQLiteQueryBuilder();
        // INNER JOIN drops any subscription whose product_id has no matching product._id. The
        // subscription and product tables both contribute columns, so an unqualified _id in the
        // projection would be ambiguous.
        sSubscriptionByNameQueryBuilder.setTables(
                "subscription INNER JOIN product ON subscription.product_id = product._id");
    }

    /**
     * Backs STATUS_WITH_PRODUCT, whose path is product_status_with_server.
     */
    private static final SQLiteQueryBuilder sStatusWithProductQueryBuilder;

    static {
        sStatusWithProductQueryBuilder = new SQLiteQueryBuilder();
        // With an INNER JOIN, only status rows whose product_id matches an existing product are
        // returned.
        sStatusWithProductQueryBuilder.setTables(
                "product_status INNER JOIN product ON product_status.product_id = product._id");
    }

    /**
     * Backs the PAYMENT_WITH_CUSTOMER case in query.
     */
    private static final SQLiteQueryBuilder sPaymentWithCustomerQueryBuilder;

    static {
        sPaymentWithCustomerQueryBuilder = new SQLiteQueryBuilder();
        // Each payment row is paired with the customer row whose _id equals payment.customer_id.
        // Payments without a matching customer are left out.
        sPaymentWithCustomerQueryBuilder.setTables(
                "payment INNER JOIN customer ON payment.customer_id = customer._id");
    }

    /**
     * Backs SUBSCRIPTION_WITH_CUSTOMER, which pairs each subscription with its customer.
     */
    private static final SQLiteQueryBuilder sSubscriptionByCustomerQueryBuilder;

    static {
        sSubscriptionByCustomerQueryBuilder = new SQLiteQueryBuilder();
        // INNER JOIN on subscription.customer_id keeps only subscriptions that point to an
        // existing customer.
        sSubscriptionByCustomerQueryBuilder.setTables(
                "subscription INNER JOIN customer ON subscription.customer_id = customer._id");
    }


    /**
     * Shared by both SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT and
     * SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER, which only pass different group-by strings.
     */
    private static final SQLiteQueryBuilder sSubscriptionByCustomerandSubscriptionByProduct;

    static {

        // Built once in a static block like the other builders, so the table expression is fixed
        // for the life of the process.
        sSubscriptionByCustomerandSubscriptionByProduct = new SQLiteQueryBuilder();
        // The single ON clause holds both conditions, so a row appears only when a subscription
        // links an existing customer and an existing product. customer and product are otherwise
        // unconstrained against each other. The customer, product and subscription tables all have
        // _id, so projections must name columns with their table prefix.
        sSubscriptionByCustomerandSubscriptionByProduct.setTables(
                "customer INNER JOIN product INNER JOIN subscription ON subscription.customer_id = customer._id"
                        + " and subscription.product_id = product._id");
    }

    private static UriMatcher buildUriMatcher() {
        // Passing NO_MATCH as the root code makes match() return -1 for unregistered URIs. Since
        // no constant here is -1, every switch sends such URIs to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("com.cyrovia.cyrovia", "product", PRODUCT);
        matcher.addURI("com.cyrovia.cyrovia", "product_rate", PRODUCT_RATE);
        // Path strings and constant names do not always line up: product_extra_rate maps to
        // PRODUCT_EXTRA, and customer_rate_extra maps to CUSTOMER_EXTRA below. Callers must use
        // these exact path strings.
        matcher.addURI("com.cyrovia.cyrovia", "product_extra_rate", PRODUCT_EXTRA);
        matcher.addURI("com.cyrovia.cyrovia", "product_status", PRODUCT_STATUS);
        matcher.addURI("com.cyrovia.cyrovia", "customer", CUSTOMER);
        matcher.addURI("com.cyrovia.cyrovia", "customer_balance", CUSTOMER_BALANCE);
        matcher.addURI("com.cyrovia.cyrovia", "customer_status", CUSTOMER_STATUS);
        matcher.addURI("com.cyrovia.cyrovia", "customer_rate_extra", CUSTOMER_EXTRA);
        matcher.addURI("com.cyrovia.cyrovia", "notification", NOTIFICATION);
        matcher.addURI("com.cyrovia.cyrovia", "share_reminder", SHARE_REMINDER);

        matcher.addURI("com.cyrovia.cyrovia", "hardware_detail", HARDWARE_DETAIL);

        matcher.addURI("com.cyrovia.cyrovia", "subscription", SUBSCRIPTION);
        matcher.addURI("com.cyrovia.cyrovia", "payment", PAYMENT);
        matcher.addURI("com.cyrovia.cyrovia", "payment_backup", PAYMENT_BACKUP);

        matcher.addURI("com.cyrovia.cyrovia", "shop_balance", SHOP_BALANCE);
        matcher.addURI("com.cyrovia.cyrovia", "bill", BILL);

        // These paths select the join builders rather than tables. The names differ from the
        // codes: balance_with_name maps to CUSTOMER_BALANCE_WITH_NAME, and
        // product_status_with_server maps to STATUS_WITH_PRODUCT.
        matcher.addURI("com.cyrovia.cyrovia", "subscription_with_name", SUBSCRIPTION_WITH_NAME);
        matcher.addURI("com.cyrovia.cyrovia", "balance_with_name", CUSTOMER_BALANCE_WITH_NAME);
        matcher.addURI("com.cyrovia.cyrovia", "product_status_with_server", STATUS_WITH_PRODUCT);

        matcher.addURI("com.cyrovia.cyrovia", "subscription_with_customer", SUBSCRIPTION_WITH_CUSTOMER);


        // The path beginning with product_ maps to the code that groups by result columns 1,2. The
        // path beginning with customer_ maps to the code that groups by 2,1.
        matcher.addURI("com.cyrovia.cyrovia", "product_with_subscription_and_customer_with_subscription", SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT);
        matcher.addURI("com.cyrovia.cyrovia", "customer_with_subscription_and_product_with_subscription", SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER);


        matcher.addURI("com.cyrovia.cyrovia", "product_with_subscription_and_customer_with_subscription", SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT);
        matcher.addURI("com.cyrovia.cyrovia", "customer_with_subscription_and_product_with_subscription", SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER);


        // sync_log is the last path registered, and matching stops being configured once the
        // matcher is returned.
        matcher.addURI("com.cyrovia.cyrovia", "sync_log", SYNC_LOG);

        return matcher;
    }

    /**
     * Only the helper object is created here, and no query is run. Returning true reports that the
     * provider loaded, so later failures show up inside the individual operations instead.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Every listed code returns a vnd.android.cursor.dir type ending in its own path, which marks
     * a result of possibly many rows. Any code without a case, including NO_MATCH, reaches the
     * default branch and throws UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        switch (match) {

            case STATUS_WITH_PRODUCT: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product_status_with_server";
            }

            case CUSTOMER_BALANCE_WITH_NAME: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/balance_with_name";
            }

            case HARDWARE_DETAIL: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/hardware_detail";
            }

            case PAYMENT: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/payment";
            }

            case PAYMENT_BACKUP: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/payment_backup";
            }

            case SHOP_BALANCE: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/shop_balance";
            }

            case SUBSCRIPTION: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/subscription";
            }

            case SUBSCRIPTION_WITH_NAME: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/subscription_with_name";
            }

            case SUBSCRIPTION_WITH_CUSTOMER: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/subscription_with_customer";
            }

            // These two cases return directly without braces. Their strings repeat the long paths
            // registered in buildUriMatcher.
            case SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT:
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product_with_subscription_and_customer_with_subscription";

            case SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER:
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer_with_subscription_and_product_with_subscription";

            case SYNC_LOG: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/sync_log";
            }

            case CUSTOMER: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer";
            }

            case CUSTOMER_EXTRA: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer_rate_extra";
            }

            case CUSTOMER_STATUS: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer_status";
            }

            case CUSTOMER_BALANCE: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer_balance";
            }

            case PRODUCT: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product";
            }

            case PRODUCT_EXTRA: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product_extra_rate";
            }

            case PRODUCT_RATE: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product_rate";
            }

            case PRODUCT_STATUS: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/product_status";
            }

            case NOTIFICATION: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/notification";
            }
            case SHARE_REMINDER: {
                return "vnd.android.cursor.dir/com.cyrovia.cyrovia/share_reminder";
            }

            // Any code not listed above, including -1 for an unmatched URI, ends here.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Runs the customer LEFT JOIN customer_balance builder with only projection and sortOrder. It
     * accepts no selection, so the cursor holds every customer, including those with null balance
     * columns, whatever filter the caller passed to query.
     */
    private Cursor getBillWithName(
            String[] projection, String sortOrder) {
        // The readable database is fetched on each call instead of being cached, so this works no
        // matter when the helper opened it.
        return sCustomerBalanceByNameQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Like getBillWithName, this takes no selection. It returns every product_status row that has
     * a matching product, ordered by sortOrder.
     */
    private Cursor getStatusWithProduct(
            String[] projection, String sortOrder) {
        return sStatusWithProductQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Returns all payments joined to their customers. A caller's selection and selectionArgs are
     * not applied on this path.
     */
    private Cursor getPaymentWithCustomer(
            String[] projection, String sortOrder) {
        return sPaymentWithCustomerQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Dispatches on the match code. Join codes go through their query builders, and single-table
     * codes go straight to SQLiteDatabase.query with the caller's arguments. Every successful
     * branch assigns retCursor before the notification step, and an unmatched URI throws before
     * any database work.
     */
    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {

            case STATUS_WITH_PRODUCT: {
                retCursor = getStatusWithProduct(projection, sortOrder);
                break;
            }
            // The selection and selectionArgs given to query are discarded here, because
            // getBillWithName takes only projection and sort order.
            case CUSTOMER_BALANCE_WITH_NAME: {
                retCursor = getBillWithName(projection, sortOrder);
                break;
            }
            // Unlike the helper-based joins, this case passes the caller's selection and arguments
            // through, so the subscription-product join can be filtered.
            case SUBSCRIPTION_WITH_NAME: {
                retCursor = sSubscriptionByNameQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // Same limitation as the balance case: only projection and sortOrder reach the join
            // query.
            case PAYMENT_WITH_CUSTOMER: {
                retCursor = getPaymentWithCustomer(projection, sortOrder);
                break;
            }

            // Selection and args are forwarded, so callers can filter on customer or subscription
            // columns. Names shared by both tables need qualifying.
            case SUBSCRIPTION_WITH_CUSTOMER: {
                retCursor = sSubscriptionByCustomerQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            // The groupBy "1,2" is treated by SQLite as positions in the result list. Rows are
            // grouped by the first two projected columns. For example, a projection of
            // {customer.name, product.name, subscription.qty} yields one row per customer and
            // product pair. The projection must therefore contain at least two columns, or SQLite
            // rejects the GROUP BY term as out of range.
            case SUBSCRIPTION_WITH_CUSTOMER_AND_PRODUCT: {
                retCursor = sSubscriptionByCustomerandSubscriptionByProduct.query(mOpenHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        "1,2",
                        null,
                        sortOrder
                );
                break;
            }

            // "2,1" names the same two result columns as the case above, so the grouping key set
            // is identical. Only the order in which the terms are listed differs, and row order
            // still depends on sortOrder.
            case SUBSCRIPTION_WITH_PRODUCT_AND_CUSTOMER: {
                retCursor = sSubscriptionByCustomerandSubscriptionByProduct.query(mOpenHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        "2,1",
                        null,
                        sortOrder
                );
                break;
            }
            // From here on, each code maps to one table and forwards projection, selection,
            // selectionArgs and sortOrder unchanged, with no groupBy or having.
            case BILL: {
                // A null projection returns all columns, and a null selection returns all rows.
                // Both behaviours come from SQLiteDatabase.query.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "bill",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case CUSTOMER: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "customer",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            // hardware_detail is read exactly like the other single tables, and its writes are
            // handled in insert, update, delete and bulkInsert.
            case HARDWARE_DETAIL: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "hardware_detail",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CUSTOMER_EXTRA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "customer_rate_extra",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CUSTOMER_STATUS: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "customer_status",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // Reads payment rows alone. Customer details come only through the
            // payment-with-customer join case above.
            case PAYMENT: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "payment",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case SHOP_BALANCE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "shop_balance",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case SUBSCRIPTION: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "subscription",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CUSTOMER_BALANCE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "customer_balance",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case PRODUCT_STATUS: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "product_status",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case PRODUCT: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "product",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case PRODUCT_EXTRA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "product_extra_rate",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            // product_rate has no join builder and is queried directly like the other rate tables.
            case PRODUCT_RATE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "product_rate",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            }
            // payment_backup is readable and writable through the same single-table pattern as
            // payment, under its own path.
            case PAYMENT_BACKUP: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "payment_backup",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case SYNC_LOG: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "sync_log",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // The table name notfication here must match the one used in insert, update, delete
            // and bulkInsert for the same code.
            case NOTIFICATION: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "notfication",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );

                break;
            }
            case SHARE_REMINDER: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "share_reminder",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );

                break;
            }
            // Reached for NO_MATCH and for any code without a case. The exception is thrown before
            // retCursor is used, so the notification step never sees an unset cursor.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Registering the request URI lets the cursor's observers react when a write calls
        // notifyChange on that same URI. Without a context no resolver is available, so
        // registration is skipped and the cursor is still returned.
        if (getContext() != null) {
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return retCursor;
    }

    /**
     * Single-row insert returning the URI built from the new row id. For customer,
     * customer_status, customer_rate_extra, product and hardware_detail, failures are caught and
     * the method returns null. For the other tables, an SQLException reaches the caller and no
     * change notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The writable database is opened before the URI is checked, so even an unsupported URI
        // causes a writable open before the default branch throws.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // This stays null only in the cases whose catch block sets it that way. Every other path
        // either assigns it or throws.
        Uri mURI;
        int match = sUriMatcher.match(uri);
        switch (match) {


            case HARDWARE_DETAIL: {
                // insertOrThrow throws SQLException on failure rather than returning -1. The
                // explicit throw below for a non-positive id is the same
                // android.database.SQLException type, so this catch handles both and turns them
                // into a null result.
                try {
                    long _id = db.insertOrThrow("hardware_detail", null, contentValues);
                    if (_id > 0) {
                        // For example, an insert that yields row id 12 returns the URI built by
                        // hardwareDetail_Entry.buildInsertedUri(12).
                        mURI = DbContract.hardwareDetail_Entry.buildInsertedUri(_id);

                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (SQLException e) {
                    mURI = null;
                }
                break;
            }

            // No try block here, so a constraint failure in insertOrThrow leaves insert by
            // exception. The notifyChange at the end of the method is then skipped.
            case PAYMENT: {
                long _id = db.insertOrThrow("payment", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.payment_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Same propagate-on-failure pattern as payment, but the result URI comes from
            // DbContract.payment_Backup.
            case PAYMENT_BACKUP: {
                long id = db.insertOrThrow("payment_backup", null, contentValues);
                if (id > 0) {
                    mURI = DbContract.payment_Backup.buildInsertedUri(id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case SYNC_LOG: {
                long _id = db.insertOrThrow("sync_log", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.sync_log_entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Uses the notfication table name, matching the other operations for NOTIFICATION.
            case NOTIFICATION: {
                long _id = db.insertOrThrow("notfication", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.notification_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case SHARE_REMINDER: {
                long _id = db.insertOrThrow("share_reminder", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.share_reminder_entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case SHOP_BALANCE: {
                long _id = db.insertOrThrow("shop_balance", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.shop_balance_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case BILL: {
                long _id = db.insertOrThrow("bill", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.bill_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // The customer insert is the only case that sends an extra notification besides the
            // request URI.
            case CUSTOMER: {

                try {
                    long _id = db.insertOrThrow("customer", null, contentValues);
                    if (_id > 0) {
                        mURI = DbContract.customer_Entry.buildInsertedUri(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (SQLException ignored) {
                    mURI = null;
                }
                // Cursors from CUSTOMER_BALANCE_WITH_NAME are registered on that join URI, which
                // the notifyChange for the customer URI at the end does not reach. Notifying it
                // here lets the balance list pick up new customers. It runs even when the insert
                // failed and the result is null.
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(DbContract.customer_balance_Entry.CONTENT_URI_WITH_NAME, null);
                }
                break;
            }
            case SUBSCRIPTION: {
                long _id = db.insertOrThrow("subscription", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.subscription_Entry.buildInsertedUri(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;

            }

            case PRODUCT_STATUS: {
                long _id = db.insertOrThrow("product_status", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.product_status_Entry.buildInsertedUri(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            case CUSTOMER_BALANCE: {
                long _id = db.insertOrThrow("customer_balance", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.customer_balance_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }

                break;
            }
            // customer_status, customer_rate_extra and product below all follow the
            // catch-and-return-null pattern used for customer.
            case CUSTOMER_STATUS: {
                try {
                    long _id = db.insertOrThrow("customer_status", null, contentValues);
                    if (_id > 0) {
                        mURI = DbContract.customer_status_Entry.buildInsertedUri(_id);

                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (SQLException e) {
                    mURI = null;
                }
                break;
            }
            case CUSTOMER_EXTRA: {
                try {
                    long _id = db.insertOrThrow("customer_rate_extra", null, contentValues);
                    if (_id > 0) {
                        mURI = DbContract.customer_extra_rate_Entry.buildInsertedUri(_id);

                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }

                } catch (SQLException e) {
                    mURI = null;
                }
                break;
            }
            case PRODUCT: {
                try {
                    long _id = db.insertOrThrow("product", null, contentValues);
                    if (_id > 0) {
                        mURI = DbContract.product_Entry.buildInsertedUri(_id);

                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (SQLException e) {
                    mURI = null;
                }
                break;
            }
            case PRODUCT_RATE: {
                long _id = db.insertOrThrow("product_rate", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.product_rate_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case PRODUCT_EXTRA: {
                long _id = db.insertOrThrow("product_extra_rate", null, contentValues);
                if (_id > 0) {
                    mURI = DbContract.product_extra_rate_Entry.buildInsertedUri(_id);

                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }

                break;
            }
            // Join codes and unmatched URIs have no insert case and throw here, after the writable
            // database was already obtained.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // This also runs in the catching cases when the insert failed, so observers may be
        // notified even though the result is null.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return mURI;
    }

    /**
     * Deletes rows from the single table chosen by the URI and returns how many were removed. Join
     * codes and unmatched URIs throw. Observers are notified only when at least one row went away.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The database is opened before matching, as in insert.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        int rowsDeleted;
        // this makes delete all rows return the number of rows deleted
        if (selection == null) {
            selection = "1";
        }

        switch (match) {
            case CUSTOMER: {
                rowsDeleted = db.delete("customer", selection, selectionArgs);
                break;
            }

            case HARDWARE_DETAIL: {
                rowsDeleted = db.delete("hardware_detail", selection, selectionArgs);
                break;
            }

            case SUBSCRIPTION: {
                rowsDeleted = db.delete("subscription", selection, selectionArgs);
                break;
            }

            case PAYMENT: {
                rowsDeleted = db.delete("payment", selection, selectionArgs);
                break;
            }
            case PAYMENT_BACKUP: {
                rowsDeleted = db.delete("payment_backup", selection, selectionArgs);
                break;
            }
            case SHOP_BALANCE: {
                rowsDeleted = db.delete("shop_balance", selection, selectionArgs);
                break;
            }
            case SYNC_LOG: {
                rowsDeleted = db.delete("sync_log", selection, selectionArgs);
                break;
            }
            // Uses the same notfication table name as the other NOTIFICATION branches.
            case NOTIFICATION: {
                rowsDeleted = db.delete("notfication", selection, selectionArgs);
                break;
            }
            case SHARE_REMINDER: {
                rowsDeleted = db.delete("share_reminder", selection, selectionArgs);
                break;
            }
            case BILL: {
                rowsDeleted = db.delete("bill", selection, selectionArgs);
                break;
            }

            case CUSTOMER_BALANCE: {
                rowsDeleted = db.delete("customer_balance", selection, selectionArgs);
                break;
            }
            case CUSTOMER_EXTRA: {
                rowsDeleted = db.delete("customer_rate_extra", selection, selectionArgs);
                break;
            }
            case CUSTOMER_STATUS: {
                rowsDeleted = db.delete("customer_status", selection, selectionArgs);
                break;
            }
            case PRODUCT: {
                rowsDeleted = db.delete("product", selection, selectionArgs);
                break;
            }
            case PRODUCT_RATE: {
                rowsDeleted = db.delete("product_rate", selection, selectionArgs);
                break;
            }
            case PRODUCT_STATUS: {
                rowsDeleted = db.delete("product_status", selection, selectionArgs);
                break;
            }
            case PRODUCT_EXTRA: {
                rowsDeleted = db.delete("product_extra_rate", selection, selectionArgs);
                break;
            }
            // Join codes and unmatched URIs throw here, after the writable database was already
            // opened.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Skipping notification when 0 rows were deleted avoids making registered cursors re-query
        // for nothing.
        if (rowsDeleted != 0) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

        }
        return rowsDeleted;
    }

    /**
     * Updates the single table chosen by the URI and returns the number of rows changed. Unlike
     * delete, a null selection is passed through, which makes SQLiteDatabase.update apply the
     * values to every row.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        int rowsUpdated;

        // Matching happens first here, but the writable database is still opened before an unknown
        // code throws in the default branch.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {


            case CUSTOMER: {
                rowsUpdated = db.update("customer", contentValues, selection, selectionArgs);
                break;
            }

            case HARDWARE_DETAIL: {
                rowsUpdated = db.update("hardware_detail", contentValues, selection, selectionArgs);
                break;
            }

            case SUBSCRIPTION: {
                rowsUpdated = db.update("subscription", contentValues, selection, selectionArgs);
                break;
            }

            case PAYMENT: {
                rowsUpdated = db.update("payment", contentValues, selection, selectionArgs);
                break;
            }
            case PAYMENT_BACKUP: {
                rowsUpdated = db.update("payment_backup", contentValues, selection, selectionArgs);
                break;
            }
            case SHOP_BALANCE: {
                rowsUpdated = db.update("shop_balance", contentValues, selection, selectionArgs);
                break;
            }
            case SYNC_LOG: {
                rowsUpdated = db.update("sync_log", contentValues, selection, selectionArgs);
                break;
            }
            // Writes go to the notfication table, matching query and insert for this code.
            case NOTIFICATION: {
                rowsUpdated = db.update("notfication", contentValues, selection, selectionArgs);
                break;
            }
            case SHARE_REMINDER: {
                rowsUpdated = db.update("share_reminder", contentValues, selection, selectionArgs);
                break;
            }
            case BILL: {
                rowsUpdated = db.update("bill", contentValues, selection, selectionArgs);
                break;
            }

            case CUSTOMER_BALANCE: {
                rowsUpdated = db.update("customer_balance", contentValues, selection, selectionArgs);
                break;
            }
            case CUSTOMER_EXTRA: {
                rowsUpdated = db.update("customer_rate_extra", contentValues, selection, selectionArgs);
                break;
            }
            case CUSTOMER_STATUS: {
                rowsUpdated = db.update("customer_status", contentValues, selection, selectionArgs);
                break;
            }
            case PRODUCT: {
                rowsUpdated = db.update("product", contentValues, selection, selectionArgs);
                break;
            }
            case PRODUCT_RATE: {
                rowsUpdated = db.update("product_rate", contentValues, selection, selectionArgs);
                break;
            }
            case PRODUCT_STATUS: {
                rowsUpdated = db.update("product_status", contentValues, selection, selectionArgs);
                break;
            }
            case PRODUCT_EXTRA: {
                rowsUpdated = db.update("product_extra_rate", contentValues, selection, selectionArgs);
                break;
            }
            // Read-only join codes and unmatched URIs end here with UnsupportedOperationException.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }


        // Zero changed rows means no notification. For example, an update whose selection matches
        // nothing returns 0 and leaves registered cursors alone.
        if (rowsUpdated != 0) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return rowsUpdated;
    }

    /**
     * Codes with a case insert all their rows inside one transaction and return the number of rows
     * that received an id. All other codes fall through to ContentProvider's default, which calls
     * insert once per row. For SYNC_LOG and SHARE_REMINDER that means separate inserts, each with
     * its own notification. Join codes or unmatched URIs make that per-row insert throw.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {


            case PRODUCT: {
                int returnCount = 0;
                // Starting a transaction before the loop means all rows are committed together at
                // endTransaction, instead of one commit per row.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                        // throwing, and the loop carries on. With 5 values where the second
                        // violates a constraint, returnCount ends at 4, and those 4 rows are
                        // committed.
                        long _id = db.insert("product", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    // Marked successful only after the whole loop. If an exception escapes the
                    // loop, the finally block ends the transaction without this mark, and every
                    // row of the batch is rolled back.
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction sits in finally so the transaction is closed on every path.
                    // This also lets the database be used normally afterwards.
                    db.endTransaction();
                }
                // The notification is sent even when returnCount is 0, for example when every row
                // failed or the array was empty.
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case PRODUCT_EXTRA: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("product_extra_rate", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }

            case PRODUCT_STATUS: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("product_status", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }

            // Bulk customer inserts notify only the customer URI. Unlike single insert, they send
            // no extra notification for the balance-with-name join.
            case CUSTOMER: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("customer", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case HARDWARE_DETAIL: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("hardware_detail", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case PAYMENT_BACKUP: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("payment_backup", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            // Rows go into the notfication table, consistent with the other NOTIFICATION branches.
            case NOTIFICATION: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("notfication", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }

            case PRODUCT_RATE: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("product_rate", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }


            case SUBSCRIPTION: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("subscription", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case PAYMENT: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("payment", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case SHOP_BALANCE: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("shop_balance", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            // bill rows are bulk-inserted under the same transaction and counting rules as the
            // other tables.
            case BILL: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("bill", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case CUSTOMER_BALANCE: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("customer_balance", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;

            }
            case CUSTOMER_EXTRA: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("customer_rate_extra", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;

            }

            // This is the last table with its own transactional loop. Any code not handled above
            // continues past the switch.
            case CUSTOMER_STATUS: {
                int returnCount = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("customer_status", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
        }
        // Reached only by codes without a case above. The inherited implementation loops over the
        // values calling this class's insert, so those rows follow insert's per-case rules.
        return super.bulkInsert(uri, values);
    }


    /**
     * Closes the shared helper before calling the framework's shutdown. Any later CRUD call would
     * go through the helper again.
     */
    @Override
    public void shutdown() {
        mOpenHelper.close();
        super.shutdown();
    }
}
