/*
 * Bridges the game's native code and Google Play Billing. Native code calls InAppJNIEntry with a
 * command name and Base64 JSON, which is decoded and dispatched on the GL thread to setup, SKU
 * caching, purchase query, purchase launch or consumption. Every asynchronous Billing result
 * becomes a small JSON string that call sends back to native code under an event name. State is
 * shared through static fields: the activity captured on the first JNI call, the single
 * BillingClient built by SetupIAB, the key used by Verify, and two SKU-detail caches read by
 * PurchaseFlow. SetupIAB must have built the client before other commands, since they use
 * sBillingClient without checking it.
 */
package com.calrerel.iab;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetInstance registers this class as the BillingClient's purchase listener, so purchase-flow
 * results arrive in onPurchasesUpdated.
 */
public class IABBilling implements PurchasesUpdatedListener {

	//Google IAB component
	public static BillingClient sBillingClient;
	/**
	 * Set by SetupIAB; Verify passes it to Security.verifyPurchase along with each purchase's
	 * original JSON and signature.
	 */
	private static String sPublicKey;

	/**
	 * Captured from AppActivity.sInst on the first InAppJNIEntry call. While it is null,
	 * runOnGLThread drops work and SetupIAB has no activity to build the client with.
	 */
	private static AppActivity sActivity;
	private static Context sContext;
	/**
	 * SKU details keyed by SKU id, written by CacheSKUDetail and PurchaseFlow. PurchaseFlow reads
	 * it so that a cached item launches without a new query.
	 */
	private static Map<String, SkuDetails> InAppSkuDetailsMap = new HashMap<String, SkuDetails>();
	/**
	 * Same as the in-app cache, but for any type other than "inapp"; both writers choose between
	 * the maps with that same test.
	 */
	private static Map<String, SkuDetails> SubSkuDetailsMap = new HashMap<String, SkuDetails>();



	//common info
	public static final String IAB_LOGTAG="IAB";
	/**
	 * Holds the listener singleton; the constructor also records itself here, so whichever
	 * instance is built last is the one GetInstance returns.
	 */
	protected static IABBilling sInstance = null;
	protected IABBilling()
	{
		sInstance = this;
	}
	/**
	 * Ends the connection and clears the client, so the next SetupIAB builds a fresh one; until
	 * then the other commands have no client to use.
	 */
	public static void dispose() {
		if (null != sBillingClient) {
			sBillingClient.endConnection();
			sBillingClient = null;
		}
	}

	public static void CacheSubSKUsDetail(List<String> skuList) {
		CacheSKUDetail("subs", skuList);
	}

