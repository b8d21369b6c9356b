package com.common.android.iap.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.common.android.utils.TLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 购买签名验证: Google Play 用应用的私钥对购买 JSON 做 SHA1withRSA 签名, 这里用 Play Console 给出的
 * base64 (X.509) 公钥验证.
 */
public class Security {
    private static final String TAG = "SSCIAPHelper-Security";

    /**
     * @param base64PublicKey Play Console 的 base64 公钥 (meta-data GpIapKey)
     * @param signedData      Purchase.getOriginalJson()
     * @param signature       Purchase.getSignature() (base64)
     * @return 签名与公钥相符时为 true; 任何参数为空或无效时为 false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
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
