/*
 * Drives CynoVioIap end to end under Robolectric, with products registered both on the servers
 * started by Host and in the PlayStore billing class. Purchase results reach a registered listener
 * asynchronously, so each test waits on its collected lists with Host.runUntil before asserting.
 * setUp sets user-1 and the listener before any test calls initialize. Tests that need no user id
 * or another app key set that before their own initialize call.
 */
package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.CynoVioSdk;
import com.raldarix.HAHW.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;

/**
 * The purchase jobs through CynoVioIap, as MainActivity calls it, against the billing and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CynoVioIapTest {
    private static final String APP_KEY = "IAP_APP_KEY";
    private static final String PACKAGE = "com.raldarix.HAHW";

    private Servers servers;
    private Activity activity;
    private final List<IapPurchaseResult> updates = new ArrayList<>();
    /**
     * Appends every result the listener receives to updates, and buy takes them out one at a time.
     */
    private final IapService.PurchasesUpdatedListener listener = updates::addAll;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        servers = Host.startServers();
        // Registers vip_month on the purchase server as AUTO_RENEWABLE under APP_KEY, to match the
        // subs product added to the store next.
        servers.purchases().registerProduct(APP_KEY, "vip_month", "AUTO_RENEWABLE");
        PlayStore.addProduct("vip_month", "subs", 4_990_000, "USD", "VIP");
        // gem_999 exists only in the store and is never registered on the server, which
        // productUnknownToTheServerFails relies on to get PRODUCT_UNAVAILABLE.
        PlayStore.addProduct("gem_999", "inapp", 9_900_000, "USD", "Not on the server");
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
                .setStoreCode("GG")
                .build());
    }

    private IapPurchaseResult buy(String productId) throws Exception {
        // Starts the flow and blocks until the listener has delivered something. Exactly one
        // result is required, and it is removed so updates is empty for the next call.
        CynoVioIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        Host.runUntil(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        return updates.remove(0);
    }

    @Test
    public void initializeSetsUpAndReprocessesLeftoverPurchases() throws Exception {
        // An owned, unconsumed gem_100 purchase sits in the store before initialize, so initialize
        // is expected to report it to the server and consume it.
        Purchase leftover = PlayStore.addOwnedPurchase("gem_100", "inapp", PACKAGE, null, null, null);

        initialize();
        // Waits for the store to report a consumed purchase. It then checks that this is the
        // leftover and that both the payment request and the payments/change request were sent.
        Host.runUntil(() -> !PlayStore.getConsumedPurchases().isEmpty());

        assertEquals(leftover.getOrderId(), PlayStore.getConsumedPurchases().get(0).getOrderId());
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/payment/gem_100"));
        assertTrue(servers.getRequests().contains("POST /sdk/v2.1/payments/change"));
    }

    @Test
    public void productsActivatedPurchasesAndSubscriptionsComeFromServerAndStore() throws Exception {
        initialize();
        // Makes the store's next purchase flow end as paid, so buy succeeds and vip_month is owned
        // for the three queries below.
        PlayStore.setNextPurchasePaid(true);
        assertTrue(buy("vip_month").isSuccess());

        List<IapProductDetails> details = new ArrayList<>();
        List<IapPurchase> activated = new ArrayList<>();
        List<IapSubscriptionStatus> subscriptions = new ArrayList<>();
        List<IapResult> results = new ArrayList<>();
        CynoVioIap.queryProductDetails(activity, (result, productDetails, invalid) -> {
            results.add(result);
            details.addAll(productDetails);
        });
        CynoVioIap.queryActivatedPurchases(activity, (result, purchases) -> {
            results.add(result);
            activated.addAll(purchases);
        });
        CynoVioIap.querySubscriptionsStatus(activity, (result, statuses) -> {
            results.add(result);
            subscriptions.addAll(statuses);
        });
        // Each callback adds exactly one result, so a count of three means all queries have
        // answered, in any order.
        Host.runUntil(() -> results.size() == 3);

        for (IapResult result : results) {
            assertTrue(result.toString(), result.isSuccess());
        }
        // Details are checked by position, so gem_100 must come first in the callback's list.
        assertEquals(2, details.size());
        assertEquals("gem_100", details.get(0).getProductId());
        assertEquals(1_200_000, details.get(0).getPriceAmountMicros());
        assertEquals("100 gems", details.get(0).getProductTitle());
        assertEquals("vip_month", activated.get(0).getProductId());
        assertEquals("vip_month", subscriptions.get(0).getProductId());
        assertEquals(IapSubscriptionStatus.StatusCode.ACTIVE, subscriptions.get(0).getStatusCode());
    }

    @Test
    public void purchaseWithoutUserIdFails() throws Exception {
        // With no user id, the purchase must fail before any reserve request is sent, and the last
        // assertion checks that.
        CynoVioSdk.setUserId(null);
        initialize();

        IapPurchaseResult result = buy("gem_100");

        assertEquals(IapResult.USER_ID_NOT_REGISTERED, result.getCode());
        assertFalse(servers.getRequests().contains("POST /sdk/v2.1/reserve/gem_100"));
    }

    @Test
    public void productUnknownToTheServerFails() throws Exception {
        initialize();

        IapPurchaseResult result = buy("gem_999");

        assertEquals(IapResult.PRODUCT_UNAVAILABLE, result.getCode());
        assertNull(result.getPurchase());
    }

    @Test
    public void serverErrorReachesTheCallerAsAFailedResult() throws Exception {
        // An app key the server does not know makes the query's server call fail. That failure
        // must come back as an IapResult with code ERROR, not as an exception.
        CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("UNREGISTERED_KEY")
                .setStoreCode("GG")
                .build());

        List<IapResult> results = new ArrayList<>();
        CynoVioIap.queryConsumablePurchases(activity, (result, purchases) -> results.add(result));
        Host.runUntil(() -> !results.isEmpty());

        assertTrue(results.get(0).isFailure());
        assertEquals(IapResult.ERROR, results.get(0).getCode());
    }

    @Test
    public void unreachableServerGivesNetworkNotConnected() throws Exception {
        initialize();
        // Stopping the server after initialize leaves nothing listening, so the query's connection
        // fails and the result is NETWORK_NOT_CONNECTED.
        servers.stop();

        List<IapResult> results = new ArrayList<>();
        CynoVioIap.queryConsumablePurchases(activity, (result, purchases) -> results.add(result));
        Host.runUntil(() -> !results.isEmpty());

        assertEquals(IapResult.NETWORK_NOT_CONNECTED, results.get(0).getCode());
    }
}