	public static void CacheInAppSKUsDetail(List<String> skuList) {
		CacheSKUDetail("inapp", skuList);
	}
	/**
	 * Consumes a purchase by its token so the item can be bought again. A null or empty token is
	 * ignored and sends no event. The outcome goes to OnConsumeSuccess or OnConsumeFailed with the
	 * code, the debug message and the token.
	 */
	public static void ConsumeByToken(final String token)
	{
		if (token == null || token.length() == 0)
		{
			return;
		}

		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
				.setPurchaseToken(token)
				.build();
		sBillingClient.consumeAsync(consumeParams,
				new ConsumeResponseListener() {

					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						int code = billingResult.getResponseCode();
						String msg = billingResult.getDebugMessage();
						Log.d(IAB_LOGTAG, "ConsumeIABByToken : '" + billingResult.getDebugMessage() + "'->" + billingResult.getResponseCode());
						String jsonvalue = "{\"respcode\":" + code + ",\"respmsg\":\"" + msg + "\",\"token\":\"" + purchaseToken + "\"}";
						if (code == BillingClient.BillingResponseCode.OK)
							call("OnConsumeSuccess", 	new Object[] {jsonvalue});
						else
							call("OnConsumeFailed",		new Object[] {jsonvalue});

					}});

	}
	// 缓存的是inapp还是sub 的sku details
	public static void CacheSKUDetail(final String skutype, List<String> skuList) {

		// Queries details for skuList as skutype. On OK with a non-empty result it replaces the
		// whole matching cache, so SKUs cached by an earlier call but missing from this reply are
		// dropped.
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		builder.setSkusList(skuList).setType(skutype);
		sBillingClient.querySkuDetailsAsync(builder.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						int code = billingResult.getResponseCode();
						String msg = billingResult.getDebugMessage();
						Log.d(IAB_LOGTAG, "onSkuDetailsResponse : update '" + billingResult.getDebugMessage() + "'->" + billingResult.getResponseCode());
						if (code == BillingClient.BillingResponseCode.OK) {
							// An OK reply with no details leaves the cache unchanged, yet the code
							// below still reports success.
							if (skuDetailsList == null || skuDetailsList.size() == 0) {
								Log.d(IAB_LOGTAG, "buy :  sku list null");
							} else {
								Map<String, SkuDetails> skusList = InAppSkuDetailsMap;
								if (!skutype.equals("inapp"))
								{
									skusList = SubSkuDetailsMap;
								}
								skusList.clear();
								for (SkuDetails skuDetail : skuDetailsList) {
									skusList.put(skuDetail.getSku(), skuDetail);
								}
							}

						}
						// The event name comes from type and code: "inapp" gives
						// OnCacheInAppDetailSuccess or OnCacheInAppDetailFailed, and any other
						// type gives the Sub pair. For example, "subs" with an error code sends
						// OnCacheSubDetailFailed.
						String jsfunc = "OnCacheInAppDetailSuccess";
						if (skutype.equals("inapp"))
						{
							if (code != BillingClient.BillingResponseCode.OK)
								jsfunc="OnCacheInAppDetailFailed";
						}
						else
						{
							if (code != BillingClient.BillingResponseCode.OK)
								jsfunc="OnCacheSubDetailFailed";
							
							else
								jsfunc="OnCacheSubDetailSuccess";
						}
						String jsonvalue = "{\"respcode\":"+code+",\"respmsg\":\""+msg+"\",\"skutype\":\""+skutype+"\"}";
						call(jsfunc, new Object[] {jsonvalue});
					}
				});
	}

	//pay code begin:
	

	public static void BuyInAppPurchase(final String sku, final String objectID) {
		PurchaseFlow(sku, "inapp", objectID);
	}

	public static void QueryInAppPurchase() {
		QueryPurchase("inapp");
	}

	/**
	 * Asks for the owned purchases of skutype and reports twice. First it sends the raw response
	 * as OnInAppQueryPurchase or OnSubQueryPurchase. Then, on OK with a non-empty list, it sends
	 * the verified purchases as VerifyInAppPurchases or VerifySubPurchases.
	 */
	public static void QueryPurchase(final  String skutype) {
		sBillingClient.queryPurchasesAsync(skutype,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						int code = billingResult.getResponseCode();
						String msg = billingResult.getDebugMessage();
						Log.d(IAB_LOGTAG, "onQueryPurchasesResponse : update '" + billingResult.getDebugMessage() + "'->" + billingResult.getResponseCode());
						String jsonvalue = "{\"respcode\":"+code+",\"respmsg\":\""+msg+"\",\"skutype\":\""+ skutype+"\"}";
						String jsonname = "OnSubQueryPurchase";
						if (skutype.equals("inapp")) {
							jsonname = "OnInAppQueryPurchase";
						}
						call(jsonname, new Object[] {jsonvalue});
						if (code == BillingClient.BillingResponseCode.OK) {
							if (purchases != null && purchases.size() != 0) {
								String valuejson="";
								for (Purchase purchase : purchases) {
									// Only purchases that pass Verify are added. Verify rejects
									// every type except "inapp", so a "subs" query always sends an
									// empty array.
									if (IABBilling.Verify(purchase, skutype))
									{
										valuejson = valuejson + IABBilling.PurchaseToJson(purchase, skutype);
									}
								}
								// drop the trailing comma left by PurchaseToJson
								if (!valuejson.isEmpty()) {
									valuejson = valuejson.substring(0, valuejson.length()-1);
								}
								// With two verified purchases the trimmed string is "{A},{B}",
								// which gives {"purchases":[{A},{B}]}; with none it gives
								// {"purchases":[]}.
								valuejson = "{\"purchases\":["+valuejson+"]}";

								jsonname = "VerifySubPurchases";
								if (skutype.equals("inapp")) {
									jsonname = "VerifyInAppPurchases";
								}
								call(jsonname, new Object[] {valuejson});
							}
						} else {
							// A non-OK code was already reported by the first event above, so only
							// a log line follows here.
							Log.d(IAB_LOGTAG, "buy :  sku list null");
						}


					}
				});
	}

	/**
	 * Stores the key, builds the client once with the singleton as purchase listener and pending
	 * purchases enabled, and then connects if the client is not ready. The connection result
	 * arrives as OnConnectSuccess or OnConnectFailed. A client that is already ready sends no
	 * event at all.
	 */
	public static void SetupIAB(String publickkey) {
		try {
			Log.d(IAB_LOGTAG, "Initializing billing service");
			IABBilling.sPublicKey = publickkey;
			if (null == sBillingClient) {
				sBillingClient = BillingClient.newBuilder(sActivity).setListener(IABBilling.GetInstance()).enablePendingPurchases().build();
			}
			if (!sBillingClient.isReady()) {
				Log.d(IAB_LOGTAG, "BillingClient: Start connection...");
				sBillingClient.startConnection(
						new BillingClientStateListener() {
							@Override
							public void onBillingSetupFinished(BillingResult billingResult) {

								try {
									int code = billingResult.getResponseCode();
									String msg = billingResult.getDebugMessage();
									Log.d(IAB_LOGTAG, "onBillingSetupFinished:" + code + "," + msg);
									String jsonname = "OnConnectFailed";
									if (code == BillingClient.BillingResponseCode.OK) {
										jsonname = "OnConnectSuccess";
									}
									String jsonvalue = "{\"respcode\":" + code + ",\"respmsg\":\"" + msg + "\"}";
									call(jsonname, new Object[] {jsonvalue});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							@Override
							public void onBillingServiceDisconnected() {
								Log.d(IAB_LOGTAG, "onBillingServiceDisconected");
								try {
									// Every disconnection is reported with respcode 0. Calling
									// SetupIAB again starts a new connection, because the client
									// then reports not ready.
									String jsonvalue = "{\"respcode\":0}";
									call("OnDisConnected",  new Object[] {jsonvalue});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

			} else {
				Log.d(IAB_LOGTAG, "BillingClient service auto already");
			}
		} catch (Exception e) {
			// An exception while building or connecting is only logged, and no event reaches
			// native code.
			Log.d(IAB_LOGTAG, "failed when init IAB service,WTF may TRUNG QUOC!!");
			e.printStackTrace();
		}
	}
	/**
	 * Lazily creates the singleton that SetupIAB installs as the purchase listener.
	 */
	public static IABBilling GetInstance()
	{
		if (null==sInstance)
		{
			 sInstance = new IABBilling();
		}
		return sInstance;
	}


	//ANDROID JNI CODE BEGIN
	// Called from native code: decodes the Base64 JSON params and runs the command on the GL thread.
	public static String InAppJNIEntry(final String command, final String base64Params)
	{
		// The activity and context are captured on the first call only, so AppActivity.sInst must
		// already be set when native code first calls in.
		if (sActivity == null) {
			sActivity = AppActivity.sInst;
			sContext = sActivity.getApplicationContext();
		}
		// The work is queued and the method returns "" at once; results reach native code only
		// through call events.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					String msg = new String(Base64.decode(base64Params, Base64.NO_WRAP));
					Log.d(IAB_LOGTAG, "jc2j msg:\"" + command + "\"->,\"" + msg + "\"");
					JSONObject params = new JSONObject(msg);
					// Command names must match exactly. A missing key such as "sku" throws a
					// JSONException, which the catch below only prints, so that command sends no
					// event.
					if (command.compareTo("SetupIAB") == 0) {
						SetupIAB(params.getString("key"));
					} else if (command.compareTo("CacheInAppSKUsDetail") == 0) {
						ArrayList<String> skuList = new ArrayList<String>();
						JSONArray skus = params.getJSONArray("skus");
						for (int i = 0; i < skus.length(); i++) {
							skuList.add(skus.getString(i));
						}
						CacheInAppSKUsDetail(skuList);
					} else if (command.compareTo("QueryInAppPurchase") == 0) {
						QueryInAppPurchase();
					} else if (command.compareTo("BuyInAppPurchase") == 0) {
						// The "payload" field is forwarded as objectID.
						BuyInAppPurchase(params.getString("sku"), params.getString("payload"));
					} else if (command.compareTo("ConsumeByToken") == 0) {
						ConsumeByToken(params.getString("token"));
					} else {
						Log.d(IAB_LOGTAG, "IAB:unknow C 2 java call " + command);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return "";
	}

	public static String base64Encode(String str)
	{
		// Uses the platform default charset and no line breaks, so the result fits inside a JSON
		// string value.
		return Base64.encodeToString(str.getBytes(),Base64.NO_WRAP);
	}

	public static void runOnGLThread(final Runnable r) {
		// Silently drops r while sActivity is null.
		if (sActivity != null) {
			sActivity.runOnGLThread(r);
		}
	}
	//ANDROID JNI CODE END


	public static void call(String jsfuction, Object[] params)
	{
		// params must hold at least one element, because the first element is logged; every caller
		// here passes a single JSON string.
		Log.d(IAB_LOGTAG,"jj2c: " + jsfuction + " obj: "+ params[0]);
		nativeIABEntry(jsfuction, params);
	}
	// 支付方法
	private static native void nativeIABEntry(String jsfuction, Object[] params);

	// 判断是否初始化成功
	public static boolean IsReady() {
		// Returns false when the client is missing or not connected, and in that case also sends
		// OnNotReady with respcode -1.
		boolean success = true;
		if (null == sBillingClient) {
			Log.d(IAB_LOGTAG, "buy : not yet init BillingClient is null");
			success = false;
		}
		else if (!sBillingClient.isReady()) {
			Log.d(IAB_LOGTAG, "buy : BillingClient service not yet already");
			success = false;
		}
		if (!success) {
			String jsonvalue = "{\"respcode\":-1}";
			call("OnNotReady", new Object[] {jsonvalue});
		}
		return success;
	}

	/**
	 * Checks whether the purchase's first SKU is an in-app (not "sub.") SKU.
	 */
	static boolean IsSKUInapp(Purchase p) {
		// Reads only the first SKU, so the purchase must carry at least one. For example,
		// "sub.gold" counts as a subscription and "gold" as in-app.
		ArrayList<String> skulist = p.getSkus();
		return !((String)skulist.get(0)).startsWith("sub.");
	}

	/**
	 * Launches the Play purchase screen from sActivity and reports only whether the launch
	 * started, as LauchInAppDetailSuccess, LauchInAppDetailFailed, LauchSubDetailSuccess or
	 * LauchSubDetailFailed. The purchase result itself arrives later in onPurchasesUpdated.
	 */
	public static void LauchGooglePurchaseFlow(final String sku, String skutype, SkuDetails skuDetail, String objectID) {
		BillingFlowParams param = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetail)
				.build();
		BillingResult errcode = sBillingClient.launchBillingFlow(sActivity, param);
		int code = errcode.getResponseCode();
		Log.d(IAB_LOGTAG, "launchPurchaseFlow : query sku " + code + "->\"" + errcode.getDebugMessage() + "\"");
		String jsonname = "LauchSubDetailFailed";
		if (skutype.equals("inapp")) {
			if (code == BillingClient.BillingResponseCode.OK) {
				jsonname = "LauchInAppDetailSuccess";
			} else {
				jsonname = "LauchInAppDetailFailed";
			}
		} else {
			if (code == BillingClient.BillingResponseCode.OK) {
				jsonname = "LauchSubDetailSuccess";
			} else {
				jsonname = "LauchSubDetailFailed";
			}
		}


		String jsonvalue = "{\"respcode\":"+code+",\"sku\":\""+ sku+"\",\"skutype\":\""+ skutype+"\"}";
		call(jsonname, new Object[] {jsonvalue});

	}
	/**
	 * Launch the in-app billing purchase flow.  产生付费流程
	 */
	public static void PurchaseFlow(final String sku, final String skutype, final String objectID) {

		// Picks the cache by type, the same way CacheSKUDetail fills it. A hit launches at once; a
		// miss first queries this single SKU.
		Map<String, SkuDetails> skusList = InAppSkuDetailsMap;
		if (!skutype.equals("inapp"))
		{
			skusList = SubSkuDetailsMap;
		}
		SkuDetails skuDetail = skusList.get(sku);
		if (null == skuDetail) {
			// query
			Log.d(IAB_LOGTAG, "launchPurchaseFlow : SKU detail is NOT in cache going query for '" + sku + "'," + skutype);
			List<String> skuList = new ArrayList<String>();
			skuList.add(sku);
			SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
			builder.setSkusList(skuList).setType(skutype);
			sBillingClient.querySkuDetailsAsync(builder.build(),
					new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
							int code = billingResult.getResponseCode();
							String msg = billingResult.getDebugMessage();
							Log.d(IAB_LOGTAG, "onSkuDetailsResponse : query sku " + code + "->\"" + billingResult.getDebugMessage() + "\"");
							// The query result is always reported as a Detail success or failure
							// event before any launch.
							String jsonname = "DetailSubDetailFailed";
							if (skutype.equals("inapp")) {
								if (code == BillingClient.BillingResponseCode.OK) {
									jsonname = "DetailInAppDetailSuccess";
								} else {
									jsonname = "DetailInAppDetailFailed";
								}
							} else {
								if (code == BillingClient.BillingResponseCode.OK) {
									jsonname = "DetailSubDetailSuccess";
								} else {
									jsonname = "DetailSubDetailFailed";
								}
							}


							String jsonvalue = "{\"respcode\":"+code+",\"respmsg\":\""+msg+"\",\"skutype\":\""+ skutype+"\"}";

							call(jsonname, new Object[] {jsonvalue});



							if (code == BillingClient.BillingResponseCode.OK) {
								Map<String, SkuDetails> skusList = InAppSkuDetailsMap;
								if (!skutype.equals("inapp")) {
									skusList = SubSkuDetailsMap;
								}
								// The match is added to the cache without clearing it and then
								// launched; the return skips the not-found event.
								for (SkuDetails skuDetail : skuDetailsList) {
									if (sku.equals(skuDetail.getSku())) {
										skusList.put(sku, skuDetail);
										LauchGooglePurchaseFlow(sku, skutype, skuDetail, objectID);
										return;
									}
								}
								Log.d(IAB_LOGTAG, "launchPurchaseFlow : query sku detail not found '" + sku + "'," + skutype);
								// Sends respcode 0 because the query itself succeeded. A non-OK
								// query sends only the Detail failure event.
								jsonvalue = "{\"respcode\":0,\"sku\":\"" + sku + "\",\"skutype\":\"" + skutype + "\"}";

								call("OnLauchSKUNotFound", new Object[] {jsonvalue});
							}
						}
					}
			);
		} else {
			LauchGooglePurchaseFlow(sku, skutype, skuDetail, objectID);
		}
	}

	/**
	 * Consumes only purchases that pass Verify; any other purchase is left as it is, with no
	 * event.
	 */
	public static synchronized void VerifyAndConsume(Purchase purchase, String type) {
		if (Verify(purchase, type)) {
			ConsumeByToken(purchase.getPurchaseToken());
		}
	}

	public static String PurchaseToJson(Purchase purchase, String skutype)
	{
		// The purchase JSON is Base64-encoded so its quotes cannot break the outer JSON. The
		// trailing comma lets QueryPurchase join entries and then trim the last one.
		return "{\"token\":\""+purchase.getPurchaseToken()+"\", \"orderid\":\""+purchase.getOrderId()+"\", \"value\":\""+base64Encode(purchase.getOriginalJson())+"\",\"itemType\":\""+skutype+"\", \"signature\":\""+purchase.getSignature()+"\"},";
	}


	/**
	 * Verify the signature and purchase state valid
	 * @return true in case of valid.
	 */
	public static synchronized boolean Verify(Purchase purchase, String type) {
		// Checks run in this order: purchase state PURCHASED, type null, empty or "inapp", first
		// SKU not starting with "sub.", and finally the signature. The first check that fails
		// returns false, so a pending purchase fails even when its signature is valid.
		boolean verified = false;
		int purchaseState = purchase.getPurchaseState();

		if (Purchase.PurchaseState.PURCHASED != purchaseState) {
			Log.d(IAB_LOGTAG, "VerifyAndConsume :  purchase state is NOT PURCHASED '" + purchaseState + "'");
			return verified;
		}
		if (null != type && !type.isEmpty() && "inapp".compareTo(type) != 0) {
			Log.d(IAB_LOGTAG, "VerifyAndConsume :  param purchase support Inapp SKU only");
			return verified;
		}

		// check iff purchase is onetime purchase.
		boolean inApp = IsSKUInapp(purchase);
		if (!inApp) {
			Log.d(IAB_LOGTAG, "VerifyAndConsume :  purchase support Inapp SKU only");
			return verified;
		}
		verified = Security.verifyPurchase(sPublicKey, purchase.getOriginalJson(), purchase.getSignature());
		return verified;
	}



	/**
	 * Handle a callback that purchases were updated from the Billing library
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// Every outcome is reported, and then the in-app purchases are queried again. Verified
		// purchases therefore reach native code through VerifyInAppPurchases, not from the list
		// passed in here.
		int code = result.getResponseCode();
		String msg = result.getDebugMessage();
		Log.d(IAB_LOGTAG, "onPurchasesUpdated : update '" + result.getDebugMessage() + "'->" + result.getResponseCode());
		String jsonvalue = "{\"respcode\":" + code + ",\"respmsg\":\"" + msg + "\"}";

		if (code == BillingClient.BillingResponseCode.OK) {

			call("OnPurchasesUpdated", new Object[] {jsonvalue});
		} else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {

			// Handle an error caused by a user cancelling the purchase flow.
			call("PurchasesUpdateFailed", new Object[] {jsonvalue});
		} else {
			// Handle any other error codes.
			call("PurchasesUpdateFailed", new Object[] {jsonvalue});
		}

		// Runs even after a cancel or an error, so owned in-app purchases are sent again each
		// time.
		QueryPurchase("inapp");
	}
}
