/*
 * Turns a server JSON reply into an InAppResult for an InAppCallback. A zero "code" passes the
 * "result" element on as a success; any other code, or any transport exception, becomes a failure
 * result with a null payload. The errorCode field carries the server code from onComplete into
 * onException. There, -1, meaning never set, selects the unknown-server-error code and message
 * instead of the server's own message.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.ResponseListener;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

/**
 * Network 결과값의 code 및 통신중 발생한 Exception에 따라 에러 처리를 수행한다.
 * 
 */
public final class InAppResponseListener implements ResponseListener<JSONObject> {
	private int errorCode = -1;
	private String errorMessage;
	private InAppCallback<JsonElement> callback;

	public InAppResponseListener(InAppCallback<JsonElement> callback) {
		this.callback = callback;
	}

	@Override
	public void onComplete(JSONObject data) {
		JsonObject jsonObject = new JsonParser().parse(data.toString()).getAsJsonObject();

		final int code = jsonObject.get("code").getAsInt();

		// Example: {"code":1001,"message":"x"} stores 1001 and routes through onException, so the
		// callback gets MOBILL_RESPONSE_ON_FAILED with the text x.
		if (code != 0) {
			// Error Response 처리
			errorCode = code;
			errorMessage = jsonObject.get("message").getAsString();

			onException(new InAppRuntimeException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED,
					errorMessage));

		} else {
			JsonElement jsonElement = (JsonElement) jsonObject.get("result");

			if (jsonElement == null) {
				Logger.d("%s", "response code is success(0), but \"result\" is empty.");

			} else {
				// An array result is passed on as a JsonArray and anything else as a JsonObject; a
				// missing result reaches the callback as null.
				jsonElement = jsonElement.isJsonArray() ? jsonElement.getAsJsonArray()
						: jsonElement.getAsJsonObject();
			}

			// The result string is the whole raw response, not just the result element.
			InAppResult result = new InAppResult(true, InAppResult.SUCCESS_CODE, data.toString());

			if (callback != null)
				callback.onCallback(result, jsonElement);

			Logger.d("InAppResponseListener.onComplete() -> result = %s", jsonObject.toString());
		}
	}

	@Override
	public void onException(Exception exception) {
		Logger.d("InAppResponseListener.onException(), errorCode = %d, message = %s", errorCode,
				exception.getMessage());

		if (errorCode == -1) {
			Logger.e(exception);
		}

		InAppResult result = new InAppResult(
				(errorCode == -1 ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR.getErrorCode()
						: InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode()),
				(errorCode == -1 ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR.getMessage()
						: exception.getMessage()));

		if (callback != null)
			callback.onCallback(result, null);

		NeloService.debug(errorCode, exception.getMessage());
	}
}
