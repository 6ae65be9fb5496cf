/*
 * Checks the encoding layers that SimulcastUtil.buildEncodings returns for a given capture size,
 * simulcast settings, layer count and quality level. Each layer is reduced to its rid and
 * scaleResolutionDownBy for comparison. setUp reloads the encodings before each test.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimulcastUtilTest {
    private JSONObject simulcast;

    @Before
    public void setUp() throws Exception {
        SimulcastUtil.reloadEncodings();
        simulcast = new JSONObject().put("simulcast", true);
    }

    /**
     * Joins each layer's rid with its scale factor, separated by spaces. For example, a q layer
     * scaled by 5 and an f layer scaled by 1 give "q5.0 f1.0", since getDouble turns 5 into 5.0.
     */
    private static String rids(JSONArray layers) throws Exception {
        StringBuilder rids = new StringBuilder();
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            rids.append(layer.getString("rid")).append(layer.getDouble("scaleResolutionDownBy")).append(' ');
        }
        return rids.toString().trim();
    }

    @Test
    public void hdCaptureGivesThreeSimulcastLayers() throws Exception {
        // A 1280x720 capture with three layers gives q, h and f, scaled down by 5, 2 and 1. The
        // full-size f layer has maxBitrate 1200000 and maxFramerate as the string "30".
        JSONArray layers = SimulcastUtil.buildEncodings(false, 1280, 720, simulcast, 3, QualityLevel.BALANCED);
        assertEquals("q5.0 h2.0 f1.0", rids(layers));
        assertEquals(1200000, layers.getJSONObject(2).getInt("maxBitrate"));
        assertEquals("30", layers.getJSONObject(2).getString("maxFramerate"));

        assertEquals("q5.0 h1.0", rids(SimulcastUtil.buildEncodings(false, 1280, 720, simulcast, 2, QualityLevel.HIGH)));
        // Two layers give q and a full-size h. One layer on a portrait 720x1280 capture gives only
        // a full-size q.
        assertEquals("q1.0", rids(SimulcastUtil.buildEncodings(false, 720, 1280, simulcast, 1, QualityLevel.LOW)));
    }

    @Test
    public void smallFourThreeCaptureGivesTwoLayers() throws Exception {
        JSONArray layers = SimulcastUtil.buildEncodings(false, 640, 480, simulcast, 3, QualityLevel.LOW);
        // At 640x480, three layers are requested but two come back: q, with its factor compared at
        // full double precision, and a full-size h capped at 350000.
        assertEquals("q3.3333333333333335 h1.0", rids(layers));
        assertEquals(350000, layers.getJSONObject(1).getInt("maxBitrate"));
    }

    @Test
    public void noSimulcastOrNoSizeGivesConfiguredOrEmpty() throws Exception {
        // Without the simulcast flag, or with a zero width, the result is empty. A videoEncoding
        // object without simulcast becomes the single layer, and a screen share with simulcast
        // false takes screenShareEncoding.
        assertEquals(0, SimulcastUtil.buildEncodings(false, 1280, 720, new JSONObject(), 3, QualityLevel.BALANCED).length());
        assertEquals(0, SimulcastUtil.buildEncodings(false, 0, 720, simulcast, 3, QualityLevel.BALANCED).length());
        JSONObject own = new JSONObject().put("maxBitrate", 500000);
        JSONArray single = SimulcastUtil.buildEncodings(false, 1280, 720, new JSONObject().put("videoEncoding", own), 3, QualityLevel.BALANCED);
        assertEquals(1, single.length());
        assertEquals(500000, single.getJSONObject(0).getInt("maxBitrate"));
        JSONArray screen = SimulcastUtil.buildEncodings(true, 1920, 1080, new JSONObject().put("simulcast", false).put("screenShareEncoding", own), 1, QualityLevel.BALANCED);
        assertEquals(500000, screen.getJSONObject(0).getInt("maxBitrate"));
    }
}
