/*
 * Builds the list of video send layers for a capture of a given size, each layer a JSON object
 * with rid, scale-down factor, max bitrate and max frame rate. reloadEncodings must run first: it
 * fills three shared static maps from EncodingConfigStore (16:9 camera, 4:3 camera and screen
 * share) and attaches a default encoding object to each entry. buildEncodings then reads the
 * caller's options and picks the nearest stored entry through collectEncodings and
 * findClosestEncoding. It takes the lower layers from selectEncodings, trims them to the allowed
 * spatial layers and hands them to applyRids.
 */
package app.events;

import java.util.Iterator;

import org.json.JSONException;

import org.json.JSONArray;
import org.json.JSONObject;

import rtc.meeting.EncodingConfigStore;
import rtc.meeting.RtcKit;

public class SimulcastUtil {
    /**
     * These maps are keyed by the config store's own keys. reloadEncodings replaces them with new
     * objects rather than clearing them, so a reference taken earlier keeps the old entries.
     */
    public static JSONObject sixteenNineEncodings = new JSONObject();
    public static JSONObject fourThreeEncodings = new JSONObject();
    public static JSONObject screenShareEncodings = new JSONObject();
    /**
     * Rids are assigned by position in applyRids, lowest layer first, so any layer past the third
     * is dropped.
     */
    public static final String[] rids = new String[]{"q", "h", "f"};

