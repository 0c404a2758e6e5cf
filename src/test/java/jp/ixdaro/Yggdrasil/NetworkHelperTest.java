/*
 * Checks NetworkHelper against a local HTTP server whose replies are chosen by request path, with
 * the native callbacks replaced by Game, which records what the game would hear. Asynchronous
 * calls go through Volley and are delivered on the main looper, which heard pumps. Each test
 * starts without a request queue, because setUp stops and clears the static mQueue. The
 * synchronous calls are checked straight from their return values and the files they write.
 */
package jp.ixdaro.Yggdrasil;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkHelperTest.Game.class)
public class NetworkHelperTest {
    /** The game's side of the native callbacks. */
    @Implements(NetworkHelper.class)
    public static class Game {
        /**
         * Filled on the main looper as Volley delivers responses; heard takes the entries out in
         * arrival order.
         */
        static final List<Object> got = new ArrayList<>();
        @Implementation protected static void callbackSuccessConnection(String s) { got.add("ok:" + s); }
        @Implementation protected static void callbackFailedConnection(String s) { got.add("ng:" + s); }
        @Implementation protected static void callbackDownloadImage(boolean b) { got.add(b); }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Paths that have a reply get status 200 and that body; every other path gets 404 with the
     * body "no".
     */
    private final Map<String, byte[]> replies = new HashMap<>();
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String posted;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // The queue lives in a static field, so without stopping and clearing it, one test's queue
        // and threads would carry over into the next.
        RequestQueue q = ReflectionHelpers.getStaticField(NetworkHelper.class, "mQueue");
        if (q != null) q.stop();
        ReflectionHelpers.setStaticField(NetworkHelper.class, "mQueue", null);
        Game.got.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream(), gz = new ByteArrayOutputStream();
        // A real 2x2 PNG, served for /a.png, /a.jpg and /cut alike.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (GZIPOutputStream g = new GZIPOutputStream(gz)) { g.write("gz ok".getBytes(UTF_8)); }
        replies.put("/gz", gz.toByteArray());
        // Both paths serve the two UTF-8 bytes of é; only /utf8 declares a charset.
        for (String p : new String[] {"/utf8", "/latin"}) replies.put(p, "é".getBytes(UTF_8));
        for (String p : new String[] {"/a.png", "/a.jpg", "/cut"}) replies.put(p, png.toByteArray());
        // Port 0 asks for any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            posted = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = replies.getOrDefault(p, "no".getBytes(UTF_8));
            if (p.equals("/gz")) ex.getResponseHeaders().add("Content-Encoding", "gzip");
            if (p.equals("/utf8")) ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            // For /cut a length of 0 makes the JDK server send a chunked body of open length;
            // every other path sends its exact length.
            ex.sendResponseHeaders(replies.containsKey(p) ? 200 : 404, p.equals("/cut") ? 0 : out.length);
            ex.getResponseBody().write(out);
            // Throwing before close leaves the chunked body unfinished, so the client sees the
            // connection drop partway through the body.
            if (p.equals("/cut")) { ex.getResponseBody().flush(); throw new IOException("dropped"); }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() { server.stop(0); }

    /** Runs Volley's main-looper delivery until the game hears back. */
    private Object heard() throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, before the test gives up.
        for (int i = 0; i < 400 && Game.got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse("no callback", Game.got.isEmpty());
        // Removing the entry means each call to heard takes exactly one callback.
        return Game.got.remove(0);
    }

    private byte[] read(String path) throws IOException { return Files.readAllBytes(new File(path).toPath()); }

    @Test
    public void postJsonSendsBodyAndReplyIsGunzippedElseDecodedByCharset() throws Exception {
        NetworkHelper.postJson(base + "/utf8", "{\"a\":1}");
        assertEquals("ok:é", heard());
        // The server saw the JSON text as the body, byte for byte.
        assertEquals("{\"a\":1}", posted);
        NetworkHelper.postJson(base + "/gz", "{}");
        // The reply carries Content-Encoding gzip, so the game must get the unpacked text.
        assertEquals("ok:gz ok", heard());
        NetworkHelper.postJson(base + "/latin", "{}"); // no charset: ISO-8859-1
        // é is the bytes C3 A9 in UTF-8; read one byte per character, they give the two characters
        // U+00C3 and U+00A9.
        assertEquals("ok:\u00c3\u00a9", heard());
    }

