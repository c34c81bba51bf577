/*
 * Turns a latitude and longitude into a formatted address through the Tdt geocoder over HTTP, and
 * remembers each address it gets. queryAddress checks the key from LoverDataStore, then on a new
 * thread builds the request, parses the JSON reply with fastjson, stores a non-empty address under
 * the rounded-coordinate key and reports to the listener. getCachedAddress reads the same map with
 * no network call, so it returns null until a lookup at the same rounded spot has succeeded.
 */
package app.lover.sensor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.lover.models.TdtLocationData;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.CommonUtils;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reverse geocoding of partner fixes through the Tdt (天地图) geocoder, with an in-memory cache of
 * addresses keyed by the coordinates rounded to about 10 m.
 */
public class LocationManager2 {

    /**
     * success is false whenever the address is null or empty; on the no-key path the address is
     * null.
     */
    public interface LocationListener2 {
        void onResult(boolean success, String address);
    }

    private static final LocationManager2 INSTANCE = new LocationManager2();
    static String geocoderUrl = "https://api.tianditu.gov.cn/geocoder";

    /**
     * Written from the worker threads of concurrent lookups, hence the concurrent map; nothing
     * here ever removes an entry.
     */
    private final ConcurrentHashMap<String, String> addressCache = new ConcurrentHashMap<>();
    /**
     * One client serves every lookup.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static LocationManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Four decimals, e.g. 31.234567, 121.4 gives "31.2346,121.4000", so nearby fixes share one
     * entry.
     */
    private static String key(double lat, double lon) {
        return String.format(Locale.US, "%.4f,%.4f", lat, lon);
    }

    public String getCachedAddress(double lat, double lon) {
        return addressCache.get(key(lat, lon));
    }

    /**
     * Runs the lookup on a worker thread; the listener is called there. Without a geocoder key the
     * lookup fails at once.
     */
    public void queryAddress(final double lat, final double lon, final LocationListener2 listener) {
        // This failure is reported at once on the caller's thread, not on a worker.
        if (CommonUtils.isEmptyText(LoverDataStore.tdtKey)) {
            if (listener != null) listener.onResult(false, null);
            return;
        }
        // Each call starts its own thread, with no limit on how many run at once.
        new Thread(() -> {
            String address = null;
            try {
                JSONObject post = new JSONObject();
                post.put("lon", lon);
                post.put("lat", lat);
                post.put("ver", 1);
                // postStr carries lon, lat and ver as JSON; addQueryParameter URL-encodes it.
                HttpUrl url = HttpUrl.parse(geocoderUrl).newBuilder()
                        .addQueryParameter("postStr", post.toJSONString())
                        .addQueryParameter("type", "geocode")
                        .addQueryParameter("tk", LoverDataStore.tdtKey)
                        .build();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject body = JSON.parseObject(response.body().string());
                        // The address is read from the "result" object; a missing body or field
                        // leaves it null.
                        TdtLocationData data = body == null ? null : body.getObject("result", TdtLocationData.class);
                        if (data != null) address = data.getFormatted_address();
                    }
                }
            } catch (Exception e) {
                // Any exception leaves the address null, and the listener is still called below.
                e.printStackTrace();
            }
            boolean success = CommonUtils.isNotEmptyText(address);
            // Only successes are cached, so a failed spot is asked again next time.
            if (success) addressCache.put(key(lat, lon), address);
            if (listener != null) listener.onResult(success, address);
        }).start();
    }
}
