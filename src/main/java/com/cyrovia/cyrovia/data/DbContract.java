/*
 * Gathers the names that tie the app's database tables to content URIs under one authority: path
 * segments, table and column names, MIME type strings and URI helpers. Each nested entry class
 * implements BaseColumns, so it inherits _ID ("_id") and _COUNT alongside its own columns. A
 * table's URI is its path appended to BASE_CONTENT_URI. buildInsertedUri appends a row id to that
 * URI, and the two get...IDFromUri methods read the id back from the second path segment.
 * Everything is static, so the class keeps no mutable state and needs no instance.
 */
package com.cyrovia.cyrovia.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * All members are static, so code reads them as DbContract.customer_Entry.CONTENT_URI and similar
 * without creating a DbContract.
 */
public class DbContract {

    /**
     * Paths are compile-time constant strings, so each use is inlined. The private ones can't be
     * named by other top-level classes, which reach those tables only through the entry's
     * CONTENT_URI and CONTENT_TYPE.
     */
    private static final String PATH_CUSTOMER_RATE_EXTRA = "customer_rate_extra";
    public static final String PATH_CUSTOMER = "customer";
    private static final String PATH_PRODUCT_EXTRA = "product_extra_rate";
    public static final String PATH_PRODUCT = "product";
    public static final String PATH_SUBSCRIPTION = "subscription";
    public static final String PATH_PAYMENT = "payment";
    public static final String PATH_SYNC_LOG = "sync_log";
    public static final String PATH_CUSTOMER_PRODUCT_WITH_SUBSCRIPTION = "customer_with_subscription_and_product_with_subscription";
    public static final String PATH_PRODUCT_CUSTOMER_WITH_SUBSCRIPTION = "product_with_subscription_and_customer_with_subscription";
    public static final String PATH_SUBSCRIPTION_WITH_NAME = "subscription_with_name";
    public static final String PATH_SUBSCRIPTION_WITH_CUSTOMER = "subscription_with_customer";
    public static final String PATH_PRODUCT_STATUS_WITH_SERVER = "product_status_with_server";
    public static final String PATH_PRODUCT_RATE = "product_rate";
    private static final String PATH_CUSTOMER_STATUS = "customer_status";
    private static final String PATH_PRODUCT_STATUS = "product_status";
    public static final String PATH_HARDWARE_DETAIL = "hardware_detail";
    private static final String PATH_NOTIFICATION = "notification";
    public static final String PATH_PAYMENT_BACKUP = "payment_backup";
    public static final String PATH_SHOP_BALANCE = "shop_balance";
    private static final String PATH_SHARE_REMINDER = "share_reminder";
    public static final String PATH_BILL = "bill";
    private static final String PATH_CUSTOMER_BALANCE = "customer_balance";
    /**
     * balance_with_name is a top-level path, not nested under customer_balance, yet
     * customer_balance_Entry builds CONTENT_URI_WITH_NAME and its MIME type from it.
     */
    public static final String PATH_BALANCE_WITH_NAME = "balance_with_name";

    /**
     * A ContentResolver sends a URI to whichever provider is registered for this authority; every
     * URI and MIME type string below embeds it, so changing it changes all of them at once.
     */
    public static final String CONTENT_AUTHORITY = "com.cyrovia.cyrovia";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" +CONTENT_AUTHORITY);

    /**
     * Describes the customer table: its URI, MIME type and columns. Besides contact, address and
     * billing settings, the row also stores last-bill, last-payment, unbilled and follow-up values
     * directly.
     */
    public static final class customer_Entry implements BaseColumns {
        /**
         * Same text as PATH_CUSTOMER but a separate constant: the table name is used in queries,
         * the path in URIs.
         */
        public static final String TABLE_NAME = "customer";
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER).build();
        /**
         * Directory MIME type for a set of customer rows:
         * "vnd.android.cursor.dir/com.cyrovia.cyrovia/customer". The other entries follow the
         * same pattern with their own path.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_CUSTOMER;
        public static final String COLUMN_FULL_NAME = "full_name";
        public static final String COLUMN_MOBILE1 = "mobile1";
        public static final String COLUMN_MOBILE2 = "mobile2";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_BILLING_ADDRESS = "billing_address";
        public static final String COLUMN_DELIVERY_ADDRESS = "delivery_address";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        /**
         * Stored under the bare names latitude and longitude, so the constant names and the column
         * strings differ.
         */
        public static final String COLUMN_CUSTOMER_LATITUDE = "latitude";
        public static final String COLUMN_CUSTOMER_LONGITUDE = "longitude";
        public static final String COLUMN_ACTIVE_YN = "active_yn";
        public static final String COLUMN_BILL_FREQUENCY = "bill_frequency";
        /**
         * Maps to status_date, the same column string product_Entry.COLUMN_DATE uses, so a query
         * combining both tables needs an alias to tell them apart.
         */
        public static final String COLUMN_DATE = "status_date";
        /**
         * The constant is COLUMN_GST_APPLICABLE but the stored column is igst_applicable; always
         * refer to it through the constant.
         */
        public static final String COLUMN_GST_APPLICABLE = "igst_applicable";
        public static final String COLUMN_BILL_TYPE = "bill_type";
        /**
         * customer_delivery_charge_in_cur is distinct from customer_extra_rate_Entry's
         * customer_delivery_in_cur and product_Entry's delivery_charge_in_cur, so all three can
         * appear in one result without aliases.
         */
        public static final String COLUMN_DELIVERY_IN_CUR = "customer_delivery_charge_in_cur";
        public static final String COLUMN_LOCALITY = "locality";
        public static final String COLUMN_CUSTOMER_CODE = "customer_code";
        public static final String COLUMN_BILL_NAME = "bill_name";

