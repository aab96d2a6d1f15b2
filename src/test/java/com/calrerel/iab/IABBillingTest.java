/*
 * Drives IABBilling the way the native side does: Device.call Base64-encodes a command's JSON into
 * InAppJNIEntry, and answers come back as log lines read through Device. Each test launches the
 * app first and disposes IABBilling after, so no connection carries over. setup binds a billing
 * service with four products and connects, and answers() names the new answers and clears the log
 * so each check sees only its own.
 */
package com.calrerel.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IABBillingTest {

	private InAppBillingService store;

	@Before
	public void launch() throws Exception {
		Device.launch();
	}

	@After
	public void dispose() {
		IABBilling.dispose();
	}

	/**
	 * The catalogue must be installed before SetupIAB so the bind finds a service; key is the
	 * Base64 public key, and tests that check no signatures pass an empty one.
	 */
	private void setup(String key) throws Exception {
		store = Device.installPlayStore("gem1:inapp,gem2:inapp,vip:subs,club:subs");
		Device.call("SetupIAB", "{\"key\":\"" + key + "\"}");
		assertEquals("{\"respcode\":0,\"respmsg\":\"\"}", Device.await("OnConnectSuccess"));
		answers();
	}

	/** The names of the answers since the last call. */
	private static List<String> answers() throws InterruptedException {
		List<String> names = new ArrayList<>();
		for (String answer : Device.settle()) {
			// Keeps the answer name before " obj: ", so "OnNotReady obj: {...}" gives OnNotReady;
			// a line without that marker would make substring throw.
			names.add(answer.substring(0, answer.indexOf(" obj: ")));
		}
		ShadowLog.clear();
		return names;
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String purchase(String sku, String token, int state) {
		// The orderId is built from the token, so token t1 gives o-t1, which the expected query
		// answer relies on.
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"orderId\":\"o-" + token + "\",\"purchaseState\":" + state + "}";
	}

	@Test
	public void unknownCommandIsOnlyLogged() throws Exception {
		Device.call("Refund", "{\"sku\":\"gem1\"}");
		Device.settle();
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IABBilling.IAB_LOGTAG)) {
			logs.add(item.msg);
		}
		// Besides the logged incoming call and the unknown-command line, nothing is logged under
		// the tag, so no answer goes back.
		assertEquals(Arrays.asList("jc2j msg:\"Refund\"->,\"{\"sku\":\"gem1\"}\"", "IAB:unknow C 2 java call Refund"), logs);
	}

	@Test
	public void setupConnectsAndReportsDisconnect() throws Exception {
		setup("");
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		assertEquals("{\"respcode\":0}", Device.await("OnDisConnected"));
	}

	@Test
	public void setupWithoutPlayStoreFails() throws Exception {
		// Without installPlayStore nothing answers the bind, so connecting fails with code 3.
		Device.call("SetupIAB", "{\"key\":\"\"}");
		assertEquals("{\"respcode\":3,\"respmsg\":\"Billing service unavailable on device.\"}", Device.await("OnConnectFailed"));
	}

	@Test
	public void cacheAnswersUnderItsType() throws Exception {
		setup("");
		// Only gem1 of the two SKUs is inapp, yet the cache still succeeds; the answer name and
		// skutype follow the type asked, not the SKUs.
		Device.call("CacheInAppSKUsDetail", "{\"skus\":[\"gem1\",\"vip\"]}");
		assertEquals("{\"respcode\":0,\"respmsg\":\"\",\"skutype\":\"inapp\"}", Device.await("OnCacheInAppDetailSuccess"));
		IABBilling.CacheSubSKUsDetail(Arrays.asList("club"));
		assertEquals("{\"respcode\":0,\"respmsg\":\"\",\"skutype\":\"subs\"}", Device.await("OnCacheSubDetailSuccess"));
	}

	@Test
	public void buyFromCacheOrAfterQuery() throws Exception {
		setup("");
		Device.call("CacheInAppSKUsDetail", "{\"skus\":[\"gem1\"]}");
		answers();
		// Cached gem1 launches at once, and uncached gem2 is queried first. vip is a subscription,
		// so the inapp query misses it and the flow reports OnLauchSKUNotFound until PurchaseFlow
		// asks with subs.
		Device.call("BuyInAppPurchase", "{\"sku\":\"gem1\",\"payload\":\"p\"}");
		assertEquals(Arrays.asList("LauchInAppDetailSuccess"), answers());
		Device.call("BuyInAppPurchase", "{\"sku\":\"gem2\",\"payload\":\"p\"}");
		assertEquals(Arrays.asList("DetailInAppDetailSuccess", "LauchInAppDetailSuccess"), answers());
		Device.call("BuyInAppPurchase", "{\"sku\":\"vip\",\"payload\":\"p\"}");
		assertEquals(Arrays.asList("DetailInAppDetailSuccess", "OnLauchSKUNotFound"), answers());
		IABBilling.PurchaseFlow("vip", "subs", "p");
		assertEquals(Arrays.asList("DetailSubDetailSuccess", "LauchSubDetailSuccess"), answers());
	}

	@Test
	public void purchaseOutcomeIsReportedThenQueried() throws Exception {
		setup("");
		// The listener is called directly with no purchases: OK gives OnPurchasesUpdated,
		// USER_CANCELED gives PurchasesUpdateFailed, and each is followed by an inapp purchase
		// query.
		IABBilling.GetInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), null);
		assertEquals(Arrays.asList("OnPurchasesUpdated", "OnInAppQueryPurchase"), answers());
		IABBilling.GetInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
		assertEquals(Arrays.asList("PurchasesUpdateFailed", "OnInAppQueryPurchase"), answers());
	}

	@Test
	public void queryReportsOnlyVerifiedInAppPurchases() throws Exception {
		// Of the four inapp purchases only t1 is expected back: t2 is signed by another key pair,
		// t3 has purchaseState 4 and t4 has SKU sub.gem. t5 is a subscription.
		KeyPair keys = keys();
		setup(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		String good = purchase("gem1", "t1", 0);
		store.own("inapp", good, sign(keys.getPrivate(), good));
		store.own("inapp", purchase("gem2", "t2", 0), sign(keys().getPrivate(), purchase("gem2", "t2", 0)));
		store.own("inapp", purchase("gem2", "t3", 4), sign(keys.getPrivate(), purchase("gem2", "t3", 4)));
		store.own("inapp", purchase("sub.gem", "t4", 0), sign(keys.getPrivate(), purchase("sub.gem", "t4", 0)));
		store.own("subs", purchase("vip", "t5", 0), sign(keys.getPrivate(), purchase("vip", "t5", 0)));
		Device.call("QueryInAppPurchase", "{}");
		String expected = "{\"purchases\":[{\"token\":\"t1\", \"orderid\":\"o-t1\", \"value\":\"" + IABBilling.base64Encode(good) + "\",\"itemType\":\"inapp\", \"signature\":\"" + sign(keys.getPrivate(), good) + "\"}]}";
		assertEquals(expected, Device.await("VerifyInAppPurchases"));
		assertEquals(Arrays.asList("OnInAppQueryPurchase", "VerifyInAppPurchases"), answers());
		IABBilling.QueryPurchase("subs");
		// Subscriptions answer with an empty list even for t5, which is signed with the right key.
		assertEquals("{\"purchases\":[]}", Device.await("VerifySubPurchases"));
		answers();
		// With the key now empty, verifyPurchase returns false for every purchase and the inapp
		// query reports none.
		Device.call("SetupIAB", "{\"key\":\"\"}");
		Device.call("QueryInAppPurchase", "{}");
		assertEquals("{\"purchases\":[]}", Device.await("VerifyInAppPurchases"));
	}

	@Test
	public void consumeByToken() throws Exception {
		setup("");
		store.own("inapp", purchase("gem1", "t1", 0), "");
		Device.call("ConsumeByToken", "{\"token\":\"t1\"}");
		assertEquals("{\"respcode\":0,\"respmsg\":\"\",\"token\":\"t1\"}", Device.await("OnConsumeSuccess"));
		answers();
		// The first consume removed t1 from the store, so a second one gets code 8,
		// ITEM_NOT_OWNED.
		Device.call("ConsumeByToken", "{\"token\":\"t1\"}");
		assertEquals("{\"respcode\":8,\"respmsg\":\"\",\"token\":\"t1\"}", Device.await("OnConsumeFailed"));
		answers();
		// An empty token yields no answer at all.
		Device.call("ConsumeByToken", "{\"token\":\"\"}");
		assertEquals(Arrays.asList(), answers());
	}

	@Test
	public void isReadyOnlyWhenConnected() throws Exception {
		// Before setup, IsReady returns false and also posts an OnNotReady answer.
		assertFalse(IABBilling.IsReady());
		assertEquals(Arrays.asList("OnNotReady"), answers());
		setup("");
		assertTrue(IABBilling.IsReady());
	}

	@Test
	public void disposeEndsTheConnection() throws Exception {
		setup("");
		IABBilling.dispose();
		// dispose clears sBillingClient and unbinds exactly once, and a later SetupIAB connects
		// again.
		assertNull(IABBilling.sBillingClient);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		Device.call("SetupIAB", "{\"key\":\"\"}");
		assertEquals(Arrays.asList("OnConnectSuccess"), answers());
	}

	@Test
	public void verifyPurchaseChecksTheSignature() throws Exception {
		KeyPair keys = keys();
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String data = purchase("gem1", "t1", 0);
		String signature = sign(keys.getPrivate(), data);
		assertTrue(Security.verifyPurchase(key, data, signature));
		// Each false case fails at a different step: changed data, a key that is no Base64 X.509
		// key, a signature that is no Base64, and an empty key.
		assertFalse(Security.verifyPurchase(key, data.replace("t1", "t2"), signature));
		assertFalse(Security.verifyPurchase("not a key", data, signature));
		assertFalse(Security.verifyPurchase(key, data, "@@@"));
		assertFalse(Security.verifyPurchase("", data, signature));
	}
}
