/*
 * Stand-in for Google Play's billing service, which lives in the Play Store app and is not rebuilt.
 * The real billing library binds to it as it would on a device. It answers from what it holds:
 * a catalogue of products, and the owned purchases that only a test's own call adds.
 * It answers unpaid: a purchase flow starts, but no payment ever completes.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends Binder implements zzd {

	public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
	private static final int OK = 0;
	private static final int ITEM_NOT_OWNED = 8;

	/** SKU to its type, inapp or subs. */
	private final Map<String, String> catalogue;
	/** Owned purchases: type, token, purchase JSON, signature, SKU. */
	private final List<String[]> owned = new ArrayList<>();

	public InAppBillingService(Map<String, String> catalogue) {
		this.catalogue = catalogue;
		attachInterface(this, DESCRIPTOR);
	}

	/** Adds an owned purchase of the given type. */
	public synchronized void own(String type, String purchaseJson, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseJson);
		owned.add(new String[] {type, purchase.getString("purchaseToken"), purchaseJson, signature, purchase.getString("productId")});
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/** isBillingSupported */
	@Override
	public int zzb(int apiVersion, String packageName, String type) {
		// Always OK whatever the type, unlike Google Play, which can report a type as unsupported.
		return OK;
	}

	/** SKU details of the catalogue's products of that type. */
	@Override
	public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extras) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			if (type.equals(catalogue.get(sku))) {
				// Details carry only productId and type, unlike Google Play, whose SKU details
				// also include price and title.
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	/** Owned purchases of that type. */
	@Override
	public synchronized Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] purchase : owned) {
			if (purchase[0].equals(type)) {
				skus.add(purchase[4]);
				data.add(purchase[2]);
				signatures.add(purchase[3]);
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** Buy intent: the flow starts, no payment completes. */
	@Override
	public Bundle zzg(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) {
		// Returns only the response code, unlike Google Play, which also puts a BUY_INTENT
		// PendingIntent in the bundle.
		return response(OK);
	}

	/** Consume: forgets the purchase with that token. */
	@Override
	public synchronized Bundle zze(int apiVersion, String packageName, String token, Bundle extras) {
		for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
			if (it.next()[1].equals(token)) {
				it.remove();
				return response(OK);
			}
		}
		return response(ITEM_NOT_OWNED);
	}

	// Not reached by the app's calls.
	@Override
	public int zza(int apiVersion, String packageName, String type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int zzc(int apiVersion, String packageName, String type, Bundle extras) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzd(int apiVersion, String packageName, String type, Bundle extras) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzf(int apiVersion, String packageName, String sku, String type, String payload) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzh(int apiVersion, String packageName, String sku, String type, Bundle extras) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzk(int apiVersion, String packageName, String type, Bundle extras) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle zzm(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
		throw new UnsupportedOperationException();
	}
}
