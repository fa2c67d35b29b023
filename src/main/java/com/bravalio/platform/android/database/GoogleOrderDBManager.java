/*
 * Persists purchase order records in the google_order_new table, one per order_sn, through the
 * shared XinydDBManager instance obtained from a Context. Rows are written by insertGoogleOrder
 * and read back through getGoogleOrderFromCursor, which both the single-row read and the all-rows
 * read use. updateGoogleOrder works as an upsert. It reads the stored row first, inserts when none
 * matches the order number and user, and otherwise writes only the fields that changed.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.model.GoogleOrder;

import java.util.ArrayList;

public class GoogleOrderDBManager {

    private static final String TABLE_NAME = "google_order_new";

    /**
     * Copies every field of the order into a new row. A null context or an empty order number
     * makes it a silent no-op. googleOrder itself must be non-null, because its order number is
     * read as part of the guard.
     */
    public static void insertGoogleOrder(Context context, GoogleOrder googleOrder) {
        if (context == null || TextUtils.isEmpty(googleOrder.getOrderSn())) {
            return;
        }
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", googleOrder.getUserID());
        contentValues.put("player_id", googleOrder.getPlayerID());
        contentValues.put("order_sn", googleOrder.getOrderSn());
        contentValues.put("sku", googleOrder.getSku());
        contentValues.put("price_amount_micros", googleOrder.getPriceAmountMicros());
        contentValues.put("price_currency_code", googleOrder.getPriceCurrencyCode());
        contentValues.put("order_status", googleOrder.getOrderStatus());
        contentValues.put("trade_seq", googleOrder.getTradeseq());
        contentValues.put("purchase_data", googleOrder.getPurchaseData());
        contentValues.put("extra", googleOrder.getExtra());
        xinydDBManager.insert(context,TABLE_NAME,contentValues);
    }

    /**
     * Returns the first row whose order_sn matches, or null when the context is null, the order
     * number is empty or no row matches. The cursor is closed whenever one was obtained.
     */
    public static GoogleOrder getGoogleOrderByOrderSn(Context context, String orderSn) {
        GoogleOrder googleOrder = null;
        if (context == null || TextUtils.isEmpty(orderSn)) {
            return null;
        }
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME,null,"order_sn=?",new String[]{orderSn},null);
        if (cursor != null && cursor.moveToFirst()) {
            googleOrder = getGoogleOrderFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return googleOrder;
    }

    /**
     * Reads every row with no ordering clause. A null cursor or an empty table gives an empty
     * list, never null.
     */
    public static ArrayList<GoogleOrder> getAllGoogleOrders(Context context) {
        ArrayList<GoogleOrder> googleOrders = new ArrayList<>();
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME,null,null,null,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                googleOrders.add(getGoogleOrderFromCursor(cursor));
            }
            cursor.close();
        }
        return googleOrders;
    }

    /**
     * Removes every row carrying this order number.
     */
    public static void deleteGoogleOrder(Context context, String orderSn) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        xinydDBManager.delete(context,TABLE_NAME,"order_sn=?",new String[]{orderSn});
    }

    public static void updateGoogleOrder(Context context, GoogleOrder googleOrder) {
        // Reads the stored row first so the branch below can compare old and new values field by
        // field.
        GoogleOrder orderInfo = getGoogleOrderByOrderSn(context, googleOrder.getOrderSn());
        // Any of three cases sends the incoming order to insertGoogleOrder as a new row instead of
        // changing the stored one: no stored row, a stored row without an order number, or a
        // stored row owned by a different user_id.
        if (orderInfo == null
                || TextUtils.isEmpty(orderInfo.getOrderSn())
                || !googleOrder.getUserID().equals(orderInfo.getUserID())) {
            insertGoogleOrder(context, googleOrder);
        } else {
            ContentValues contentValues = new ContentValues();
            // order status only moves forward
            if (orderInfo.getOrderStatus() < googleOrder.getOrderStatus()) {
                // For example, stored 1 with incoming 2 writes 2, while incoming 0 keeps the
                // stored 1.
                contentValues.put("order_status", googleOrder.getOrderStatus());
            }

            // Each text field below follows the same rule. It is written only when it differs from
            // the stored value and the new value is non-empty, so an empty incoming value never
            // clears stored data. The stored values must be non-null for equals to be called on
            // them.
            if (!orderInfo.getExtra().equals(googleOrder.getExtra()) && !TextUtils.isEmpty(googleOrder.getExtra())) {
                contentValues.put("extra", googleOrder.getExtra());
            }

            if (!orderInfo.getPurchaseData().equals(googleOrder.getPurchaseData()) && !TextUtils.isEmpty(googleOrder.getPurchaseData())) {
                contentValues.put("purchase_data", googleOrder.getPurchaseData());
            }

            if (!orderInfo.getTradeseq().equals(googleOrder.getTradeseq()) && !TextUtils.isEmpty(googleOrder.getTradeseq())) {
                contentValues.put("trade_seq", googleOrder.getTradeseq());
            }

            if (!orderInfo.getPriceAmountMicros().equals(googleOrder.getPriceAmountMicros()) && !TextUtils.isEmpty(googleOrder.getPriceAmountMicros())) {
                contentValues.put("price_amount_micros", googleOrder.getPriceAmountMicros());
            }

            if (!orderInfo.getPriceCurrencyCode().equals(googleOrder.getPriceCurrencyCode()) && !TextUtils.isEmpty(googleOrder.getPriceCurrencyCode())) {
                contentValues.put("price_currency_code", googleOrder.getPriceCurrencyCode());
            }
            // nothing changed: SQLite refuses an update without values
            if (contentValues.size() == 0) {
                return;
            }
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            // The update is matched on the incoming order number, which equals the stored one on
            // this path.
            xinydDBManager.update(context,TABLE_NAME,contentValues,"order_sn=?",new String[]{googleOrder.getOrderSn()});
        }
    }


    /**
     * Maps the row under the cursor to a GoogleOrder, so the caller must already have positioned
     * the cursor on a row. The constructor takes purchaseData before tradeSeq, the reverse of the
     * order they are read in, so keep that argument order if either changes.
     */
    private static GoogleOrder getGoogleOrderFromCursor(Cursor cursor) {
        String userID = cursor.getString(cursor.getColumnIndex("user_id"));
        String playerID = cursor.getString(cursor.getColumnIndex("player_id"));
        String orderSn = cursor.getString(cursor.getColumnIndex("order_sn"));
        String sku = cursor.getString(cursor.getColumnIndex("sku"));
        String priceAmountMicros = cursor.getString(cursor.getColumnIndex("price_amount_micros"));
        String priceCurrencyCode = cursor.getString(cursor.getColumnIndex("price_currency_code"));
        int ordereStatus = cursor.getInt(cursor.getColumnIndex("order_status"));
        String tradeSeq = cursor.getString(cursor.getColumnIndex("trade_seq"));
        String purchaseData = cursor.getString(cursor.getColumnIndex("purchase_data"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        return new GoogleOrder(userID, playerID, orderSn, sku, priceAmountMicros, priceCurrencyCode, ordereStatus, purchaseData, tradeSeq, extra);
    }
}
