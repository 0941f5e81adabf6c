/*
 * Stream helpers: reading a classpath resource into a string, with optional gunzipping, and
 * closing streams while ignoring errors.
 */
package app.epg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class IoUtil {

    public static String readResource(String path, boolean gzip) {
        InputStream stream = null;
        String result = "";
        ByteArrayOutputStream outputStream = null;
        try {
            // The leading slash resolves the path from the classpath root; a missing resource
            // makes the read fail, and "" is returned.
            stream = IoUtil.class.getResourceAsStream("/" + path);
            // Decompression is wrapped before buffering, so the buffer holds decompressed bytes.
            if (gzip) stream = new GZIPInputStream(stream);
            stream = new BufferedInputStream(stream);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }

            // Bytes are decoded with the platform default charset.
            result = outputStream.toString();
        } catch (Throwable ignored) {

        }

        closeQuietly(stream);
        closeQuietly(outputStream);

        return result;
    }

    /**
     * Accepts null, and ignores any error thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {

            }
        }
    }

}
