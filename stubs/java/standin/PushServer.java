// Stand-in for the push server (/push/v2.3/...), which can't be reached from here.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push server's API over in-memory state made from the requests. Under {@code appkeys/{appKey}}:
 * {@code tokens} registers a token with its body, dropping the registration of the {@code oldToken} it names;
 * {@code tokens/{token}?pushType=} reads or deletes it; {@code uids/{uid}/tag-ids} gets (GET), sets (PUT),
 * adds (POST) or removes ({@code DELETE ?tagIds=a,b}) the tags of a user that some registered token names.
 * What is not there is result code 40401.
 */
public final class PushServer implements Servers.Api {
    private static final int OK = 0;
    private static final int NOT_FOUND = 40401;

    /** Registration bodies by app key, then token. */
    private final Map<String, Map<String, JSONObject>> tokens = new HashMap<>();
    /** Tag IDs by app key and user ID. */
    private final Map<String, Set<String>> tags = new HashMap<>();

    @Override
    public synchronized JSONObject handle(String method, String path, String query, Servers.Headers headers,
                                          String body) throws JSONException {
        // "", push, v2.3, appkeys, {appKey}, tokens[, {token}] | uids, {uid}, tag-ids
        String[] parts = path.split("/");
        if (parts.length >= 6 && parts[3].equals("appkeys")) {
            String appKey = parts[4];
            if (parts[5].equals("tokens") && parts.length == 6 && method.equals("POST")) {
                return register(appKey, new JSONObject(body));
            }
            if (parts[5].equals("tokens") && parts.length == 7) {
                return token(method, appKey, parts[6], parameter(query, "pushType"));
            }
            if (parts[5].equals("uids") && parts.length == 8 && parts[7].equals("tag-ids")) {
                return tags(method, appKey, parts[6], body, parameter(query, "tagIds"));
            }
        }
        throw new IllegalArgumentException("No such API: " + method + " " + path);
    }

    /** The registration body the server holds for the token, or null. */
    public synchronized JSONObject getToken(String appKey, String token) throws JSONException {
        JSONObject registered = tokensOf(appKey).get(token);
        return registered != null ? new JSONObject(registered.toString()) : null;
    }

    /** The user's tag IDs, or null when the server has none for the user. */
    public synchronized Set<String> getTags(String appKey, String userId) {
        Set<String> set = tags.get(appKey + "/" + userId);
        return set != null ? new LinkedHashSet<>(set) : null;
    }

    private JSONObject register(String appKey, JSONObject registration) throws JSONException {
        String token = registration.getString("token");
        registration.getString("pushType");
        registration.getString("uid");
        String oldToken = registration.optString("oldToken", null);
        if (oldToken != null) {
            tokensOf(appKey).remove(oldToken);
        }
        tokensOf(appKey).put(token, registration);
        return Servers.envelope(OK, "SUCCESS", null);
    }

    private JSONObject token(String method, String appKey, String token, String pushType) throws JSONException {
        JSONObject registered = tokensOf(appKey).get(token);
        if (registered == null || !registered.getString("pushType").equals(pushType)) {
            return Servers.envelope(NOT_FOUND, "Token not found.", null);
        }
        if (method.equals("GET")) {
            return Servers.envelope(OK, "SUCCESS", null).put("token", new JSONObject(registered.toString()));
        }
        if (method.equals("DELETE")) {
            tokensOf(appKey).remove(token);
            return Servers.envelope(OK, "SUCCESS", null);
        }
        throw new IllegalArgumentException("No such API: " + method + " tokens/" + token);
    }

    private JSONObject tags(String method, String appKey, String userId, String body, String tagIds)
            throws JSONException {
        if (!isUser(appKey, userId)) {
            return Servers.envelope(NOT_FOUND, "UserId not found.", null);
        }
        String key = appKey + "/" + userId;
        Set<String> set = tags.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            tags.put(key, set);
        }
        switch (method) {
            case "GET":
                break;
            case "PUT":
                set.clear();
                set.addAll(toList(new JSONObject(body).getJSONArray("tagIds")));
                break;
            case "POST":
                set.addAll(toList(new JSONObject(body).getJSONArray("tagIds")));
                break;
            case "DELETE":
                if (tagIds != null) {
                    set.removeAll(Arrays.asList(tagIds.split(",")));
                }
                break;
            default:
                throw new IllegalArgumentException("No such API: " + method + " tag-ids");
        }
        return Servers.envelope(OK, "SUCCESS", null).put("tagIds", new JSONArray(set));
    }

    /** A user is known once a token is registered for the user ID. */
    private boolean isUser(String appKey, String userId) throws JSONException {
        for (JSONObject registration : tokensOf(appKey).values()) {
            if (registration.getString("uid").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, JSONObject> tokensOf(String appKey) {
        Map<String, JSONObject> map = tokens.get(appKey);
        if (map == null) {
            map = new HashMap<>();
            tokens.put(appKey, map);
        }
        return map;
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String parameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
