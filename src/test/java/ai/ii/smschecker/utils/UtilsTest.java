/*
 * Checks the helpers in the utils package against the Robolectric application. Covered are
 * LogUtil's monthly log files and the debug setting that gates two of them, CryptoUtils' AES round
 * trip, the SM2 output of SimpleSM2Util and PortalLoginUtils, the requests HttpUtils sends as
 * MockWebServer records them, and CommonUtils.isURL. Log tests read the files back through log(),
 * which gives an empty string for a file never written. Debug logging is switched on by writing
 * SettingUtils' preference directly.
 */
package ai.ii.smschecker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ai.ii.smschecker.AppTest;

import android.content.Context;
import android.os.Environment;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class UtilsTest extends AppTest {

    private static String log(String prefix) throws Exception {
        // A file name is the prefix followed by a yyyyMM month stamp, so each prefix gets one file
        // per month.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        // Every log goes into the iisms folder of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "iisms/" + prefix + month + ".txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void logsGoToMonthlyFilesAndDebugLogsFollowTheSetting() throws Exception {
        // The external storage directory is created first, so the writes have somewhere to go.
        Environment.getExternalStorageDirectory().mkdirs();
        LogUtil.applog("T", "app line");
        LogUtil.bizlog("T", "biz line");
        LogUtil.baohuolog("T", "keep-alive line");
        LogUtil.checklog("T", "check off");
        LogUtil.writerlog("T", "writer off");
        LogUtil.writerlog(LogUtil.RECORD_TAG, "record line");
        // An app line is the bracketed tag, the message and a trailing newline.
        assertTrue(log("applog").contains("[T] app line\n"));
        assertTrue(log("bizlog").contains("[T] biz line"));
        assertTrue(log("baohuo").contains("[T] keep-alive line"));
        // While the debug setting is off, checklog writes nothing, so the file is absent and log()
        // gives "".
        assertEquals("", log("connectionCheck"));
        assertFalse(log("mesdebug").contains("writer off"));
        // Lines tagged RECORD_TAG reach mesdebug even with debug off, while other writerlog tags
        // are dropped.
        assertTrue(log("mesdebug").contains("[record] record line"));

        app.getSharedPreferences(SettingUtils.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingUtils.KEY_ENABLE_DEBUG_LOG, true).commit();
        // With the setting on, both gated logs now write.
        LogUtil.checklog("T", "check on");
        LogUtil.writerlog("T", "writer on");
        assertTrue(log("connectionCheck").contains("[T] check on"));
        assertTrue(log("mesdebug").contains("[T] writer on"));
    }

    @Test
    public void aesRoundTripsZeroPaddedText() {
        String encrypted = CryptoUtils.encryptV1("短信 sms 123");
        assertNotEquals("短信 sms 123", encrypted);
        assertEquals("短信 sms 123", CryptoUtils.decryptV1(encrypted));
        // Input that does not decode gives null rather than throwing.
        assertEquals(null, CryptoUtils.decryptV1("not base64 of a block"));
    }

    @Test
    public void sm2EncryptsC1C3C2ThatThePrivateKeyOpens() throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        BigInteger d = new BigInteger("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8", 16);
        // The public key is d·G encoded uncompressed, so its hex starts with the 04 byte.
        String publicHex = Hex.toHexString(curve.getG().multiply(d).normalize().getEncoded(false));
        String cipherHex = SimpleSM2Util.encrypt(publicHex, "p@ss");
        assertTrue(cipherHex.startsWith("04"));
        // C1C3C2 layout: a 65-byte point C1, a 32-byte digest C3, then C2 as long as the 4-byte
        // plaintext; in hex that is (65+32+4)*2 = 202 characters.
        assertEquals((65 + 32 + 4) * 2, cipherHex.length());

        // Decrypting with BouncyCastle's own engine in the same mode and the matching private key
        // proves the byte layout matches.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(d,
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())));
        byte[] cipher = Hex.decode(cipherHex);
        assertEquals("p@ss", new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8));

        String portal = PortalLoginUtils.portalPasswordEncrypt("secret");
        // "secret" is 6 bytes, so the result is (65+32+6)*2 = 206 hex characters.
        assertEquals((65 + 32 + 6) * 2, portal.length());
        // Each call uses a fresh random point C1, so two encryptions of the same password differ.
        assertNotEquals(portal, PortalLoginUtils.portalPasswordEncrypt("secret"));
    }

    @Test
    public void httpCallsSendWhatTheyAreGiven() throws Exception {
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 3; i++) {
            // Three responses are queued in order, one for each call below.
            server.enqueue(new MockResponse().setBody("ok" + i));
        }
        server.start();
        try {
            String hostPort = server.getHostName() + ":" + server.getPort();
            // post is given host and port without a scheme and still reaches the server.
            try (Response post = HttpUtils.post(hostPort + "/post", "{\"a\":1}")) {
                assertEquals("ok0", post.body().string());
            }
            RecordedRequest request = server.takeRequest();
            assertEquals("POST /post HTTP/1.1", request.getRequestLine());
            assertEquals("{\"a\":1}", request.getBody().readUtf8());
            // The body is sent as JSON with UTF-8 as its charset.
            assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));

            try (Response get = HttpUtils.get("http://" + hostPort + "/get?q=1")) {
                assertEquals("ok1", get.body().string());
            }
            assertEquals("GET /get?q=1 HTTP/1.1", server.takeRequest().getRequestLine());

            // The response is closed unread, which releases its connection.
            HttpUtils.postWithHeaders("http://" + hostPort + "/cmd", "{}", Headers.of("AppKey", "k")).close();
            request = server.takeRequest();
            assertEquals("k", request.getHeader("AppKey"));
            assertEquals("{}", request.getBody().readUtf8());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void urlCheckTakesHttpHostsAndAddressesOnly() {
        // isURL accepts http and https with a host name or IPv4 address, an optional port and an
        // optional path.
        assertTrue(CommonUtils.isURL("http://portal.example"));
        assertTrue(CommonUtils.isURL("http://127.0.0.1:8080"));
        assertTrue(CommonUtils.isURL("https://portal.example/sso/"));
        // Missing scheme, another scheme, an empty host and a space in the host are all refused.
        assertFalse(CommonUtils.isURL("abc"));
        assertFalse(CommonUtils.isURL("ftp://portal.example"));
        assertFalse(CommonUtils.isURL("http://"));
        assertFalse(CommonUtils.isURL("http://bad host"));
    }
}
