/*
 * Runs the game's version and update handling end to end under Robolectric, with update packages
 * served by a local HTTP server. Before each test the game is launched, and a com.sun HttpServer
 * is then bound to the host, port and path of the configured versionUrl. Whatever a test puts into
 * served under a name such as "2.zip" is returned for that path suffix, anything else gets 404,
 * and every hit is counted. Tests send requests in through fromGame and check the answers in
 * toGame, the preload folder, APPVersion and the GameTool log.
 */
package com.selleno.dh;

import static com.selleno.dh.GameRun.fromGame;
import static com.selleno.dh.GameRun.logs;
import static com.selleno.dh.GameRun.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageID;
import com.sh.msg.MessageManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's version requests, with update packages served where the settings say.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Bodies to serve, keyed by the part of the request path after versionUrl's path. The map is
     * concurrent because the server's own thread reads it while the test thread writes it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Counts every request the server gets, found or not, so a test can prove that a repeated load
     * did not go to the network.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void launchAndServe() throws IOException {
        GameRun.launch();
        URL versionUrl = new URL(APPConfig.ins.getString("versionUrl"));
        // Binding to versionUrl's own host and port means the app reaches this server with its
        // settings unchanged; backlog 0 leaves the system default. A versionUrl with no explicit
        // port gives getPort() -1, which InetSocketAddress rejects.
        server = HttpServer.create(new InetSocketAddress(versionUrl.getHost(), versionUrl.getPort()), 0);
        server.createContext(versionUrl.getPath(), exchange -> {
            requests.incrementAndGet();
            // Strips the context path: with a versionUrl path of /v/, a request for /v/2.zip looks
            // up "2.zip".
            byte[] body = served.get(exchange.getRequestURI().getPath().substring(versionUrl.getPath().length()));
            // A length of -1 means no body, which suits a 404 with nothing to write; for a 200 the
            // length must match the bytes written next.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange; without it the client would keep waiting on the response.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServing() {
        // Delay 0 frees the port at once, so the next test's launchAndServe can bind it again.
        server.stop(0);
    }

    /**
     * Builds an in-memory zip with one UTF-8 entry; the try closes the stream, which writes the
     * zip's central directory before the bytes are taken.
     */
    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Sends a version request and blocks until the ResVersionFinish and ResUpdateFail answers
     * together number one more than before. The count is taken first so that answers from earlier
     * in the same test do not end the wait.
     */
    private static void update(String version) throws InterruptedException {
        int answers = toGame(MessageID.ResVersionFinish).size() + toGame(MessageID.ResUpdateFail).size();
        fromGame(MessageID.ReqGetVersion, version);
        GameRun.await(() -> toGame(MessageID.ResVersionFinish).size() + toGame(MessageID.ResUpdateFail).size() > answers);
    }

    @Test
    public void servedVersionIsUnpackedIntoThePreloadPathOnce() throws Exception {
        served.put("2.zip", zip("game/main.js", "main();"));
        update("2");
        assertEquals(Collections.singletonList("2"), toGame(MessageID.ResVersionFinish));
        File unpacked = new File(APPConfig.ins.getAPP_preloadPath(), "game/main.js");
        assertEquals("main();", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));

        // No update() here: the answer is checked straight after the call. So a version already
        // unpacked must be answered at once and without a second download, which requests == 1
        // confirms.
        fromGame(MessageID.ReqGetVersion, "2");
        assertEquals(Arrays.asList("2", "2"), toGame(MessageID.ResVersionFinish));
        assertEquals(1, requests.get());
    }

    @Test
    public void versionThatCannotBeHadFailsTheUpdate() throws Exception {
        // An empty version is answered on ResVersionFinish with a fixed message, not on
        // ResUpdateFail, and without waiting.
        fromGame(MessageID.ReqGetVersion, "");
        assertEquals(Collections.singletonList("版本号空的"), toGame(MessageID.ResVersionFinish));

        update("9");
        // 9.zip was never put in served, so the server answers 404, and the failure text carries
        // that code.
        assertTrue(toGame(MessageID.ResUpdateFail).get(0).contains("404"));
        assertFalse(MessageManager.ins.updateState);

        // Bytes served with 200 that are not a zip must also fail. They leave the resource version
        // empty and add no ResVersionFinish beyond the one from the empty request.
        served.put("3.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        update("3");
        assertEquals(2, toGame(MessageID.ResUpdateFail).size());
        assertEquals("", APPVersion.ins.getResVersion());
        assertEquals(1, toGame(MessageID.ResVersionFinish).size());
    }

    @Test
    public void updateForANewerAppAsksForTheNewClientUntilCleared() throws Exception {
        // Repacks the app's bundled config.json with baseVersion one higher, so the package asks
        // for a newer app; a base of 5 sends 6 and the game is told "6_5".
        JSONObject config = new JSONObject(new String(SDKUtil.appActivity.getAssets().open("config.json").readAllBytes(),
                StandardCharsets.UTF_8));
        int base = config.getInt("baseVersion");
        served.put("4.zip", zip("config.json", config.put("baseVersion", base + 1).toString()));
        update("4");

        // Loading version 4 again, with its config now unpacked, must show a toast and report the
        // needed and the current base version.
        fromGame(MessageID.ReqGetVersion, "4");
        assertEquals("请下载最新游戏客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList((base + 1) + "_" + base), toGame(MessageID.ResNeedLoadNewAPP));

        // Req_reUpdate must answer ResReLoadGame and delete the whole preload folder. After that,
        // an empty version request adds no ResNeedLoadNewAPP answer, and the resource version
        // reads empty.
        fromGame(MessageID.Req_reUpdate, "");
        assertEquals(Collections.singletonList(""), toGame(MessageID.ResReLoadGame));
        assertFalse(new File(APPConfig.ins.getAPP_preloadPath()).exists());
        fromGame(MessageID.ReqGetVersion, "");
        assertEquals(1, toGame(MessageID.ResNeedLoadNewAPP).size());
        assertEquals("", APPVersion.ins.getResVersion());
    }

    @Test
    public void inGameVersionIsLoadedOnlyWhenItChanges() {
        // Asking for the in-game version already held gives no answer; a different one, "7", is
        // answered and stored.
        fromGame(MessageID.Req_Load_inGame, APPVersion.ins.getIngameVersion());
        assertTrue(toGame(MessageID.ResLoad_inGame).isEmpty());

        fromGame(MessageID.Req_Load_inGame, "7");
        assertEquals(Collections.singletonList("7"), toGame(MessageID.ResLoad_inGame));
        assertEquals("7", APPVersion.ins.getIngameVersion());
    }

    @Test
    public void resourceUrlReportsAreKeptAndPrinted() {
        // A report without a url writes nothing to the GameTool log. A report with a url is
        // printed, once asked for, as roleName,level,url joined by commas.
        fromGame(MessageID.ReqResourceUrlLog, "{\"roleName\":\"hero\",\"level\":\"7\"}");
        assertTrue(logs("GameTool").isEmpty());

        fromGame(MessageID.ReqResourceUrlLog, "{\"roleName\":\"hero\",\"level\":\"7\",\"url\":\"http://cdn/a.png\"}");
        fromGame(MessageID.ReqPrintResourceUrlLog, "");
        assertTrue(logs("GameTool").containsAll(Arrays.asList(
                "preloadPath: " + APPConfig.ins.getAPP_preloadPath(), "resourceUrl: hero,7,http://cdn/a.png")));
    }
}
