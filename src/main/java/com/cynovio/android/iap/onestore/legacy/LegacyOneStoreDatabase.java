/*
 * Reads purchase records that an earlier version kept in a local SQLite database, and deletes them
 * one at a time. getPurchases turns every row whose three columns are present and non-empty into a
 * LegacyPurchase, which pairs the payment sequence with a purchase built from the stored data and
 * signature. deletePurchase removes the rows for one payment sequence inside a transaction.
 * onCreate and onUpgrade only log, so this helper defines no table itself and only reads a table
 * that already exists.
 */
package com.cynovio.android.iap.onestore.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 원스토어 기존 버전의 구매 트랜잭션을 저장한 Database 조회를 위한 클래스이다.
 */
public class LegacyOneStoreDatabase extends SQLiteOpenHelper {

    private static final String LOG_TAG = "LegacyOneStoreDatabase";

    private static final String DATABASE_NAME = "nhn_iap_onestore";
    private static final String TABLE_NAME = "nhn_iap_onestore_v17";
    /**
     * With version 1 and logging-only lifecycle callbacks, opening the database never alters its
     * schema.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String COLUMN_PAYMENT_SEQ = "paymentSeq";
    private static final String COLUMN_PURCHASE_DATA = "purchaseData";
    private static final String COLUMN_PURCHASE_SIGNATURE = "purchaseSignature";

    /**
     * Kept so getPurchases can look up the database file path before opening it.
     */
    private final Context context;

    /**
     * 주어진 Context에 대한 기존 AndroidDatabase 를 관리하기 위한 생성자 함수.
     *
     * @param context 컨텍스트.
     */
    public LegacyOneStoreDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyOneStoreDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyOneStoreDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    private void logInfo(@Nullable final String message) {
        CynoVioLog.i(LOG_TAG, message);
    }

    private void logDebug(@Nullable final String message) {
        CynoVioLog.d(LOG_TAG, message);
    }

    /**
     * 전체 구매 트랜잭션을 조회한다.
     *
     * @return 전체 구매 트랜잭션.
     */
    @Nullable
    public List<LegacyPurchase> getPurchases() {
        // getReadableDatabase would create a new empty file when none exists, so a missing file
        // makes this return null instead.
        File existenceCheck = context.getDatabasePath(DATABASE_NAME);
        if (existenceCheck == null || !existenceCheck.exists()) {
            logDebug("Database file not exists.");
            return null;
        }

        String query = "SELECT * FROM " + TABLE_NAME;
        logDebug(String.format("QUERY=%s", query));
        // The result is null when the file, database or cursor is missing. It is an empty list
        // when the query throws SQLiteException or no row passes the checks.
        List<LegacyPurchase> purchases = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase mDataBase;
        try {
            mDataBase = getReadableDatabase();
            if (mDataBase == null) {
                return null;
            }
            cursor = mDataBase.rawQuery(query, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                try {
                    // getColumnIndex returns -1 for an absent column. Because the columns are the
                    // same for every row, a missing column skips all rows and yields an empty
                    // list.
                    int columnPurchaseData = cursor.getColumnIndex(COLUMN_PURCHASE_DATA);
                    int columnPriceSeq = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int columnPurchaseSignature = cursor.getColumnIndex(COLUMN_PURCHASE_SIGNATURE);
                    if (columnPurchaseData == -1 ||
                            columnPriceSeq == -1 ||
                            columnPurchaseSignature == -1) {
                        continue;
                    }

                    String purchaseData = cursor.getString(columnPurchaseData);
                    String paymentSeq = cursor.getString(columnPriceSeq);
                    String purchaseSignature = cursor.getString(columnPurchaseSignature);

                    // TextUtils.isEmpty treats both null and "" as empty, so a NULL column value
                    // also skips the row.
                    if (TextUtils.isEmpty(paymentSeq) ||
                            TextUtils.isEmpty(purchaseData) ||
                            TextUtils.isEmpty(purchaseSignature)) {
                        // 필수 정보가 없는 구매 데이터는 건너뛴다.
                        continue;
                    }

                    // A JSONException from building the purchase is caught inside the loop, so a
                    // malformed row is dropped while later rows are still read.
                    OneStorePurchase purchase = new OneStorePurchase(purchaseData, purchaseSignature);
                    LegacyPurchase legacyPurchase = new LegacyPurchase(paymentSeq, purchase);
                    purchases.add(legacyPurchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on the normal path and after a
            // SQLiteException.
            if (cursor != null) {
                cursor.close();
            }
        }
        return purchases;
    }

    /**
     * 구매 정보를 임시 저장 내부 DB에서 삭제.
     *
     * @param paymentSeq 삭제할 결제 레코드.
     */
    public boolean deletePurchase(@NonNull String paymentSeq) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM").append(" ").append(TABLE_NAME)
                .append(" ").append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=").append("?");
        logDebug(String.format("QUERY=%s", stringBuilder.toString()));

        SQLiteDatabase mDataBase = null;
        try {
            mDataBase = this.getWritableDatabase();
            if (mDataBase == null) {
                return false;
            }
            mDataBase.beginTransaction();
            mDataBase.execSQL(stringBuilder.toString(), new Object[]{paymentSeq});
            // execSQL reports no row count, so true means the statement ran, even if no row
            // matched paymentSeq.
            mDataBase.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (mDataBase != null) {
                // endTransaction commits only if setTransactionSuccessful was reached. After an
                // SQLException it rolls the delete back.
                mDataBase.endTransaction();
            }
        }
    }

    /**
     * 원스토어 기존 버전의 구매 트랜잭션을 저장한 Database 내의 결제 트랜잭션 레코드 자료형이다.
     */
    public static class LegacyPurchase {
        @NonNull
        private final String paymentSeq;
        @NonNull
        private final OneStorePurchase purchase;

        /**
         * Package-private, so instances come from getPurchases, which has already rejected empty
         * values.
         */
        LegacyPurchase(@NonNull String seq, @NonNull OneStorePurchase purchase) {
            this.paymentSeq = seq;
            this.purchase = purchase;
        }

        public String getPaymentSeq() {
            return paymentSeq;
        }

        public OneStorePurchase getPurchase() {
            return purchase;
        }
    }
}
