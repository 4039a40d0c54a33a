// Stand-in for the push delivery-receipt collector (/push/v2.0/...), which can't be reached from here.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector's API: {@code POST appkeys/{appKey}/message-delivery-receipts} with
 * {@code {event, eventDateTime, messageDeliveryReceiptData}}. It keeps every receipt it receives.
 */
public final class ReceiptCollector implements Servers.Api {
    private final List<JSONObject> receipts = new ArrayList<>();

    @Override
    public synchronized JSONObject handle(String method, String path, String query, Servers.Headers headers,
                                          String body) throws JSONException {
        // "", push, v2.0, appkeys, {appKey}, message-delivery-receipts
        String[] parts = path.split("/");
        if (!method.equals("POST") || parts.length != 6 || !parts[3].equals("appkeys")
                || !parts[5].equals("message-delivery-receipts")) {
            throw new IllegalArgumentException("No such API: " + method + " " + path);
        }
        JSONObject receipt = new JSONObject(body);
        receipt.getString("event");
        receipt.getString("eventDateTime");
        receipt.getJSONObject("messageDeliveryReceiptData");
        receipts.add(new JSONObject().put("appKey", parts[4]).put("receipt", receipt));
        return Servers.envelope(0, "SUCCESS", null);
    }

    /** The receipts received so far, in order, each as {@code {appKey, receipt}}. */
    public synchronized List<JSONObject> getReceipts() {
        return new ArrayList<>(receipts);
    }
}
