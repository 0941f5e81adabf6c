package app.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EpgSourceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private volatile String answer = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("epg.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("epg.server");
        server.stop(0);
    }

    @Test
    public void encodedSourceBuildsGuideDropsUnnamedAndCaches() throws Exception {
        answer = "{\"body\":{\"channelId\":\"CH1\",\"program\":[{\"content\":["
                + "{\"contName\":\"早间新闻\",\"startHours\":\"06:00\",\"startTime\":100,\"endTime\":200},"
                + "{\"contName\":\"\",\"startHours\":\"07:00\",\"startTime\":200,\"endTime\":300},"
                + "{\"contName\":\"Film\",\"startHours\":\"08:00\",\"startTime\":300,\"endTime\":400}]}]}}";
        EncodedUrlEpgSource source = new EncodedUrlEpgSource();
        String epg = source.fetchEpg(context, "one", " CH1 ", "20261216");
        assertEquals("{\"id\":\"one\",\"content\":["
                + "{\"title\":\"早间新闻\",\"playTime\":\"06:00\",\"startTime\":100,\"endTime\":200},"
                + "{\"title\":\"Film\",\"playTime\":\"08:00\",\"startTime\":300,\"endTime\":400}]}", epg);
        assertEquals(epg, source.fetchEpg(context, "one", "CH1", "20261216"));
        assertEquals(1, requests.get());

        assertEquals("", source.fetchEpg(context, "two", "CH2", "20261216"));
    }

    @Test
    public void sxgdSourceStretchesFirstAndLastEntryToTheDay() throws Exception {
        answer = "{\"response\":{\"responseBody\":{\"nowProgram\":["
                + "{\"startTime\":\"060000\",\"endTime\":\"083000\",\"epgName\":\"A\"},"
                + "{\"startTime\":\"083000\",\"endTime\":\"120000\",\"epgName\":\"B\"},"
                + "{\"startTime\":\"120000\",\"endTime\":\"200000\",\"epgName\":\"C\"}]}}}";
        JSONArray content = new JSONObject(new SxgdEpgSource().fetchEpg(context, "sx", "CH1", "20261216"))
                .getJSONArray("content");
        assertEquals(3, content.length());
        long day = EpgUtil.parseTime("20261216", "yyyyMMdd");
        long hour = 60 * 60 * 1000;
        assertEquals(day, content.getJSONObject(0).getLong("startTime"));
        assertEquals("00:00", content.getJSONObject(0).getString("playTime"));
        assertEquals(day + 8 * hour + hour / 2, content.getJSONObject(1).getLong("startTime"));
        assertEquals(day + 12 * hour, content.getJSONObject(1).getLong("endTime"));
        assertEquals("08:30", content.getJSONObject(1).getString("playTime"));
        assertEquals("B", content.getJSONObject(1).getString("title"));
        assertEquals(day + 24 * hour - 1000, content.getJSONObject(2).getLong("endTime"));

        answer = "{\"error\":\"none\"}";
        assertEquals("", new SxgdEpgSource().fetchEpg(context, "other", "CH1", "20261216"));
    }
}
