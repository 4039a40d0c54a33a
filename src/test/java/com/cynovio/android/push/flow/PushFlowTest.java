/*
 * Runs each push flow (register, query, unregister, user tags) on its own and waits for its
 * callback through an AtomicReference that Host.runUntil polls. The tests then check the callback
 * values, the token body the push server stored, and the list of requests it saw. Because the user
 * ID is static SDK state, setUp sets it and tearDown clears it. Tests that need no user or a
 * different one change it mid-test. Legacy preference files, a tenant and a manifest salt are set
 * up before registering to show how each one changes the registration body.
 */
package com.cynovio.android.push.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.cynovio.android.CoreSdk;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushTestState;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.internal.PushPreferences;
import com.raldarix.HAHW.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.Servers;

/**
 * Token registration, query, unregistration and user tags through the flows, against the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    private static final String APP_KEY = "PUSH_APP_KEY";
    /**
     * The tokens path in the form the server records it, for comparing against getRequests.
     */
    private static final String TOKENS = "/push/v2.3/appkeys/" + APP_KEY + "/tokens";

    private Context context;
    private Servers servers;
    private CynoVioPushInstance instance;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        servers = Host.startServers();
        PushTestState.reset();
        context = RuntimeEnvironment.getApplication();
        CynoVioSdk.setUserId("user-1");
    }

    @After
    public void tearDown() {
        CynoVioSdk.setUserId(null);
        servers.stop();
    }

    private void createInstance() {
        instance = new CynoVioPushInstance(context, new CynoVioPushConfiguration(APP_KEY));
    }

    private Object[] register(CynoVioPushAgreement agreement) throws Exception {
        // The callback may run on another thread; the AtomicReference makes its result visible to
        // the polling test thread.
        AtomicReference<Object[]> done = new AtomicReference<>();
        new RegisterTokenFlow(context, instance, agreement,
                (result, info) -> done.set(new Object[]{result, info})).execute();
        Host.runUntil(() -> done.get() != null);
        return done.get();
    }

    private TokenInfo registered(CynoVioPushAgreement agreement) throws Exception {
        Object[] done = register(agreement);
        PushResult result = (PushResult) done[0];
        // The result message becomes the assertion text, so a failed registration shows why.
        assertFalse(result.getMessage(), result.isFailure());
        return (TokenInfo) done[1];
    }

    private Object[] query() throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        new QueryTokenInfoFlow(context, instance, (result, info) -> done.set(new Object[]{result, info})).execute();
        Host.runUntil(() -> done.get() != null);
        return done.get();
    }

    private Object[] unregister() throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        new UnregisterTokenFlow(context, instance, (result, token) -> done.set(new Object[]{result, token})).execute();
        Host.runUntil(() -> done.get() != null);
        return done.get();
    }

    /**
     * The action string is passed through unchecked, so tests can also try an unknown action.
     */
    private Object[] tags(String action, String... tags) throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        new UserTagFlow(context, instance, action, new HashSet<>(Arrays.asList(tags)),
                (result, set) -> done.set(new Object[]{result, set})).execute();
        Host.runUntil(() -> done.get() != null);
        return done.get();
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void registersTheTokenWithItsFieldsAndReadsItBack() throws Exception {
        createInstance();

        TokenInfo info = registered(CynoVioPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());

        String token = instance.getLatestToken();
        assertEquals(token, info.getToken());
        assertEquals("user-1", info.getUserId());
        assertTrue(info.getAgreement().allowAdvertisements());
        JSONObject body = servers.push().getToken(APP_KEY, token);
        assertEquals("FCM", body.getString("pushType"));
        assertEquals("user-1", body.getString("uid"));
        assertTrue(body.getBoolean("isNotificationAgreement"));
        assertTrue(body.getBoolean("isAdAgreement"));
        assertFalse(body.getBoolean("isNightAdAgreement"));
        assertEquals(TimeZone.getDefault().getID(), body.getString("timezoneId"));
        assertEquals(CoreSdk.getInstance().getDeviceId(context), body.getString("deviceId"));
        // A first registration without any legacy token sends no oldToken.
        assertFalse(body.has("oldToken"));
        // With a user ID and an agreement given, nothing is asked before the registration.
        assertEquals(Arrays.asList("POST " + TOKENS, "GET " + TOKENS + "/" + token), servers.getRequests());
    }

    @Test
    public void missingUserIdAndAgreementComeFromTheServerElseFromTheDevice() throws Exception {
        // With no user ID and no agreement, the first registration falls back to the device ID and
        // an agreement without advertisements.
        CynoVioSdk.setUserId(null);
        createInstance();

        TokenInfo first = registered(null);
        assertEquals(CoreSdk.getInstance().getDeviceId(context), first.getUserId());
        assertFalse(first.getAgreement().allowAdvertisements());

        CynoVioSdk.setUserId("user-1");
        // This registration stores user-1 and advertising consent on the server.
        registered(CynoVioPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());

        CynoVioSdk.setUserId(null);
        // With neither given again, both come back from the server's copy rather than from the
        // device.
        TokenInfo third = registered(null);
        assertEquals("user-1", third.getUserId());
        assertTrue(third.getAgreement().allowAdvertisements());
    }

    @Test
    public void aLegacyTokenIsMigratedAndReplacedOnTheServer() throws Exception {
        // The legacy app key and uid choose which legacy preference file is read below.
        context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit()
                .putString("appKey", "OLD").putString("uid", "u0").commit();
        context.getSharedPreferences("toast.pushsdk.OLD.u0@GCM", Context.MODE_PRIVATE).edit()
                .putString("token", "legacy-token").putBoolean("isNotificationAgreement", true)
                .putBoolean("isAdAgreement", true).commit();
        createInstance();
        // The legacy token is picked up as soon as the instance is created, before any
        // registration.
        assertEquals("legacy-token", instance.getLatestToken());

        registered(null);

        JSONObject body = servers.push().getToken(APP_KEY, instance.getLatestToken());
        // The new registration carries the legacy token as oldToken, along with its saved ad
        // agreement.
        assertEquals("legacy-token", body.getString("oldToken"));
        assertTrue(body.getBoolean("isAdAgreement"));
        // The legacy preference file is emptied after the migration.
        assertTrue(context.getSharedPreferences("toast.pushsdk.OLD.u0@GCM", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aTenantsTokenCarriesItsIdAndUser() throws Exception {
        createInstance();
        // The tenant is stored after the instance exists and before the registration reads it.
        PushPreferences.getPreferences(context)
                .putTenant(new CynoVioPushTenant.Builder("t1").setUserId("tenant-user").build());

        TokenInfo info = registered(CynoVioPushAgreement.defaultAgreement());

        String token = instance.getLatestToken();
        // A tenant's token is the plain token followed by "#tenant=" and the tenant ID, and the
        // server stores it under that longer key.
        assertEquals(token + "#tenant=t1", info.getToken());
        assertEquals("tenant-user", servers.push().getToken(APP_KEY, token + "#tenant=t1").getString("uid"));
        // Querying also finds the token under its tenant key.
        assertFalse(((PushResult) query()[0]).isFailure());
    }

    @Test
    public void theDeviceIdIsSaltedWithTheManifestSalt() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("com.cynovio.sdk.push.deviceId.salt", "salt-1");
        // Sets application metadata on the shadowed package info, which is where the salt is read
        // from.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        createInstance();

        registered(CynoVioPushAgreement.defaultAgreement());

        // The expected ID is a name-based UUID of the UTF-8 bytes of device ID, a hyphen and the
        // salt; for a device ID "d" that is the UUID of "d-salt-1".
        String salted = UUID.nameUUIDFromBytes((CoreSdk.getInstance().getDeviceId(context) + "-salt-1")
                .getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(salted, servers.push().getToken(APP_KEY, instance.getLatestToken()).getString("deviceId"));
    }

    @Test
    public void queriesAndUnregistersTheToken() throws Exception {
        createInstance();
        // Nothing registered yet: both end at once, without a request.
        assertEquals(105, ((PushResult) query()[0]).getCode());
        // With nothing registered, unregistering counts as done (code 0), whereas a query reports
        // 105.
        assertEquals(0, ((PushResult) unregister()[0]).getCode());
        assertTrue(servers.getRequests().isEmpty());

        registered(CynoVioPushAgreement.defaultAgreement());
        String token = instance.getLatestToken();

        Object[] queried = query();
        assertFalse(((PushResult) queried[0]).isFailure());
        assertEquals(token, ((TokenInfo) queried[1]).getToken());

        Object[] unregistered = unregister();
        assertFalse(((PushResult) unregistered[0]).isFailure());
        assertEquals(token, unregistered[1]);
        // After unregistering, the server no longer holds the token.
        assertNull(servers.push().getToken(APP_KEY, token));

        // The server's "not found" reads as "never registered".
        assertEquals(105, ((PushResult) query()[0]).getCode());
    }

    @Test
    public void setsAddsRemovesAndClearsUserTags() throws Exception {
        createInstance();
        registered(CynoVioPushAgreement.defaultAgreement());

        // SET replaces the tags, ADD unions, REMOVE subtracts, and GET reads without changing
        // them; the server's set matches the last result.
        assertEquals(set("a", "b"), tags("SET", "a", "b")[1]);
        assertEquals(set("a", "b", "c"), tags("ADD", "c")[1]);
        assertEquals(set("b", "c"), tags("REMOVE", "a")[1]);
        assertEquals(set("b", "c"), tags("GET")[1]);
        assertEquals(set("b", "c"), servers.push().getTags(APP_KEY, "user-1"));

        Object[] cleared = tags("REMOVE_ALL");
        assertFalse(((PushResult) cleared[0]).isFailure());
        // Clearing gives an empty set, not null.
        assertEquals(Collections.emptySet(), cleared[1]);
        assertEquals(Collections.emptySet(), servers.push().getTags(APP_KEY, "user-1"));
    }

    @Test
    public void tagActionsFailWithoutAKnownUserOrAKnownAction() throws Exception {
        createInstance();
        registered(CynoVioPushAgreement.defaultAgreement());
        // The requests are recorded here so that the comparison below shows the next two calls
        // reached no server.
        List<String> before = servers.getRequests();

        CynoVioSdk.setUserId(null);
        // Without a user ID the call fails with 102 before sending anything.
        assertEquals(102, ((PushResult) tags("GET")[0]).getCode());
        CynoVioSdk.setUserId("user-1");
        // An unknown action fails with 106, again before any request.
        assertEquals(106, ((PushResult) tags("CLEAR", "a")[0]).getCode());
        assertEquals(before, servers.getRequests());

        CynoVioSdk.setUserId("stranger");
        // A user the server does not know is rejected by the server, so this case does send a
        // request.
        Object[] unknown = tags("ADD", "a");
        assertEquals(102, ((PushResult) unknown[0]).getCode());
        assertEquals("UserId not found.", ((PushResult) unknown[0]).getMessage());
        // A failed call passes no tag set.
        assertNull(unknown[1]);
    }
}
