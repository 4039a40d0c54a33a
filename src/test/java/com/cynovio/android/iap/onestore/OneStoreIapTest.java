/*
 * Drives CynoVioIap with store code ONESTORE through the OneStoreApp class and the servers from
 * Host, covering setup, product queries, purchases and the consumable query. setUp registers the
 * app and both products on the server, resets OneStoreApp and lists gem_100 as inapp and vip_month
 * as auto there. It then sets user-1 and a listener that collects purchase results. A purchase
 * that reaches the store needs another activity, so buy starts it with Host.startNextActivity
 * before waiting. One setup test also plants rows in the older SDK's SQLite table and checks that
 * only the current user's row is reprocessed and removed.
 */
package com.cynovio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.iap.CynoVioIapConfiguration;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.client.api.OneStoreApp;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.security.HashAlgorithm;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;

/**
 * The OneStore jobs through CynoVioIap with store code "ONESTORE", against the store and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreIapTest {
    private static final String APP_KEY = "IAP_APP_KEY";
    private static final String PACKAGE = "com.raldarix.HAHW";

    private Servers servers;
    private Activity activity;
    private final List<IapPurchaseResult> updates = new ArrayList<>();
    /**
     * Collects each result delivered to the listener, and awaitUpdate takes them out one by one.
     */
    private final IapService.PurchasesUpdatedListener listener = updates::addAll;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        servers = Host.startServers();
        servers.purchases().registerApp(APP_KEY, PACKAGE, "ONESTORE");
        servers.purchases().registerProduct(APP_KEY, "gem_100", "CONSUMABLE");
        servers.purchases().registerProduct(APP_KEY, "vip_month", "AUTO_RENEWABLE");
        // Resets OneStoreApp's class-level state before this test adds its own products.
        OneStoreApp.reset();
        OneStoreApp.addProduct("gem_100", "inapp", 1100, "100 gems");
        OneStoreApp.addProduct("vip_month", "auto", 4900, "VIP");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CynoVioSdk.setUserId("user-1");
        CynoVioIap.registerPurchasesUpdatedListener(listener);
    }

    @After
    public void tearDown() {
        CynoVioIap.unregisterPurchasesUpdatedListener(listener);
        servers.stop();
    }

    private void initialize() {
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey(APP_KEY)
                .setStoreCode("ONESTORE")
                .build());
    }

    /** Buys through the proxy activity and the store's payment screen; returns the one result. */
    private IapPurchaseResult buy(String productId) throws Exception {
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        // Robolectric does not start activities by itself, so the activity the purchase flow asked
        // for is started here from the test's activity.
        Host.startNextActivity(activity);
        return awaitUpdate();
    }

    private IapPurchaseResult awaitUpdate() throws Exception {
        // Blocks until at least one result arrives and requires exactly one. It removes that
        // result so the next wait starts from an empty list.
        Host.runUntil(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        return updates.remove(0);
    }

    /**
     * Returns the results list at once. The list stays empty until the callback runs, so callers
     * wait on it with Host.runUntil.
     */
    private List<IapResult> queryProductDetails(List<IapProductDetails> details, List<IapProduct> invalid) {
        List<IapResult> results = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, productDetails, invalidProducts) -> {
            results.add(result);
            details.addAll(productDetails);
            invalid.addAll(invalidProducts);
        });
        return results;
    }

    /** The developer payload the older SDK gave a purchase: payment and purchase ids in hex, the user's hash. */
    private static String legacyPayload(String userId) throws Exception {
        // Builds a JSON object with keys p, pS and uId, where uId is the MD5 hash of the user id
        // as text. The user-1 and user-2 legacy purchases differ only in this field.
        String json = new JSONObject()
                .put("p", "4b0")
                .put("pS", "1f")
                .put("uId", HashAlgorithm.md5().hash(userId).toString())
                .toString();
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the payload.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** The older SDK's database of purchases it could not complete. */
    private static SQLiteDatabase legacyDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on setup reading this database and table by these exact names. IF NOT
        // EXISTS lets the table already be there.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("nhn_iap_onestore"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS nhn_iap_onestore_v17"
                + " (paymentSeq TEXT, purchaseData TEXT, purchaseSignature TEXT)");
        return db;
    }

    private static void addLegacyPurchase(SQLiteDatabase db, String paymentSeq, OneStorePurchase purchase) {
        ContentValues values = new ContentValues();
        values.put("paymentSeq", paymentSeq);
        values.put("purchaseData", purchase.getPurchaseData());
        values.put("purchaseSignature", purchase.getPurchaseSignature());
        db.insert("nhn_iap_onestore_v17", null, values);
    }

    private static List<String> legacyPaymentSeqs(SQLiteDatabase db) {
        List<String> seqs = new ArrayList<>();
        // Reads only the paymentSeq column, in the table's stored order, and try-with-resources
        // closes the cursor.
        try (Cursor cursor = db.query("nhn_iap_onestore_v17", new String[]{"paymentSeq"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                seqs.add(cursor.getString(0));
            }
        }
        return seqs;
    }

    @Test
    public void setupVerifiesStorePurchasesAndTheUsersLegacyPurchases() throws Exception {
        // Sets up a leftover store purchase with no payload, plus two legacy subscriptions saved
        // under seqs 101 for user-2 and 102 for user-1.
        OneStorePurchase leftover = OneStoreApp.addOwnedPurchase("gem_100", "inapp", PACKAGE, null);
        SQLiteDatabase db = legacyDatabase();
        // Rows are reprocessed in order, so the other user's is done once the user's is gone.
        addLegacyPurchase(db, "101", OneStoreApp.addOwnedPurchase("vip_month", "auto", PACKAGE, legacyPayload("user-2")));
        addLegacyPurchase(db, "102", OneStoreApp.addOwnedPurchase("vip_month", "auto", PACKAGE, legacyPayload("user-1")));

        initialize();
        // The wait ends when row 102 has left the table. Given the row order noted above, row 101
        // has been handled by then, so its presence afterwards shows it was skipped rather than
        // not yet reached.
        Host.runUntil(() -> !legacyPaymentSeqs(db).contains("102"));

        assertEquals(leftover.getPaymentId(), OneStoreApp.getConsumedPurchases().get(0).getPaymentId());
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/payment/gem_100"));
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/payments/change"));
        // The user's legacy subscription is verified and removed; another user's stays.
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/payment/vip_month"));
        assertEquals(List.of("101"), legacyPaymentSeqs(db));
        db.close();
    }

    @Test
    public void productDetailsComeFromTheServerAndTheStoreInWon() throws Exception {
        initialize();

        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        List<IapResult> results = queryProductDetails(details, invalid);
        Host.runUntil(() -> !results.isEmpty());

        assertTrue(results.get(0).toString(), results.get(0).isSuccess());
        assertEquals(1, details.size());
        IapProductDetails gems = details.get(0);
        assertEquals("gem_100", gems.getProductId());
        assertEquals("100 gems", gems.getProductTitle());
        // The store lists gem_100 at 1100, so the price stays 1100 and the micro amount is 1100 ×
        // 1,000,000 = 1_100_000_000, in KRW.
        assertEquals(1100f, gems.getPrice(), 0f);
        assertEquals(1_100_000_000L, gems.getPriceAmountMicros());
        assertEquals("KRW", gems.getPriceCurrencyCode());
        // Only consumables are sold through OneStore.
        assertEquals("vip_month", invalid.get(0).getProductId());
    }

    @Test
    public void productQueryWhileLoggedOutAsksToLogInToTheStoreFirst() throws Exception {
        // With the store logged out, the product query first shows a dialog. The test presses its
        // positive button, starts the activity it leads to, and then waits for the query's result.
        OneStoreApp.setLoggedIn(false);
        initialize();

        List<IapProductDetails> details = new ArrayList<>();
        List<IapResult> results = queryProductDetails(details, new ArrayList<>());
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("로그인", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.startNextActivity(activity);
        Host.runUntil(() -> !results.isEmpty());

        assertTrue(results.get(0).toString(), results.get(0).isSuccess());
        assertEquals("gem_100", details.get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseEndsInAFailedResult() throws Exception {
        initialize();

        // No paid flag is set, so the store's flow ends unpaid and the result is USER_CANCELED.
        // Even so, the reserve request was already sent, and nothing is left owned.
        IapPurchaseResult result = buy("gem_100");

        assertFalse(result.isSuccess());
        assertEquals(IapResult.USER_CANCELED, result.getCode());
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/reserve/gem_100"));
        assertTrue(OneStoreApp.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsReservedVerifiedCompletedAndConsumed() throws Exception {
        initialize();
        // Marks the next store purchase as paid, so the flow buy starts completes.
        OneStoreApp.setNextPurchasePaid(true);

        IapPurchaseResult result = buy("gem_100");

        assertTrue(result.toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("gem_100", purchase.getProductId());
        assertEquals(1100f, purchase.getPrice(), 0f);
        assertEquals("KRW", purchase.getPriceCurrencyCode());
        assertEquals("ONESTORE", purchase.getStoreCode());
        assertFalse(purchase.getAccessToken().isEmpty());
        // A successful result takes the whole chain: a reserve, a verify request keyed by the
        // payment sequence, completion on the server and consumption in the store.
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/verify/" + purchase.getPaymentSequence()));
        assertEquals("VERIFY_COMPLETED", servers.purchases().getPaymentStatus(purchase.getPaymentSequence()));
        assertEquals(1, OneStoreApp.getConsumedPurchases().size());
        assertTrue(OneStoreApp.getOwnedPurchases().isEmpty());
    }

    @Test
    public void consumablePurchasesQueryVerifiesTheStoresPurchasesFirst() throws Exception {
        // During initialize there is no user id, and the leftover is added only afterwards. So the
        // consumable query itself is expected to verify the leftover, return it and leave the
        // store with nothing owned.
        CynoVioSdk.setUserId(null);
        initialize();
        OneStorePurchase leftover = OneStoreApp.addOwnedPurchase("gem_100", "inapp", PACKAGE, null);
        CynoVioSdk.setUserId("user-1");

        List<IapPurchase> consumables = new ArrayList<>();
        List<IapResult> results = new ArrayList<>();
        CynoVioIap.queryConsumablePurchases(activity, (result, purchases) -> {
            results.add(result);
            consumables.addAll(purchases);
        });
        Host.runUntil(() -> !results.isEmpty());

        assertTrue(results.get(0).toString(), results.get(0).isSuccess());
        assertEquals(1, consumables.size());
        IapPurchase purchase = consumables.get(0);
        assertEquals(leftover.getPaymentId(), purchase.getPaymentId());
        assertEquals("ONESTORE", purchase.getStoreCode());
        assertEquals(1100f, purchase.getPrice(), 0f);
        assertEquals("KRW", purchase.getPriceCurrencyCode());
        assertTrue(OneStoreApp.getOwnedPurchases().isEmpty());
    }

    @Test
    public void activatedPurchasesAndSubscriptionsAreNotSupported() throws Exception {
        initialize();

        List<IapResult> results = new ArrayList<>();
        List<List<?>> lists = new ArrayList<>();
        CynoVioIap.queryActivatedPurchases(activity, (result, purchases) -> {
            results.add(result);
            lists.add(purchases);
        });
        CynoVioIap.querySubscriptionsStatus(activity, (result, statuses) -> {
            results.add(result);
            lists.add(statuses);
        });
        Host.runUntil(() -> results.size() == 2);

        for (IapResult result : results) {
            assertEquals(IapResult.FEATURE_NOT_SUPPORTED, result.getCode());
        }
        // For an unsupported feature, the callbacks receive null lists, not empty ones.
        assertNull(lists.get(0));
        assertNull(lists.get(1));
    }

    @Test
    public void purchaseNeedsAUserIdAndAProductOfTheServer() throws Exception {
        // Both failures reach the purchase listener without the store activity being started, and
        // neither may send a reserve request.
        CynoVioSdk.setUserId(null);
        initialize();

        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem_100").build());
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, awaitUpdate().getCode());

        CynoVioSdk.setUserId("user-1");
        // gem_999 is added to the store only and the server never registered it, so the flow ends
        // with PRODUCT_UNAVAILABLE.
        OneStoreApp.addProduct("gem_999", "inapp", 9900, "Not on the server");
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem_999").build());
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, awaitUpdate().getCode());

        // Searches the whole request log as text, so a reserve request for any product would fail
        // the test.
        assertFalse(servers.getRequests().toString().contains("/reserve/"));
    }
}
