/*
 * Checks a purchase signature: the Base64 public key is decoded as an X.509 RSA key, and the
 * Base64 signature is verified with SHA1withRSA over the UTF-8 bytes of the signed data.
 */
package com.common.android.iap.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.common.android.utils.TLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String TAG = "SSCIAPHelper-Security";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails before any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            TLog.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            TLog.w(TAG, "Signature verification failed.");
        } catch (Exception e) {
            TLog.e(TAG, "Purchase verification failed: ", e.toString());
        }
        return false;
    }
}
