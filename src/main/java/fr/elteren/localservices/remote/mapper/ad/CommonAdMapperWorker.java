/*
 * Turns an ad record into an Ad in two steps. readFields() reads raw strings through the inherited
 * getters, parses duration and reuse count into Longs and turns the ttl into an absolute end time.
 * mappedObject() then builds a new Ad from that map. The two steps share only the map's keys and
 * value types, so a key renamed on one side alone arrives as null.
 */
package fr.elteren.localservices.remote.mapper.ad;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;

import fr.elteren.localservices.models.ad.Ad;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonAdMapperWorker extends BaseMapperWorker {
   
    @Override
    public final Map<String, Object> readFields() {
        
        // Defaults to the record identifier; replaced below when both type and page_url are
        // present.
        String pk = this.getIdentifier();
        final String type = this.getOptStringField("type");
        final String pageURLString = this.getOptStringField("page_url");
        final String openURLString = this.getOptStringField("open_url");
        String displayDurationAsString = this.getOptStringField("display_duration");
        Long displayDurationAsLong = null;
        String reuseCountAsString = this.getOptStringField("reuse_count");
        Long reuseCountAsLong = null;
        String ttlAsString = this.getOptStringField("ttl");
        Long ttlAsLong = null;
        
        // Read once so the generated pk and the ttl end time share the same instant.
        long nowInMillis = System.currentTimeMillis();
        if (type != null && pageURLString != null) {
            // Example: now 1000, type "banner", page "p" gives pk "1000bannerp"; since the clock
            // is part of it, reading the same ad at another millisecond yields a different pk.
            pk = Long.valueOf(nowInMillis).toString() + type + pageURLString;
        }
        if (displayDurationAsString != null) {
            try {
                // An unparsable value is logged and the field stays null; reuse count and ttl
                // follow the same rule.
                displayDurationAsLong = Long.valueOf(displayDurationAsString);
            } catch (NumberFormatException e) {
                Log.e(
                        CommonAdMapperWorker.class.getName(),
                        "cannot parse display duration as long : e=" + e.getLocalizedMessage());
            }
        }
        if (reuseCountAsString != null) {
            try {
                reuseCountAsLong = Long.valueOf(reuseCountAsString);
            } catch (NumberFormatException e) {
                Log.e(
                        CommonAdMapperWorker.class.getName(),
                        "cannot parse reuse count as long : e=" + e.getLocalizedMessage());
            }
        }
        if (ttlAsString != null) {
            try {
                // Parsed as a double and truncated to whole seconds before scaling: "1.9" gives
                // 1000 ms; with now at 10000 ms, ttl "30" ends at 40000.
                long ttlAsDoubleInMillis = Double.valueOf(ttlAsString).longValue() * 1000L;
                Date ttlAsDate = new Date(nowInMillis + ttlAsDoubleInMillis); //ttl is given in seconds
                ttlAsLong = Long.valueOf(ttlAsDate.getTime());
            } catch (NumberFormatException e) {
                Log.e(
                        CommonAdMapperWorker.class.getName(),
                        "cannot parse ttl as long : e=" + e.getLocalizedMessage());
            }
        }
        final Map<String, Object> readFields = new HashMap<String, Object> ();
        readFields.put("pk", pk);
        readFields.put("type", type);
        readFields.put("pageURLString", pageURLString);
        readFields.put("openURLString", openURLString);
        readFields.put("displayDurationAsLong", displayDurationAsLong);
        readFields.put("reuseCountAsLong", reuseCountAsLong);
        readFields.put("ttlAsLong", ttlAsLong);
        return readFields;
    }

    /**
     * Builds a new Ad from the field map.
     */
    @Override
    public final Object mappedObject(Map<String, Object> fields) {
        String pk = (String)fields.get("pk");
        String type = (String)fields.get("type");
        String pageURLString = (String)fields.get("pageURLString");
        String openURLString = (String)fields.get("openURLString");
        Long displayDurationAsLong = (Long)fields.get("displayDurationAsLong");
        Long reuseCountAsLong = (Long)fields.get("reuseCountAsLong");
        Long ttlAsLong = (Long)fields.get("ttlAsLong");
        // A fresh Ad is built every time; no stored ad is looked up.
        final Ad ad = new Ad(pk);
        ad.setType(type);
        ad.setPageURLString(pageURLString);
        ad.setOpenURLString(openURLString);
        ad.setDisplayDuration(displayDurationAsLong);
        ad.setReuseCount(reuseCountAsLong);
        // Receives the expiry in epoch milliseconds, or null when ttl was missing or unparsable.
        ad.setTtlEndDate(ttlAsLong);
        return ad;
    }

}
