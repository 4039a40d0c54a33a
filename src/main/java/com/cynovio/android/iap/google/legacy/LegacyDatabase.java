/*
 * Keeps a SQLite log of purchases in a table that this helper does not create on open: onCreate
 * and onUpgrade only log, so createTable must run before inserts can succeed. insertPurchase
 * writes rows and deletePurchase removes them by paymentSeq. loadPurchases reads them back as
 * PurchaseRecord pairs of paymentSeq and a billing Purchase rebuilt from the stored receipt and
 * signature. dropTable removes the table and then the whole database file.
 */
package com.cynovio.android.iap.google.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LegacyDatabase extends SQLiteOpenHelper {
    private static final String TAG = "LegacyGoogleDatabase";

    /**
     * Changing this makes existing files go through onUpgrade, which only logs, so the table
     * schema stays as it was.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "mobill.db";
    private static final String TABLE_NAME = "purchaseLog";

    private static final String COLUMN_PRIMARY_KEY = "primarykey";
    private static final String COLUMN_PAYMENT_SEQ = "paymentseq";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";
    private static final String COLUMN_USER_IDENTIFIER = "useridentifier";
    private static final String COLUMN_MARKET_TYPE = "markettype";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PURCHASE_TIME = "purchasetime";

    /**
     * Used by loadPurchases to locate the database file.
     */
    private final Context context;

    /**
     * Pairs the stored paymentSeq, which getPayload returns, with the Purchase parsed from the
     * row's receipt and signature.
     */
    public static class PurchaseRecord {
        @NonNull
        private final String payload;

        @NonNull
        private final Purchase purchase;

        PurchaseRecord(@NonNull String payload, @NonNull Purchase purchase) {
            this.payload = payload;
            this.purchase = purchase;
        }

        @NonNull
        public String getPayload() {
            return payload;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }
    }

    public LegacyDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs when the file is first created but makes no table; createTable does that separately.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        logInfo(String.format("[%s] onCreate", TAG));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        logInfo("[" + TAG + "] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    /**
     * Builds and runs a create-if-missing statement for purchaseLog with an autoincrement key,
     * varchar text columns and an INTEGER purchasetime. Because of IF NOT EXISTS, repeat calls
     * leave an existing table and its rows untouched. Returns false if the database can't be
     * opened for writing or the statement fails.
     */
    public boolean createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists");
        sb.append(" ");
        sb.append(TABLE_NAME);
        sb.append(" ");
        sb.append("( ");
        sb.append(COLUMN_PRIMARY_KEY);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(" ");
        sb.append("PRIMARY KEY");
        sb.append(" ");
        sb.append("AUTOINCREMENT");
        sb.append(", ");
        sb.append(COLUMN_PAYMENT_SEQ);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_RECEIPT);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_SIGNATURE);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_MARKET_ITEM_ID);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_USER_IDENTIFIER);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_MARKET_TYPE);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_STATUS);
        sb.append(" ");
        sb.append("varchar");
        sb.append(", ");
        sb.append(COLUMN_PURCHASE_TIME);
        sb.append(" ");
        sb.append("INTEGER");
        sb.append(");");

        logDebug(String.format("QUERY=%s", sb.toString()));

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.execSQL(sb.toString());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts one row inside a transaction and returns its new row id, or -1 when the database
     * can't be opened or the insert throws, for example when the table was never created.
     * purchaseTime is passed as text into the INTEGER column, where SQLite's type affinity stores
     * a numeric string such as 1700000000000 as an integer.
     */
    public long insertPurchase(@NonNull String paymentSeq, @NonNull String receipt, @NonNull String signature, @NonNull String marketItemId, @NonNull String userIdentifier, @NonNull String marketType, @NonNull String status, @NonNull String purchaseTime) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PAYMENT_SEQ, paymentSeq);
        cv.put(COLUMN_RECEIPT, receipt);
        cv.put(COLUMN_SIGNATURE, signature);
        cv.put(COLUMN_MARKET_ITEM_ID, marketItemId);
        cv.put(COLUMN_USER_IDENTIFIER, userIdentifier);
        cv.put(COLUMN_MARKET_TYPE, marketType);
        cv.put(COLUMN_STATUS, status);
        cv.put(COLUMN_PURCHASE_TIME, purchaseTime);

        // Stays -1 unless insertOrThrow returns, so every failure path reports -1.
        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return -1;
            }

            // The finally block ends the transaction; if setTransactionSuccessful has not run,
            // ending it rolls the insert back.
            db.beginTransaction();
            result = db.insertOrThrow(TABLE_NAME, null, cv);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Deletes every row whose paymentseq equals the argument, which is bound as a parameter.
     * Returns true even when no row matched, since execSQL reports no count; it returns false only
     * when opening the database or running the statement fails.
     */
    public boolean deletePurchase(@NonNull String paymentSeq) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM");
        sb.append(" ");
        sb.append(TABLE_NAME);
        sb.append(" ");
        sb.append("WHERE ");
        sb.append(COLUMN_PAYMENT_SEQ);
        sb.append("=");
        sb.append("?");

        logDebug(String.format("QUERY=%s", sb.toString()));

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.beginTransaction();
            db.execSQL(sb.toString(), new Object[]{paymentSeq});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * Drops purchaseLog, then deletes the whole mobill.db file through the given context, so any
     * later use needs createTable again. Returns false if opening or the drop fails, and in that
     * case the file is not deleted.
     */
    public boolean dropTable(@NonNull Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS");
        sb.append(" ");
        sb.append(TABLE_NAME);

        logDebug(String.format("QUERY=%s", sb.toString()));

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.execSQL(sb.toString());

            context.deleteDatabase(DATABASE_NAME);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the database file is missing or can't be opened; otherwise it returns a
     * list of records, which may be empty.
     */
    @Nullable
    public List<PurchaseRecord> loadPurchases() {
        // Checked first because getReadableDatabase would otherwise create an empty file.
        File databaseFile = this.context.getDatabasePath(DATABASE_NAME);
        if (databaseFile == null || !databaseFile.exists()) {
            Log.d(TAG, "Database file not exists.");
            return null;
        }

        String selectQuery = String.format("SELECT * FROM %s", TABLE_NAME);
        logDebug(String.format("QUERY=%s", selectQuery));

        List<PurchaseRecord> purchaseRecordList = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.rawQuery(selectQuery, null);
            if (cursor == null) {
                return null;
            }

            // Rows with a missing column or an empty paymentSeq, receipt or signature are skipped.
            // A receipt that isn't valid purchase JSON makes the Purchase constructor throw
            // JSONException, which skips only that row.
            while (cursor.moveToNext()) {
                try {
                    int receiptIndex = cursor.getColumnIndex(COLUMN_RECEIPT);
                    int paymentSeqIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int signatureIndex = cursor.getColumnIndex(COLUMN_SIGNATURE);
                    if (receiptIndex == -1 || paymentSeqIndex == -1 || signatureIndex == -1) {
                        continue;
                    }

                    String paymentSeq = cursor.getString(paymentSeqIndex);
                    String receipt = cursor.getString(receiptIndex);
                    String signature = cursor.getString(signatureIndex);

                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {
                        continue;
                    }

                    Purchase purchase = new Purchase(receipt, signature);
                    PurchaseRecord record = new PurchaseRecord(paymentSeq, purchase);
                    purchaseRecordList.add(record);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            // A query error, such as the table not existing, stops reading and returns the rows
            // gathered so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchaseRecordList;
    }

    private void logInfo(@NonNull String message) {
        Log.i(TAG, message);
    }

    private void logDebug(@NonNull String message) {
        Log.d(TAG, message);
    }
}
