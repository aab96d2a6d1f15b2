/*
 * Checks a purchase's signature against the app's RSA public key: verifyPurchase decodes both
 * Base64 inputs, builds the key from its X.509 bytes and verifies signedData with SHA1withRSA.
 */
package com.calrerel.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {

	/**
	 * Checks that signature is the Base64 SHA1withRSA signature of signedData under the Base64 X.509 RSA public key.
	 * @return false, never a throw, when any of the three is empty or invalid.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.d(IABBilling.IAB_LOGTAG, "verifyPurchase : missing data");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, so the signer must have signed these
			// same bytes; the test signs with getBytes too.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.d(IABBilling.IAB_LOGTAG, "verifyPurchase : " + e);
			return false;
		}
	}
}
