package app.epg;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class EpgSource {

    /**
     * Returns the guide of one channel for one day as JSON text, or "" when there is none.
     */
    public abstract String fetchEpg(Context context, String id, String xmlId, String date);

    /**
     * The code the web service knows the channel by: the xmlId itself, trimmed ("" for null).
     */
    protected String channelCode(String xmlId) {
        return xmlId == null ? "" : xmlId.trim();
    }

    /**
     * A plain GET that returns the body as UTF-8 text, or "" on any failure or a status that is
     * not 2xx. When the system property "epg.server" is set (for example http://127.0.0.1:8080),
     * it replaces the URL's scheme and host; the path and query stay.
     */
    protected String httpGet(String url, String userAgent, Map<String, String> headers) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL target = new URL(url);
            String server = System.getProperty("epg.server");
            if (!EpgUtil.isBlank(server)) target = new URL(server.trim() + target.getFile());
            connection = (HttpURLConnection) target.openConnection();
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) return "";
            stream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toString("UTF-8");
        } catch (Throwable ignored) {
            return "";
        } finally {
            IoUtil.closeQuietly(stream);
            IoUtil.closeQuietly(outputStream);
            if (connection != null) connection.disconnect();
        }
    }
}