        public static Uri buildInsertedUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        public static int getCustomerIDFromUri(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }
        public static final String COLUMN_SEQ_NO = "seq_no";
        public static final String COLUMN_SECURITY_DEPOSIT = "security_deposit";
        public static final String COLUMN_GST_NO = "gst_no";
        /**
         * balance_amount sits on the customer row itself, while customer_balance_Entry keeps
         * previous_balance and current_balance per transaction in its own table.
         */
        public static final String COLUMN_BALANCE_AMOUNT = "balance_amount";

        public static final String COLUMN_CUSTOMER_FOLLOW_UP_DATE = "follow_up_date";
        public static final String COLUMN_CUSTOMER_FOLLOW_UP_COMMENT = "follow_up_comments";
        public static final String COLUMN_IS_PAID_ONLINE = "is_paid_online";
        public static final String COLUMN_GENERTE_BILL = "generate_bill";
        public static final String COLUMN_DUE_DATE = "due_date";
        /**
         * The stored columns are last_bill_amount and last_bill_date, so each customer row holds a
         * single bill's figures, not a history.
         */
        public static final String COLUMN_BILL_AMOUNT = "last_bill_amount";
        public static final String COLUMN_BILL_DATE = "last_bill_date";
        public static final String COLUMN_REMARK = "remark";
        /**
         * last_payment_amount, last_payment_mode and last_payment_timestamp hold one payment per
         * customer row, whereas payment_Entry keeps every payment as its own row.
         */
        public static final String COLUMN_PAYMENT_AMOUNT = "last_payment_amount";
        public static final String COLUMN_PAYMENT_MODE = "last_payment_mode";
        public static final String COLUMN_PAYMENT_TIMESTAMP = "last_payment_timestamp";

