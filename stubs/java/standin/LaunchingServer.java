// Stand-in for the launching server (/launching/v3.0/...), which can't be reached from here.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launching server's configuration API over in-memory state. A caller registers the launching
 * configuration of a project; {@code GET /launching/v3.0/appkeys/{appKey}/configurations?subKey=launching.V1.{projectId}}
 * answers {@code {header, launching}} with it, or result code 90404 for a project nobody registered.
 */
public final class LaunchingServer implements Servers.Api {
    private static final int OK = 0;
    private static final int UNREGISTERED_PROJECT = 90404;
    private static final String SUB_KEY_PREFIX = "launching.V1.";

    private final Map<String, JSONObject> configurations = new HashMap<>();

    /** Registers the {@code launching} object the server answers with for the project. */
    public synchronized void registerConfiguration(String projectId, JSONObject launching) {
        configurations.put(projectId, launching);
    }

    @Override
    public synchronized JSONObject handle(String method, String path, String query, Servers.Headers headers,
                                          String body) throws JSONException {
        String[] segments = path.split("/");
        // "", "launching", "v3.0", "appkeys", appKey, "configurations"
        if (!method.equals("GET") || segments.length != 6 || !segments[3].equals("appkeys")
                || !segments[5].equals("configurations")) {
            throw new IllegalArgumentException("Unknown request: " + method + " " + path);
        }

        String subKey = null;
        for (String parameter : query != null ? query.split("&") : new String[0]) {
            if (parameter.startsWith("subKey=")) {
                subKey = parameter.substring("subKey=".length());
            }
        }
        JSONObject launching = subKey != null && subKey.startsWith(SUB_KEY_PREFIX)
                ? configurations.get(subKey.substring(SUB_KEY_PREFIX.length())) : null;
        if (launching == null) {
            return Servers.envelope(UNREGISTERED_PROJECT, "Unregistered project: " + subKey, null);
        }
        return Servers.envelope(OK, "SUCCESS", null).put("launching", launching);
    }
}
