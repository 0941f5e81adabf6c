package app.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpgUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshCacheExpiresWhenServerTimeMovesAnHour() throws Exception {
        EpgUtil.saveCache(context, "{\"id\":\"a\"}", "a", "20261216");
        assertEquals("{\"id\":\"a\"}", EpgUtil.loadFreshCache(context, "a", "20261216"));
        context.getSharedPreferences("spider_prefs", 0).edit()
                .putLong("diff_server_time", 61 * 60 * 1000).commit();
        assertEquals("", EpgUtil.loadFreshCache(context, "a", "20261216"));

        FileOutputStream out = new FileOutputStream(new File(EpgUtil.getEpgDir(context), "epg-b-20261216.json"));
        out.write("{\"id\":\"b\"}".getBytes());
        out.close();
        assertEquals("", EpgUtil.loadFreshCache(context, "b", "20261216"));
    }

    @Test
    public void timesAreGmtPlusEightAndFallBack() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("08:00", EpgUtil.formatTime(1, 0));
            assertEquals("1970/01/01 08:00:00", EpgUtil.formatTime(99, 0));
            assertEquals(0, EpgUtil.parseTime("19700101080000", "yyyyMMddHHmmss"));
            assertEquals(-1, EpgUtil.parseTime("not a time", "yyyyMMddHHmmss"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void decodesBase64AndChars() {
        assertEquals("guide", EpgUtil.decodeBase64("Z3VpZGU="));
        assertEquals("", EpgUtil.decodeBase64(" "));
        assertEquals("TVA", EpgUtil.fromChars(84, 86, 0x10041));
    }
}
