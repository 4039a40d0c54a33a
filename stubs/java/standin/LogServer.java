// Stand-in for the log collector and its logger-settings API (/v3/...), which can't be reached from here.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log collector over in-memory state. {@code POST /v3/appkeys/{appKey}/logs} with
 * {@code {logVersion, logs: [...]}} records each log under the app key; {@code GET /v3/appkeys/{appKey}/settings}
 * answers {@code {header, result}} with the settings a caller registered for the key, or result code 404.
 */
public final class LogServer implements Servers.Api {
    private static final int OK = 0;
    private static final int NOT_FOUND = 404;

    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, List<JSONObject>> logs = new HashMap<>();

    /** Registers the logger settings the server answers with for the app key. */
    public synchronized void registerSettings(String appKey, JSONObject result) {
        settings.put(appKey, result);
    }

    /** The logs received for the app key, in order, each with the logVersion it came with. */
    public synchronized List<JSONObject> getLogs(String appKey) {
        List<JSONObject> received = logs.get(appKey);
        return received != null ? new ArrayList<>(received) : new ArrayList<JSONObject>();
    }

    @Override
    public synchronized JSONObject handle(String method, String path, String query, Servers.Headers headers,
                                          String body) throws JSONException {
        String[] segments = path.split("/");
        // "", "v3", "appkeys", appKey, "settings" | "logs"
        if (segments.length != 5 || !segments[2].equals("appkeys")) {
            throw new IllegalArgumentException("Unknown request: " + method + " " + path);
        }
        String appKey = segments[3];

        if (method.equals("GET") && segments[4].equals("settings")) {
            JSONObject result = settings.get(appKey);
            return result != null ? Servers.envelope(OK, "SUCCESS", result)
                    : Servers.envelope(NOT_FOUND, "No settings for " + appKey, null);
        }
        if (method.equals("POST") && segments[4].equals("logs")) {
            JSONObject request = new JSONObject(body);
            JSONArray received = request.getJSONArray("logs");
            List<JSONObject> list = logs.get(appKey);
            if (list == null) {
                list = new ArrayList<>();
                logs.put(appKey, list);
            }
            for (int i = 0; i < received.length(); i++) {
                list.add(received.getJSONObject(i).put("logVersion", request.getString("logVersion")));
            }
            return Servers.envelope(OK, "SUCCESS", null);
        }
        throw new IllegalArgumentException("Unknown request: " + method + " " + path);
    }
}
