/*
 * Runs Retrofit calls so that each answer arrives as one CallbackAdapter call and can be cancelled
 * by tag. enqueue records the call in a shared map under its tag before starting it. The Retrofit
 * callback removes the call again when it finishes. cancelCall removes a whole tag and cancels
 * each call in it. Every access to the map locks on the map itself.
 */
package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs API calls and keeps each under a tag, so that a screen can cancel what it started. Every
 * answer reaches its CallbackAdapter once, on the main thread, as data or as an error.
 */
public class ApiCallManager {

    /**
     * Maps each tag to its unfinished calls. A tag's list can stay empty after its calls finish,
     * because forget removes calls but never the tag.
     */
    private static final Map<String, List<Call<?>>> calls = new HashMap<>();

    /**
     * The cast relies on each call being a Call<JsonObject>, which is what every method of
     * ApiService returns.
     */
    @SuppressWarnings("unchecked")
    public static void enqueue(final String tag, Call<?> call, final CallbackAdapter callback) {
        synchronized (calls) {
            if (!calls.containsKey(tag))
                calls.put(tag, new ArrayList<Call<?>>());
            calls.get(tag).add(call);
        }
        ((Call<JsonObject>) call).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                forget(tag, call);
                JsonObject body = response.body();
                // An HTTP error leaves body null, so the error body is parsed as JSON to reach the
                // backend's message. Anything that is not a JSON object leaves body null.
                if (body == null && response.errorBody() != null) {
                    try {
                        body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                    } catch (Exception e) {
                        body = null;
                    }
                }
                // Success needs a 2xx code, a JSON body and a status that is missing or true. A
                // 200 answer of {"status": false, "message": "Expired"} becomes an ErrorResponse
                // with code 200 and message Expired.
                if (response.isSuccessful() && body != null && (!body.has("status") || body.get("status").getAsBoolean())) {
                    JsonElement data = body.get("data");
                    // A missing or JSON null data field gives a BaseResponse holding null.
                    callback.onApiResponse(null, new BaseResponse(data == null || data.isJsonNull() ? null : data));
                } else {
                    // Without a message field, the HTTP reason phrase is used.
                    String message = body != null && body.has("message") ? body.get("message").getAsString() : response.message();
                    callback.onApiResponse(new ErrorResponse(response.code(), message), null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                forget(tag, call);
                // Cancelled calls report nothing, so cancelCall silences a screen's pending
                // answers. Other failures, such as a dropped connection, arrive with code 0.
                if (!call.isCanceled())
                    callback.onApiResponse(new ErrorResponse(0, t.getMessage()), null);
            }
        });
    }

    private static void forget(String tag, Call<?> call) {
        synchronized (calls) {
            List<Call<?>> list = calls.get(tag);
            if (list != null)
                list.remove(call);
        }
    }

    public static void cancelCall(String tag) {
        synchronized (calls) {
            // Removing the list before cancelling means forget, run from each cancelled call's
            // onFailure, finds nothing left under the tag. A later enqueue with the same tag
            // starts a fresh list.
            List<Call<?>> list = calls.remove(tag);
            if (list != null)
                for (Call<?> call : list)
                    call.cancel();
        }
    }
}