    /**
     * Returns an empty array in several cases: no encoding is configured and simulcast is off,
     * width or height is zero, no stored entry is found, or a JSON error occurs.
     */
    public static JSONArray buildEncodings(boolean screenshare, int width, int height, JSONObject videoEncoding, int maxSpatialLayers, QualityLevel qualityLevel) {
        JSONArray encodings = new JSONArray();
        JSONObject deviceDefaults = null;
        boolean simulcast = false;
        // videoEncoding is the caller's options object, not an encoding itself. An empty one
        // leaves deviceDefaults null and simulcast false, so the method returns at the first check
        // below.
        if(videoEncoding.length() != 0) {
            if(videoEncoding.has("videoEncoding")) {
                try {
                    deviceDefaults = videoEncoding.getJSONObject("videoEncoding");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This is checked after videoEncoding, so for screen share a screenShareEncoding wins
            // when both are present.
            if(screenshare && videoEncoding.has("screenShareEncoding")) {
                try {
                    deviceDefaults = videoEncoding.getJSONObject("screenShareEncoding");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(videoEncoding.has("simulcast")) {
                simulcast = videoEncoding.optBoolean("simulcast");
            }
        }

        // If no device-config encoding and simulcast is false, return
        if (deviceDefaults == null && !simulcast) {
            return encodings;
        }

        // This runs after the configured-encoding check, so even a configured encoding is dropped
        // when a side is zero. It also keeps collectEncodings from dividing by zero.
        if (width == 0 || height == 0) {
            return encodings;
        }

        if (!simulcast) {
            // No simulcast: use the configured encoding, or else the closest
            // stored one
            if (deviceDefaults != null) {
                // The configured object is added as is: a single layer with no rid or scale
                // factor.
                encodings.put(deviceDefaults);
            } else {
                JSONObject closest = findClosestEncoding(
                        screenshare,
                        width,
                        height
                );
                if (closest != null && closest.has("encoding")) {
                    encodings.put(closest.optJSONObject("encoding"));
                }
            }
            return encodings;
        }

        // With simulcast on, any configured videoEncoding or screenShareEncoding is ignored.
        JSONObject closestEncoding = findClosestEncoding(
                screenshare,
                width,
                height
        );
        if (null == closestEncoding) {
            return encodings;
        }

        // meta becomes the top layer. It holds the real capture size plus the nearest entry's
        // frame rate and aspect ratio, and its max bitrate is read from that entry's bitrates
        // under the key equal to qualityLevel.name().
        JSONObject meta = new JSONObject();
        try {
            meta.put("width", width);
            meta.put("height", height);
            meta.put("frameRate", closestEncoding.get("frameRate"));
            meta.put("aspectRatio", closestEncoding.get("aspectRatio"));

            JSONObject encoding = new JSONObject();
            JSONObject bitrates = closestEncoding.getJSONObject("bitrates");
            encoding.put("maxBitrate", bitrates.get(qualityLevel.name()));
            encoding.put("maxFramerate", closestEncoding.get("frameRate"));

            meta.put("encoding", encoding);
            meta.put("bitrates", bitrates);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }

        // Now get default encodings to build the simulcast set
        JSONArray defaults = selectEncodings(screenshare, meta);

        try {
            JSONObject bottomDefault = null;
            JSONObject middleDefault = null;

            if (defaults.length() > 0) {
                bottomDefault = defaults.getJSONObject(0);
            }
            if (defaults.length() > 1) {
                middleDefault = defaults.getJSONObject(1);
            }

            // Using the larger side sends portrait and landscape captures of the same size down
            // the same branch.
            int maxDimension = Math.max(width, height);
            JSONArray adjustedEncodings = new JSONArray();

            // E.g. 1280x720 with two defaults and maxSpatialLayers 3 yields [bottom, middle, meta]
            // with rids q, h, f. With 2, the middle layer is removed, leaving bottom as q and meta
            // as h. With 1 or less, only meta is sent, as q.
            if (maxDimension >= 960 &&
                    middleDefault != null &&
                    bottomDefault != null) {
                // Full simulcast 3 layers
                adjustedEncodings.put(bottomDefault);
                adjustedEncodings.put(middleDefault);
                adjustedEncodings.put(meta);

                if (maxSpatialLayers >= 3) {
                    return applyRids(height, adjustedEncodings, qualityLevel);

                } else if (maxSpatialLayers == 2) {
                    adjustedEncodings.remove(1);
                    return applyRids(height, adjustedEncodings, qualityLevel);

                } else {
                    JSONArray single = new JSONArray();
                    single.put(meta);
                    return applyRids(height, single, qualityLevel);
                }

            } else if (maxDimension >= 360) {
                if (bottomDefault != null && !bottomDefault.optString("aspectRatio").equals("oneSixNine")) {
                    if (maxSpatialLayers == 2 || maxSpatialLayers == 3) {
                        adjustedEncodings.put(bottomDefault);
                    }
                }
            }

            adjustedEncodings.put(meta);
            return applyRids(height, adjustedEncodings, qualityLevel);

        } catch (JSONException e) {
            e.printStackTrace();
            return encodings;
        }
    }

    /**
     * Chooses the lower layers to place beneath meta. meta's aspectRatio oneSixNine selects the
     * 16:9 pair; anything else selects a 4:3 pair picked by meta's size.
     */
    public static JSONArray selectEncodings(
            boolean screenShare,
            JSONObject metaObject
    ) {
        if (screenShare) {
            return new JSONArray();
        }

        try {
            boolean targetOneSixNine =
                    "oneSixNine".equals(metaObject.optString("aspectRatio"));
            if (targetOneSixNine) {
                return sixteenNineDefaults();
            } else {
                return fourThreeDefaults(metaObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static JSONArray sixteenNineDefaults() {
        JSONArray results = new JSONArray();
        try {
            results.put(fourThreeEncodings.get("h144p_w176p"));
            results.put(sixteenNineEncodings.get("h360p_w640p"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Only exactly 1440x1080 and 960x720 have their own pairs. Every other size, e.g. 640x480,
     * gets the 144p and 240p entries.
     */
    public static JSONArray fourThreeDefaults(JSONObject metaObject) {
        JSONArray results = new JSONArray();
        try {
            if (metaObject.get("width").equals(1440) && metaObject.get("height").equals(1080)) {
                results.put(fourThreeEncodings.get("h240p_w320p"));
                results.put(fourThreeEncodings.get("h480p_w640p"));
            } else if (metaObject.get("width").equals(960) && metaObject.get("height").equals(720)) {
                results.put(fourThreeEncodings.get("h144p_w176p"));
                results.put(fourThreeEncodings.get("h480p_w640p"));
            } else {
                results.put(fourThreeEncodings.get("h144p_w176p"));
                results.put(fourThreeEncodings.get("h240p_w320p"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns the first entry, in the order collectEncodings yields them, whose width is at least
     * the capture's larger side. If none qualifies it returns the last entry, and null when there
     * are no entries. E.g. for 1280x720 an entry of width 1280 matches but one of width 960 does
     * not.
     */
    public static JSONObject findClosestEncoding(boolean screenShare, int width, int height) {
        JSONArray encodingData = collectEncodings(screenShare, width, height);
        JSONObject smallestClosest = null;
        try {
            int maxDim = Math.max(width, height);
            for (int i = 0; i < encodingData.length(); i++) {
                JSONObject encoding = encodingData.getJSONObject(i);
                if (encoding.getInt("width") >= maxDim) {
                    smallestClosest = encoding;
                    break;
                }
            }
            if (smallestClosest == null && encodingData.length() > 0) {
                smallestClosest = encodingData.getJSONObject(encodingData.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return smallestClosest;
    }

    /**
     * Each layer's scaleResolutionDownBy is the capture height divided by the layer's own height.
     * E.g. a 720-high capture gives 4.0 for a layer of height 180, and 1.0 for meta, since meta's
     * height is the capture height.
     */
    public static JSONArray applyRids(int height, JSONArray defaults, QualityLevel encodingMode) {
        JSONArray encodings = new JSONArray();
        for (int i = 0; i < defaults.length(); i++) {
            if (i >= rids.length) {
                continue;
            }
            try {
                JSONObject def = defaults.getJSONObject(i);
                // The cast keeps the division in floating point, so 720 / 480 gives 1.5 rather
                // than 1.
                double scaleFactor = (double) height / def.getInt("height");
                String rid = rids[i];
                JSONObject encObj = new JSONObject();
                JsonUtil.put(encObj, "rid", rid);
                JsonUtil.put(encObj, "scaleResolutionDownBy", scaleFactor);
                JSONObject encoding = def.getJSONObject("encoding");
                JsonUtil.put(encObj, "maxBitrate", encoding.get("maxBitrate"));
                JsonUtil.put(encObj, "maxFramerate", encoding.getString("maxFramerate"));
                encodings.put(encObj);

            } catch (JSONException e) {
                // When a field is missing, the layer's stored encoding object is sent with only a
                // rid added, so it carries no scale factor.
                try {
                    // The layer could not be scaled: fall back to its stored encoding
                    JSONObject fallback = defaults.getJSONObject(i).optJSONObject("encoding");
                    if (fallback != null) {
                        JsonUtil.put(fallback, "rid", rids[i]);
                        encodings.put(fallback);
                    }
                } catch (JSONException e2) {
                    e.printStackTrace();
                }
            }
        }
        return encodings;
    }

    /**
     * Screen share returns every screen-share entry. Otherwise the aspect is long side over short
     * side, so portrait captures match too, and whichever of 16:9 or 4:3 is nearer picks the set.
     */
    public static JSONArray collectEncodings(boolean screenShare, int width, int height) {
        JSONArray results = new JSONArray();
        if (screenShare) {
            try {
                Iterator keys = screenShareEncodings.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    results.put(screenShareEncodings.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return results;
        }

        double aspect;
        if (width > height) {
            aspect = (double) width / (double) height;
        } else {
            aspect = (double) height / (double) width;
        }

        // E.g. 1280x720 gives 1.778, which is 0 from 16:9 and 0.444 from 4:3, so it takes the 16:9
        // set. 640x480 gives 1.333 and takes the 4:3 set. A tie goes to 4:3.
        if (Math.abs(aspect - (16.0 / 9.0)) < Math.abs(aspect - (4.0 / 3.0))) {
            Iterator keys = sixteenNineEncodings.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    results.put(sixteenNineEncodings.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Iterator keys = fourThreeEncodings.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    results.put(fourThreeEncodings.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * This must run before buildEncodings; until it does, the three maps are empty and every
     * lookup finds nothing.
     */
    public static void reloadEncodings() {
        sixteenNineEncodings = new JSONObject();
        fourThreeEncodings = new JSONObject();
        screenShareEncodings = new JSONObject();
        Iterator keys = EncodingConfigStore.getVideoEncodings().keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                JSONObject encodings = EncodingConfigStore.getVideoEncodings().getJSONObject(key);
                // An entry whose aspectRatio is neither value goes into no map but still gets an
                // encoding attached below.
                if ("oneSixNine".equals(encodings.optString("aspectRatio"))) {
                    sixteenNineEncodings.put(key, encodings);
                } else if ("fourThree".equals(encodings.optString("aspectRatio"))) {
                    fourThreeEncodings.put(key, encodings);
                }

                // The attached default takes its max bitrate from the bitrates key named by
                // RtcKit.encodingMode at reload time, so a later change to that mode needs
                // another reload. buildEncodings applies its own qualityLevel only to meta.
                JSONObject defaultEncoding = new JSONObject();
                JSONObject bitrates = encodings.getJSONObject("bitrates");
                defaultEncoding.put("maxBitrate", bitrates.get(RtcKit.encodingMode.name()));
                defaultEncoding.put("maxFramerate", encodings.get("frameRate"));

                encodings.put("encoding", defaultEncoding);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        keys = EncodingConfigStore.getScreenShareEncodings().keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                JSONObject encoding = EncodingConfigStore.getScreenShareEncodings().getJSONObject(key);
                screenShareEncodings.put(key, encoding);
                JSONObject defEncoding = new JSONObject();
                // Screen-share entries hold a single bitrate rather than a per-level bitrates map,
                // so no quality level applies to them.
                defEncoding.put("maxBitrate", encoding.get("bitrate"));
                defEncoding.put("maxFramerate", encoding.get("frameRate"));
                encoding.put("encoding", defEncoding);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
