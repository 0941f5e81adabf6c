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
            // The date must be yyyyMMdd because HHmmss times are appended to it and parsed as
            // yyyyMMddHHmmss. Only one page of up to 100 entries is requested.
            epg = String.format("https://xcx.wxtv.sxbctv.cn/sxgdWx-api/api/live/epgLive.json?&date=%s&channelId=%s&type=ALL&pageNo=1&pageSize=100", date, xmlId);
            epg = httpGet(epg, null, null);
            JSONObject result = new JSONObject(epg);
            // getJSONObject throws on a missing key, and the catch turns that into "".
            result = result.getJSONObject("response").getJSONObject("responseBody");
            JSONArray array = result.getJSONArray("nowProgram");
            int size = array.length();
            if (size <= 0) return "";
            JSONArray events = new JSONArray();

            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                // name and time first hold the raw start and end. They are later reused for the
                // title and the display time.
                String name = item.getString("startTime");
                String time = item.getString("endTime");
                String start, end;

                // the first entry starts at midnight, the last one ends at the end of the day
                if (i == 0) {
                    start = date + "000000";
                    end = date + time;
                } else {
                    start = date + name;
                    // Reached only when i > 0, so a lone entry keeps its own end time rather than
                    // 235959.
                    if (i == size - 1) {
                        end = date + "235959";
                    } else {
                        end = date + time;
                    }
                }

                // A malformed time yields -1, which is stored as is.
                long startTime = EpgUtil.parseTime(start, "yyyyMMddHHmmss");
                long endTime = EpgUtil.parseTime(end, "yyyyMMddHHmmss");
                // For date + "083000", characters 8 to 12 are "0830", which is shown as "08:30".
                time = start.substring(8, 12);
                time = time.substring(0, 2) + ":" + time.substring(2);
                name = item.getString("epgName");

                JSONObject event = new JSONObject();
                event.put("title", name);
                event.put("playTime", time);
                event.put("startTime", startTime);
                event.put("endTime", endTime);

                events.put(event);

            }

            if (events.length() == 0) return "";

            result = new JSONObject();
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