        public static final String COLUMN_UNBILLED_DATE = "unbilled_date";
         public static final String COLUMN_UNBILLED_AMOUNT = "unbilled_amount";
        /**
         * server_cid is kept apart from the local _ID inherited from BaseColumns;
         * hardwareDetail_Entry has a similar split between c_id and c_server_id.
         */
        public static final String COLUMN_SERVER_CUSTOMER_ID = "server_cid";



    }
    /**
     * Describes customer_rate_extra: rows tied to a customer through customer_id, with start and
     * end dates and delivery and discount values, each given both as a currency amount and as a
     * percentage.
     */
    public static final class customer_extra_rate_Entry implements BaseColumns {
        public static final String TABLE_NAME = "customer_rate_extra";
        /**
         * Every column here starts with customer_. That keeps the names apart from the customer
         * table's create_timestamp, upd_timestamp and addition_source when both tables appear in
         * one query.
         */
        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_START_DATE = "customer_start_date";
        public static final String COLUMN_END_DATE = "customer_end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "customer_create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "customer_upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "customer_addition_source";
        public static final String COLUMN_DELIVERY_IN_CUR = "customer_delivery_in_cur";
        public static final String COLUMN_DELIVERY_IN_PERC = "customer_delivery_in_perc";
        public static final String COLUMN_DISCOUNT_IN_PERC = "customer_discount_in_perc";
        public static final String COLUMN_DISCOUNT_IN_CUR = "customer_discount_in_cur";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_CUSTOMER_RATE_EXTRA;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_RATE_EXTRA).build();

        public static Uri buildInsertedUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
      }
    /**
     * Describes the product table: name, code, description and category fields, pricing columns
     * such as channel_price, gst and delivery_charge_in_cur, and server_pid, which is kept beside
     * the local _ID.
     */
    public static final class product_Entry implements BaseColumns{
        public static final String TABLE_NAME = "product";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT).build();

        public static final String COLUMN_PRODUCT_NAME = "product_name";
        public static final String COLUMN_PRODUCT_BILL_TYPE_ID = "product_bill_type_id";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_ACTIVE_YN = "active_yn";
        public static final String COLUMN_SERVER_PID = "server_pid";
        public static final String COLUMN_PRODUCT_DESC = "product_desc";
        public static final String COLUMN_Category_ID = "category_id";
        /**
         * is_bouquet and child_ids sit on the same row as the other product fields; the contract
         * fixes only their names, not the format of the child_ids value.
         */
        public static final String COLUMN_IS_BOUQUET = "is_bouquet";
        public static final String COLUMN_CHILD_IDS = "child_ids";
        public static final String COLUMN_PAY_FTA = "pay_fta";
        public static final String COLUMN_BROADCASTER = "broadcaster";
        public static final String COLUMN_GENRE = "genre";
        public static final String COLUMN_HD_SD = "hd_sd";
        /**
         * Stored simply as gst; the PER in the constant's name is not part of the column string.
         */
        public static final String COLUMN_GST_PER = "gst";
        public static final String COLUMN_CHANNEL_PRICE = "channel_price";
        public static final String COLUMN_PRODUCT_CODE = "product_code";
        public static final String COLUMN_DELIVERY_IN_CUR = "delivery_charge_in_cur";
        public static final String COLUMN_DATE = "status_date";
        public static final String COLUMN_HSN_CODE = "hsn_code";

        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
        public static int getProductIDFromUri(Uri uri) {
            if(uri!=null && uri.getPathSegments()!=null) {return Integer.parseInt(uri.getPathSegments().get(1));}
            else return 0;
        }

    }
    /**
     * Links a customer to a product by their ids, with a quantity and a start and end date; the
     * subscription_with_* and *_with_subscription paths are named after this table.
     */
    public static final class subscription_Entry implements BaseColumns{
        public static final String TABLE_NAME = "subscription";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_SUBSCRIPTION;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBSCRIPTION).build();

        public static final String COLUMN_PRODUCT_ID = "product_id";
        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_QUANTITY = "qty";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Each payment is its own row, keyed to customer_id, with amount, mode, record timestamp and
     * extras such as comment, discount, paid_amount, signature, image_url and source_name.
     */
    public static final class payment_Entry implements BaseColumns{
        public static final String TABLE_NAME = "payment";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PAYMENT;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PAYMENT).build();

        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_RECORD_TIMESTAMP = "record_timestamp";
        public static final String COLUMN_PAYMENT_AMOUNT = "payment_amount";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_PAYMENT_MODE = "mode";
        public static final String COLUMN_COMMENT = "comment";
        public static final String COLUMN_SIGNATURE = "signature";
        /**
         * discount, payment_amount and paid_amount are three separate columns; the contract stores
         * all three and does not fix how they relate.
         */
        public static final String COLUMN_DISCOUNT = "discount";
        public static final String COLUMN_PAID_AMOUNT = "paid_amount";
        public static final String COLUMN_IMAGEURL = "image_url";
        public static final String COLUMN_SOURCE_NAME = "source_name";



        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }

    public static final class join_Entry implements BaseColumns{
        public static final String CONTENT_TYPE_SUBSCRIPTION_WITH_NAME ="vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_SUBSCRIPTION_WITH_NAME;
        public static final String CONTENT_TYPE_SUBSCRIPTION_WITH_CUSTOMER = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_SUBSCRIPTION_WITH_CUSTOMER;
        /**
         * The suffix comes from PATH_PRODUCT_CUSTOMER_WITH_SUBSCRIPTION, i.e.
         * product_with_subscription_and_customer_with_subscription, not from
         * PATH_CUSTOMER_PRODUCT_WITH_SUBSCRIPTION.
         */
        public static final String CONTENT_TYPE_SUBSCRIPTION_WITH_PRODUCT_WITH_CUSTOMER ="vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT_CUSTOMER_WITH_SUBSCRIPTION;
        public static final String CONTENT_TYPE_PRODUCT_STATUS_WITH_SERVER ="vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT_STATUS_WITH_SERVER;
        public static final Uri CONTENT_URI_SUBSCRIPTION_WITH_NAME = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBSCRIPTION_WITH_NAME).build();
        public static final Uri CONTENT_URI_SUBSCRIPTION_WITH_CUSTOMER = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUBSCRIPTION_WITH_CUSTOMER).build();

    }
    /**
     * Rows name a table through table_name and record that table's last sync timestamp and status,
     * together with a local and a server version value.
     */
    public static final class sync_log_entry implements BaseColumns{
        public static final String TABLE_NAME = "sync_log";
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_LOG).build();
        /**
         * Holds a table name as data; this column, table_name, is distinct from this entry's own
         * TABLE_NAME constant, sync_log.
         */
        public static final String COLUMN_TABLE_NAME = "table_name";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
        public static final String COLUMN_LAST_SYNC_STATUS = "last_sync_status";
        public static final String COLUMN_LOCAL_VERSION = "local_version";
        public static final String COLUMN_SERVER_VERSION = "server_version";

    public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
    }
    /**
     * Rate amounts per product, each tied to a bill type and a frequency through their ids, with
     * start and end dates.
     */
    public static final class product_rate_Entry implements BaseColumns{
        public static final String TABLE_NAME = "product_rate";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT_RATE;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_RATE).build();

        public static final String COLUMN_PRODUCT_ID = "product_id";
        /**
         * product_bill_type_id has the same string as product_Entry's column, so a query combining
         * product and product_rate returns two columns with that name unless one is aliased.
         */
        public static final String COLUMN_PRODUCT_BILL_TYPE_ID = "product_bill_type_id";
        public static final String COLUMN_FREQUENCY_ID = "frequency_id";
        public static final String COLUMN_RATE_AMOUNT = "rate_amount";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }

    /**
     * Keeps dated active_yn states for a customer in separate rows, apart from the active_yn and
     * status_date columns on the customer row itself.
     */
    public static final class customer_status_Entry implements BaseColumns{
        public static final String TABLE_NAME = "customer_status";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_CUSTOMER_STATUS;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_STATUS).build();

        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_ACTIVE_YN = "active_yn";
        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Same layout as customer_status_Entry, with product_id in place of customer_id; its path
     * constant is private.
     */
    public static final class product_status_Entry implements BaseColumns{
        public static final String TABLE_NAME = "product_status";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT_STATUS;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_STATUS).build();

        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_ACTIVE_YN = "active_yn";
        public static final String COLUMN_PRODUCT_ID = "product_id";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Delivery and discount values per product, with start and end dates. Its columns lack the
     * customer_ prefix used by customer_extra_rate_Entry, and TABLE_NAME and path are both
     * product_extra_rate.
     */
    public static final class product_extra_rate_Entry implements BaseColumns{
        public static final String TABLE_NAME = "product_extra_rate";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PRODUCT_EXTRA;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_EXTRA).build();

        public static final String COLUMN_PRODUCT_ID = "product_id";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_DELIVERY_IN_CUR = "delivery_in_cur";
        public static final String COLUMN_DELIVERY_IN_PERC = "delivery_in_perc";
        public static final String COLUMN_DISCOUNT_IN_PERC = "discount_in_perc";
        public static final String COLUMN_DISCOUNT_IN_CUR = "discount_in_cur";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
    }
    /**
     * Rows carry a type, a message, create and update timestamps, and a record_timestamp read
     * through COLUMN_TIME.
     */
    public static final class notification_Entry implements BaseColumns{
        public static final String TABLE_NAME = "notfication";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_NOTIFICATION;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();
        /**
         * COLUMN_TIME maps to record_timestamp, the same string payment_Entry uses for
         * COLUMN_RECORD_TIMESTAMP.
         */
        public static final String COLUMN_TIME = "record_timestamp";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Every column string here matches payment_Entry's, so a ContentValues filled with these keys
     * fits either table; the two differ only in TABLE_NAME, path and URI.
     */
    public static final class payment_Backup implements BaseColumns{
        public static final String TABLE_NAME = "payment_backup";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_PAYMENT_BACKUP;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_PAYMENT_BACKUP).build();

        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_RECORD_TIMESTAMP = "record_timestamp";
        public static final String COLUMN_PAYMENT_AMOUNT = "payment_amount";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_PAYMENT_MODE = "mode";
        public static final String COLUMN_COMMENT = "comment";
        public static final String COLUMN_SIGNATURE = "signature";
        public static final String COLUMN_DISCOUNT = "discount";
        public static final String COLUMN_PAID_AMOUNT = "paid_amount";
        public static final String COLUMN_IMAGEURL = "image_url";
        public static final String COLUMN_SOURCE_NAME = "source_name";

        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Rows keyed by customer_id with an amount, a type, a comment, an image and a date column that
     * is kept separate from record_timestamp.
     */
    public static final class shop_balance_Entry implements BaseColumns{
        public static final String TABLE_NAME = "shop_balance";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_SHOP_BALANCE;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOP_BALANCE).build();

        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_RECORD_TIMESTAMP = "record_timestamp";
        public static final String COLUMN_PAYMENT_AMOUNT = "payment_amount";
        /**
         * Stored as type, the same column string notification_Entry uses for COLUMN_TYPE.
         */
        public static final String COLUMN_PAYMENT_TYPE = "type";
        public static final String COLUMN_COMMENT = "comment";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_DATE = "date";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }
    /**
     * Declares only the table name profile_detail plus the inherited _ID and _COUNT; no path, URI
     * or columns are declared for it here.
     */
    public static final class profile_entry implements BaseColumns{
        public static final String TABLE_NAME = "profile_detail";

    }
    /**
     * Each row records one event: an event_timestamp, a channel type and a bill type, linked
     * through the cid column.
     */
    public static final class share_reminder_entry implements BaseColumns{
        public static final String TABLE_NAME = "share_reminder";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_SHARE_REMINDER;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHARE_REMINDER).build();

        public static final String COLUMN_CID = "cid";
        public static final String COLUMN_EVENT_TIMESTAMP = "event_timestamp";
        public static final String COLUMN_CHANNEL_TYPE = "channel_type";//call,email,share link
        public static final String COLUMN_SHARE_BILL_TYPE = "share_bill_type";//i.e. due bill nor bill
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}

    }

    public static final class hardwareDetail_Entry implements BaseColumns{
        public static final String TABLE_NAME = "hardware_detail";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_HARDWARE_DETAIL;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_HARDWARE_DETAIL).build();

        /**
         * Constant names and column strings differ here: COLUMN_STB_IP_NO is stb_no,
         * COLUMN_CARD_MAC_NO is card_no and COLUMN_STB_ROUTER_NAME is stb_name, so queries must
         * use the quoted strings.
         */
        public static final String COLUMN_STB_IP_NO = "stb_no";
        public static final String COLUMN_CARD_MAC_NO = "card_no";
        public static final String COLUMN_STB_ROUTER_NAME = "stb_name";
        public static final String COLUMN_MEMBERSHIP_NUMBER = "membership_no";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        /**
         * Stored as c_id, unlike the customer_id string used by payment, subscription and others,
         * so a query matching it against those tables must name each column separately.
         */
        public static final String COLUMN_CUSTOMER_ID = "c_id";
        public static final String COLUMN_CUSTOMER_SERVER_ID = "c_server_id";
        public static final String COLUMN_SERVER_ID = "server_id";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
    }
    /**
     * Records balance transactions with id, amount, timestamp, type id and name, the previous and
     * current balance, and a server-side balance id.
     */
    public static final class customer_balance_Entry implements BaseColumns{
        public static final String TABLE_NAME = "customer_balance";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_CUSTOMER_BALANCE;
        /**
         * CONTENT_TYPE_BILL_WITH_NAME and CONTENT_URI_WITH_NAME are the only constants in this
         * class built from balance_with_name rather than customer_balance.
         */
        public static final String CONTENT_TYPE_BILL_WITH_NAME = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + '/' + PATH_BALANCE_WITH_NAME;
        public static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_BALANCE).build();
        public static final Uri CONTENT_URI_WITH_NAME = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BALANCE_WITH_NAME).build();

        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_TXN_ID = "txn_id";
        public static final String COLUMN_TXN_AMOUNT = "txn_amount";
        public static final String COLUMN_TXN_TIMESTAMP = "txn_timestamp";
        public static final String COLUMN_PREVIOUS_BALANCE = "previous_balance";
        public static final String COLUMN_CURRENT_BALANCE = "current_balance";
        public static final String COLUMN_TXN_TYPE_ID = "txn_type_id";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static final String COLUMN_SERVER_BALANCE_ID = "server_balance_id";
        public static final String COLUMN_TXN_NAME = "txn_name";

        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
    }
    /**
     * Declares customer_id, create and update timestamps and addition_source, with _ID inherited
     * from BaseColumns.
     */
    public static final class bill_Entry implements BaseColumns{
        public static final String TABLE_NAME = "bill";
        /**
         * Package-private, unlike the other entries' CONTENT_URI, so only classes in
         * com.cyrovia.cyrovia.data can reference it directly. buildInsertedUri is public and
         * exposes URIs built from it.
         */
        static final Uri CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath(PATH_BILL).build();

        public static final String COLUMN_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_UPD_TIMESTAMP = "upd_timestamp";
        public static final String COLUMN_ADDITION_SOURCE = "addition_source";
        public static Uri buildInsertedUri(long id){return ContentUris.withAppendedId(CONTENT_URI,id);}
    }
}
