/*
 * Static helpers shared by the EPG sources: time formatting and parsing fixed to GMT+8, a file
 * cache keyed by channel id and date, a user-agent pick and small string helpers. Cache files live
 * in the app cache dir as epg-<id>-<date>.json and hold "<time>@time<json>". saveCache writes
 * them, loadCache returns the JSON part whatever its age, and loadFreshCache also rejects entries
 * more than an hour away from currentServerTime, which is the clock plus an offset kept in shared
 * preferences.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class EpgUtil {

    /**
     * Codes 0 to 13 select a pattern; the default label sits on case 0, so an unknown code gives
     * "yyyy/MM/dd HH:mm:ss". For example, formatTime(1, 0) returns "08:00", since epoch zero is
     * 08:00 at GMT+8.
     */
    public static String formatTime(int pattern, long time) {
        String p;
        switch (pattern) {
            default:
            case 0: {
                p = "yyyy/MM/dd HH:mm:ss";
                break;
            }
            case 1: {
                p = "HH:mm";
                break;
            }
            case 2: {
                p = "yyyyMMdd";
                break;
            }
            case 3: {
                p = "yyyy-MM-dd";
                break;
            }
            case 4: {
                p = "yyyy/MM/dd";
                break;
            }
            case 5: {
                p = "HH:mm:ss";
                break;
            }
            case 6: {
                p = "HHmmss";
                break;
            }
            case 7: {
                p = "HH";
                break;
            }
            case 8: {
                p = "yyyyMMddHHmmss";
                break;
            }
            case 9: {
                p = "yyyy-MM-dd-HH";
                break;
            }
            case 10: {
                p = "yyyy-MM-dd HH:mm:ss";
                break;
            }
            case 11: {
                p = "yyyyMMddHHmm";
                break;
            }
            case 12: {
                p = "HHmm";
                break;
            }
            case 13: {
                p = "yyyyMMddHH";
                break;
            }
        }

        SimpleDateFormat format = new SimpleDateFormat(p, Locale.CHINA);
        // The zone is fixed so the text doesn't depend on the device's zone setting.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }

    /**
     * Returns epoch milliseconds, or -1 if the text doesn't match or is null;
     * parseTime("19700101080000", "yyyyMMddHHmmss") gives 0.
     */
    public static long parseTime(String time, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return format.parse(time).getTime();
        } catch (Throwable ignored) {

        }
        return -1;
    }

    public static void saveCache(Context context, String epg, String id, String date) {
        // The file name must match the one built in loadCache and loadFreshCache.
        File file = new File(getEpgDir(context),  String.format("epg-%s-%s.json", id, date));
        // cache format: <server time>@time<epg json>
        String cache = String.format("%s@time%s", currentServerTime(context), epg);
        FileOutputStream outputStream = null;
        if(isBlank(cache)) return;
        // Any earlier entry for the same id and date is deleted before the new one is written.
        if(file.exists()) file.delete();
        try {
            outputStream = new FileOutputStream(file);
            // Encoded with the platform default charset, which readFile uses again to decode.
            outputStream.write(cache.getBytes());
        } catch (Throwable ignored) {

        }
        IoUtil.closeQuietly(outputStream);
    }

    public static File getEpgDir(Context context) {
        // If a plain file takes up the "epg" path, it is deleted so that the directory can be
        // created.
        File file = new File(context.getCacheDir(),  "epg");
        if(!file.isDirectory()) {
            if(file.exists()) file.delete();
            file.mkdirs();
        }
        return file;
    }

    public static String randomUserAgent() {
        String[] agents = new String[]{
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:68.0) Gecko/20100101 Firefox/68.0",
                "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:67.0) Gecko/20100101 Firefox/67.0",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:67.0) Gecko/20100101 Firefox/67.0",
                "Mozilla/5.0 (Windows NT 6.1; Win64; x64; Trident/7.0; rv:11.0) like Gecko"
        };
        // Picks one of the five strings using a generator seeded with the current time.
        return agents[new Random(System.currentTimeMillis()).nextInt(agents.length)];
    }

    public static String loadCache(Context context, String id, String date) {

        File file = new File(getEpgDir(context), String.format("epg-%s-%s.json", id, date));

        if(file.isFile()) {
            String json = readFile(file);
            if(EpgUtil.isBlank(json)) return "";
            if(!json.contains("@time")) return "";
            String[] buffer = json.split("@time");
            // Exactly two parts are needed, so JSON that itself contains "@time" splits into more
            // parts and counts as a miss.
            if(buffer.length == 2) {
                return buffer[1];
            }
        }
        return "";
    }

    /**
     * Returns null rather than "" when reading fails; callers check the result with isBlank.
     */
    public static String readFile(File file) {
        String out = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            out = new String(data);
        } catch (Throwable ignored) {

        }
        IoUtil.closeQuietly(inputStream);
        return out;
    }

    public static boolean isBlank(String text) {
        // Text made only of whitespace also counts as blank.
        return text == null || text.trim().length() == 0;
    }

    public static String decodeBase64(String text) {
        return isBlank(text) ? "" : new String(Base64.decode ( text, Base64.NO_WRAP ));
    }

    /**
     * Each int becomes one char, so fromChars(72, 105) gives "Hi".
     */
    public static String fromChars(int ...ints) {
        StringBuilder builder = new StringBuilder();
        for(int i : ints) {
            builder.append((char) i);
        }
        return builder.toString();
    }

    public static long currentServerTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if(preferences != null) {
            // The offset is added only if one was stored, and it may be negative.
            if(preferences.contains("diff_server_time")) {
                now += preferences.getLong("diff_server_time", 0);
            }
        }
        return now;
    }

    public static String loadFreshCache(Context context, String id, String date) {

        File file = new File(getEpgDir(context), String.format("epg-%s-%s.json", id, date));

        if(file.isFile()) {
            String json = readFile(file);
            if(EpgUtil.isBlank(json)) return "";
            if(!json.contains("@time")) return "";
            String[] buffer = json.split("@time");
            if(buffer.length == 2) {
                // A prefix that isn't numeric throws NumberFormatException, which this method
                // doesn't catch.
                long time = Long.parseLong(buffer[0]);
                long now = currentServerTime(context);
                // entries older than one hour are stale
                if(Math.abs(now - time) > 60 * 60 * 1000) {
                    return "";
                }
                return buffer[1];
            }
        }
        return "";
    }

}
