package app.epg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IoUtilTest {

    @Test
    public void readsPlainAndGzipResources() {
        assertEquals("plain guide\n", IoUtil.readResource("guide.txt", false));
        assertEquals("zipped guide\n", IoUtil.readResource("guide.txt.gz", true));
        assertEquals("", IoUtil.readResource("missing.txt", false));
    }
}
