package app.epg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part: fetches one guide with the source, id, channel code and date given as system
 * properties, and prints it. Run: mvn -q test -Dtest=EpgExample -Depg.server=http://127.0.0.1:PORT
 * -Dsource=sxgd|encoded -Did=ID -DxmlId=CODE -Ddate=yyyyMMdd
 */
@RunWith(RobolectricTestRunner.class)
public class EpgExample {

    @Test
    public void fetch() {
        EpgSource source = "sxgd".equals(System.getProperty("source")) ? new SxgdEpgSource() : new EncodedUrlEpgSource();
        System.out.println(source.fetchEpg(RuntimeEnvironment.getApplication(),
                System.getProperty("id"), System.getProperty("xmlId"), System.getProperty("date")));
    }
}
