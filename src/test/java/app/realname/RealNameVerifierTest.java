package app.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerifierTest {

    /**
     * Installs a fresh, empty meta-data bundle on the app's own package info and returns it. Later
     * puts on the returned bundle change what the verifier reads, without reinstalling anything.
     */
    private static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return metaData;
    }

    /** Completes with "ok:<respCode>" or "failed:<respCode>". */
    private static String verify(String name, String idNumber) throws Exception {
        // Waits up to 10 seconds for whichever callback fires. A verifier that calls neither
        // callback fails the test with a TimeoutException instead of hanging it.
        CompletableFuture<String> result = new CompletableFuture<>();
        RealNameVerifier.verify("code-1", name, idNumber, new RealNameVerifier.VerifyCallback() {
            @Override
            public void onSuccess(RealNameVerifier.VerifyResult r) {
                // The success string also carries the age, as in "ok:0000:20".
                result.complete("ok:" + r.respCode + ":" + r.age);
            }

            @Override
            public void onFailure(RealNameVerifier.VerifyResult r) {
                result.complete("failed:" + r.respCode);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void sandboxAcceptsTestAccountsAndAsksTheServiceForOthers() throws Exception {
        // Port 0 lets the system pick a free port. The host meta-data is built from
        // getAddress().getPort() after the server starts.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the Authorization header and the raw query of every request that reaches the
        // service. It stays empty while the sandbox answers on its own.
        StringBuilder seen = new StringBuilder();
        server.createContext("/idenAuthentication", exchange -> {
            seen.append(exchange.getRequestHeaders().getFirst("Authorization")).append(' ')
                    .append(exchange.getRequestURI().getRawQuery());
            // The HTTP status is always 200 but respCode is 0008. A refusal inside a successful
            // response must still reach onFailure.
            byte[] body = "{\"respCode\":\"0008\",\"respMessage\":\"mismatch\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/down/idenAuthentication", exchange -> {
            // A length of -1 sends the status with no body at all.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.createContext("/html/idenAuthentication", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Bundle metaData = metaData();
            metaData.putBoolean("RealNameVerifySandbox", true);
            metaData.putString("RealNameVerifyHost", "http://127.0.0.1:" + server.getAddress().getPort());

            assertEquals("ok:0000:20", verify("张三", "510623199905064019"));
            assertEquals("ok:0000:10", verify("李四", "510623201205064011"));
            // Sandbox test accounts are answered locally and never reach the server.
            assertTrue(seen.length() == 0);

            // not a test account: the real service answers, and its refusal reaches onFailure
            assertEquals("failed:0008", verify("张三", "110101199003070000"));
            // The header is "APPCODE " followed by the code passed to verify. The name is
            // percent-encoded UTF-8 in the query string.
            assertEquals("APPCODE code-1 idNo=110101199003070000&name=%E5%BC%A0%E4%B8%89", seen.toString());

            // outside the sandbox even a test account goes to the service
            metaData.putBoolean("RealNameVerifySandbox", false);
            assertEquals("failed:0008", verify("张三", "510623199905064019"));

            // an HTTP error, a body that is not JSON, or no server at all still reaches onFailure
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Nothing is expected to listen on port 1, so the third host fails at connect time.
            for (String host : new String[]{base + "/down", base + "/html", "http://127.0.0.1:1"}) {
                metaData.putString("RealNameVerifyHost", host);
                // The host is the assertion message, so a failure names the case that broke.
                assertEquals(host, "failed:", verify("张三", "110101199003070000"));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
