/*
 * Checks a person's name and ID number against a remote identity service on a background thread
 * and reports the outcome through a callback. verify starts a new thread that either builds a
 * canned JSON reply with buildTestResponse (sandbox mode plus a recognised test account) or calls
 * requestVerify, which reads the HTTP body through readStream. Either reply is parsed by Gson into
 * VerifyResult. Only a respCode of "0000" reaches onSuccess; any other code, an unparsable body, a
 * non-200 status or an IOException reaches onFailure. Callbacks run on the worker thread, not the
 * caller's.
 */
package app.realname;

import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RealNameVerifier {

    /**
     * Builds the URL from the configured host plus a fixed path and URL-encodes both values as
     * UTF-8, so non-ASCII names survive the query string. The app code travels in the
     * Authorization header. Only HTTP 200 yields a body; every other status returns "", which
     * verify treats the same as a network error.
     */
    private static String requestVerify(String appcode, String name, String IDNumber) throws IOException {
        String host = RealNameConfig.getHost();
        String path = "/idenAuthentication";
        String senName = URLEncoder.encode(name, "UTF-8");
        String urlSend = host + path + "?idNo=" + URLEncoder.encode(IDNumber, "UTF-8") + "&name=" + senName;
        URL url = new URL(urlSend);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        urlCon.setRequestProperty("Authorization", "APPCODE " + appcode);
        urlCon.setRequestProperty("Accept-Charset", "UTF-8");
        urlCon.setDoOutput(true);
        urlCon.setDoInput(true);
        try {
            int httpCode = urlCon.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                return readStream(urlCon.getInputStream());
            }
            return "";
        } finally {
            // Runs on every path, including when getResponseCode or reading the stream throws, so
            // the connection is released before the exception reaches verify.
            urlCon.disconnect();
        }
    }

    /**
     * Returns at once, and the callback fires later on the new thread, so UI work inside it must
     * switch threads. A null callback is allowed: the request still runs, but nothing is reported.
     */
    public static void verify(String appCode, String name, String idNumber, VerifyCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;

                // Both conditions must hold for the canned reply; a test account outside sandbox
                // mode still goes to the real service.
                if (RealNameConfig.isSandbox() && TestAccountChecker.check(name, idNumber)) {
                    TLog.i("RealName", "Tester Info------->>:");
                    result = buildTestResponse(name, idNumber);

                } else {
                    try {
                        result = requestVerify(appCode, name, idNumber);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // TextUtils.isEmpty treats null and "" alike, so an IOException and a
                        // non-200 response both end in the final failure branch below.
                        result = null;
                    }
                }

                TLog.i("RealName", "result = ", result);
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    VerifyResult ifo = null;
                    try {
                        ifo = g.fromJson(result, VerifyResult.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (ifo == null) { // 无法解析的响应按失败处理
                        ifo = new VerifyResult();
                    }
                    // An exact string match is needed, so a fresh VerifyResult, whose respCode is
                    // "", always counts as a failure.
                    if ("0000".equals(ifo.respCode)) {
                        if (callback != null) {
                            callback.onSuccess(ifo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(ifo);
                        }
                    }
                } else if (callback != null) { // 网络错误或非200响应
                    callback.onFailure(new VerifyResult());
                }
            }
        }).start();
    }

    /**
     * Ignores idNumber and returns a fixed record serialised with the same Gson model, so verify
     * parses it exactly like a real reply. Only age varies: "20" when name equals the fixed
     * personName, "10" otherwise.
     */
    private static String buildTestResponse(String name, String idNumber) {
        VerifyResult ifo = new VerifyResult();
        ifo.personName = "张三";
        ifo.idNumber = "510623199905064019";
        ifo.respMessage = "身份证信息匹配";
        ifo.respCode = "0000";

        ifo.province = "安徽省";
        ifo.city = "淮南市";
        ifo.county = "凤台县";
        ifo.birthday = "19990506";
        ifo.sex = "M";
        ifo.age = "张三".equals(name) ? "20" : "10";
        Gson g = new Gson();
        return g.toJson(ifo);
    }

    /**
     * Concatenates lines with no separator, so line breaks in the body are dropped. Closing the
     * reader in finally also closes the connection's input stream.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuffer out = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                byte[] buffer = line.getBytes();
                line = new String(buffer, "utf-8");
                out.append(line);
            }
        } finally {
            br.close();
        }
        return out.toString();
    }

    /**
     * Each field defaults to "", so a failure result built here has empty strings, and keys
     * missing from the JSON keep "" after parsing.
     */
    public static class VerifyResult {
        @SerializedName("name")
        public String personName = "";
        @SerializedName("idNo")
        public String idNumber = "";
        @SerializedName("respMessage")
        public String respMessage = "";
        @SerializedName("respCode")
        public String respCode = "";

        @SerializedName("province")
        public String province = "";
        @SerializedName("city")
        public String city = "";
        @SerializedName("county")
        public String county = "";
        @SerializedName("birthday")
        public String birthday = "";
        @SerializedName("sex")
        public String sex = "";
        @SerializedName("age")
        public String age = "";
    }

    /**
     * When a callback is given, verify calls exactly one of these methods, once.
     */
    public interface VerifyCallback {
        void onSuccess(VerifyResult result);

        void onFailure(VerifyResult result);
    }
}
