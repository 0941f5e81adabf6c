/*
 * Gets one day's programme guide for a channel, first from the file cache and otherwise from a
 * remote JSON endpoint whose URL template is stored Base64-encoded. The response is reshaped into
 * {id, content:[{title, playTime, startTime, endTime}]} and cached under the id and date, while
 * the request uses the code returned by channelCode. Any failure yields "".
 */
package app.epg;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncodedUrlEpgSource extends EpgSource {

    /**
     * The decoded template takes two %s arguments, in order the channel code and then the date.
     */
    public static final String urlFormat = EpgUtil.decodeBase64("aHR0cDovL3dlYmFwaS5taWd1dmlkZW8uY29tL2dhdGV3YXkvbGl2ZS92Mi90di1wcm9ncmFtcy1kYXRhLyVzLyVzCiA=");

    @Override
    public String fetchEpg(Context context, String id, String xmlId, String date) {
        try {

            String epg = EpgUtil.loadCache(context, id, date);
            // A cached entry is returned whatever its age, because loadCache ignores the stored
            // timestamp.
            if (!EpgUtil.isBlank(epg)) return epg;
            xmlId = channelCode(xmlId);
            epg = httpGet(String.format(urlFormat, xmlId, date), EpgUtil.randomUserAgent(), null);

            if (EpgUtil.isBlank(epg)) return "";
            // A response that never mentions the channel code counts as no data.
            if (!epg.contains(xmlId)) return "";

            JSONObject object = new JSONObject(epg);
            JSONArray array = object.optJSONObject("body").optJSONArray("program");
            // Only the first program entry's content list is read; a missing body or program
            // throws and ends in the catch below.
            array = array.optJSONObject(0).optJSONArray("content");
            int size = array.length();
            if (size <= 0) return "";
            JSONArray events = new JSONArray();

            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);

                String title = item.optString("contName");

                // Unnamed entries are skipped, so events can be shorter than size.
                if (EpgUtil.isBlank(title)) continue;

                String playTime = item.optString("startHours");
                // optLong gives 0 when a field is missing or not numeric.
                long startTime = item.optLong("startTime");
                long endTime = item.optLong("endTime");

                JSONObject event = new JSONObject();
                event.put("title", title);
                event.put("playTime", playTime);
                event.put("startTime", startTime);
                event.put("endTime", endTime);

                events.put(event);
            }

            // Only non-empty results are cached, so an empty day is fetched again on the next
            // call.
            if (events.length() == 0) return "";
            JSONObject result = new JSONObject();
            result.put("id", id);
            result.put("content", events);

            epg = result.toString();
            EpgUtil.saveCache(context, epg, id, date);
            return epg;

        } catch (Throwable ignored) {
            return "";
        }
    }

}