    @Test
    public void errorGivesItsMessageElseUnknownError() throws Exception {
        NetworkHelper.postJson(base + "/missing", "{}");
        // A 404 reaches the game with "Unknown Error." rather than an empty message.
        assertEquals("ng:Unknown Error.", heard());
        server.stop(0);
        NetworkHelper.postJson(base + "/gz", "{}");
        // With the server stopped the connection fails; Volley wraps the ConnectException, and a
        // Throwable built from a cause takes the cause's toString as its message.
        assertTrue(((String) heard()).startsWith("ng:java.net.ConnectException"));
    }

    @Test
    public void downloadImageWritesByUrlFormatAndReports() throws Exception {
        String dir = tmp.getRoot() + "/img/";
        NetworkHelper.downloadImage(base + "/a.png", dir + "early.png");
        // setUp cleared the queue, so this download must fail rather than wait.
        assertEquals(false, heard()); // no queue before the first postJson
        NetworkHelper.postJson(base + "/gz", "{}");
        // Drains the postJson callback, so that the next heard hears the download.
        heard();
        NetworkHelper.downloadImage(base + "/a.png", dir + "a.png");
        assertEquals(true, heard());
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte) 0x89, read(dir + "a.png")[0]);
        NetworkHelper.downloadImage(base + "/a.jpg", dir + "a.jpg");
        assertEquals(true, heard());
        // The server sent PNG bytes, yet the file starts with 0xff, the JPEG start marker, so the
        // image is re-encoded according to the target's extension.
        assertEquals((byte) 0xff, read(dir + "a.jpg")[0]);
        NetworkHelper.downloadImage(base + "/none.png", dir + "none.png");
        assertEquals(false, heard());
        // A failed download reports false and writes nothing.
        assertFalse(new File(dir + "none.png").exists());
    }

    @Test
    public void contentsAreFetchedSavedAndHashed() throws Exception {
        byte[] got = NetworkHelper.getContentsFromURL(base + "/a.png");
        assertArrayEquals(replies.get("/a.png"), got);
        // A 404 gives null instead of the body bytes.
        assertNull(NetworkHelper.getContentsFromURL(base + "/none"));
        // The parent directories c and d don't exist yet and must be created.
        NetworkHelper.saveContentAs(got, tmp.getRoot() + "/c/d/x.bin");
        assertArrayEquals(got, read(tmp.getRoot() + "/c/d/x.bin"));
        // The known MD5 digest of "abc", as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetworkHelper.md5hash("abc".getBytes(UTF_8)));
    }

    @Test
    public void existingFilesAreKeptAndSlashPathSkipped() throws Exception {
        String f = tmp.getRoot() + "/s/a.png";
        NetworkHelper.downloadImageSync(base + "/a.png", f);
        // Neither this download nor the saveContentAs below may replace the file already at f; the
        // final check on f proves that.
        NetworkHelper.downloadImageSync(base + "/gz", f);
        NetworkHelper.saveContentAs(new byte[1], f);
        // A target ending in a slash names no file, so nothing is written and no directory d is
        // created.
        NetworkHelper.downloadImageSync(base + "/a.png", tmp.getRoot() + "/d/");
        // A 404 must leave no file.
        NetworkHelper.downloadImageSync(base + "/none", tmp.getRoot() + "/none");
        NetworkHelper.downloadImageSync(base + "/cut", tmp.getRoot() + "/cut"); // dropped partway
        assertArrayEquals(replies.get("/a.png"), read(f));
        assertFalse(new File(tmp.getRoot(), "d").exists() || new File(tmp.getRoot(), "none").exists()
                || new File(tmp.getRoot(), "cut").exists());
    }

    @Test
    public void networkStatusIsNoneMobileWifiOther() {
        ConnectivityManager cm = App.getInstance().getSystemService(ConnectivityManager.class);
        int[] type = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
        for (int i = 0; i < 4; i++) { // i is the expected code; the first is not connected
            // Arguments are detailed state, type, subtype, availability and state; only the type
            // and the connected state change from one case to the next.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type[i], 0, true,
                    i == 0 ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
            assertEquals(i, NetworkHelper.getNetworkStatus());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network at all counts as 0, like a disconnected one.
        assertEquals(0, NetworkHelper.getNetworkStatus());
    }
}
