/*
 * Gets one day's guide for a channel from a remote JSON API, first page of up to 100 entries,
 * unless the file cache already holds it. The programmes become the same {id, content} shape the
 * other sources produce and are cached by id and date. The first programme is stretched back to
 * midnight and the last one forward to 23:59:59. Strict getters make a missing field end the whole
 * call with "".
 */
package app.epg;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class SxgdEpgSource extends EpgSource {

    @Override
    public String fetchEpg(Context context, String id, String xmlId, String date) {
        try {
            String epg = EpgUtil.loadCache(context, id, date);

            if (!EpgUtil.isBlank(epg)) return epg;

            xmlId = channelCode(xmlId);
            // The date must be yyyyMMdd, because six-digit HHmmss times are appended to it below.
            epg = httpGet(String.format("https://xcx.wxtv.sxbctv.cn/sxgdWx-api/api/live/epgLive.json?&date=%s&channelId=%s&type=ALL&pageNo=1&pageSize=100", date, xmlId), null, null);
            JSONObject body = new JSONObject(epg).getJSONObject("response").getJSONObject("responseBody");
            JSONArray array = body.getJSONArray("nowProgram");
            int size = array.length();
            if (size <= 0) return "";
            JSONArray events = new JSONArray();

            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                String startHms = item.getString("startTime");
                String endHms = item.getString("endTime");
                String start, end;

                // the first entry starts at midnight, the last one ends at the end of the day
                if (i == 0) {
                    // With a single entry only this branch runs, so that entry keeps its own end
                    // rather than 235959.
                    start = date + "000000";
                    end = date + endHms;
                } else {
                    start = date + startHms;
                    if (i == size - 1) {
                        end = date + "235959";
                    } else {
                        end = date + endHms;
                    }
                }

                // A malformed time gives -1 from parseTime, and that value is stored as it is.
                long startTime = EpgUtil.parseTime(start, "yyyyMMddHHmmss");
                long endTime = EpgUtil.parseTime(end, "yyyyMMddHHmmss");
                // Characters 8 to 12 of the yyyyMMddHHmmss string are HHmm; a start ending in
                // "183000" becomes "1830" and then "18:30". The first entry always shows "00:00".
                String playTime = start.substring(8, 12);
                playTime = playTime.substring(0, 2) + ":" + playTime.substring(2);
                String title = item.getString("epgName");

                JSONObject event = new JSONObject();
                event.put("title", title);
                event.put("playTime", playTime);
                event.put("startTime", startTime);
                event.put("endTime", endTime);

                events.put(event);

            }

            if (events.length() == 0) return "";

            JSONObject result = new JSONObject();
            result.put("id", id);
            result.put("content", events);

            epg = result.toString();
            // Later calls for the same id and date are answered from this file through loadCache.
            EpgUtil.saveCache(context, epg, id, date);
            return epg;
        } catch (Throwable ignored) {
            // Network, JSON or parse failures all end here and give "" rather than throwing.
            return "";
        }
    }
}
