package com.norvirex.norvirex.api;

import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

/** One answer per call: an error, or the response's data. */
public class CallbackAdapter {
    /**
     * This is empty by default. ApiCallManager always passes exactly one non-null argument: err on
     * failure, response on success.
     */
    public void onApiResponse(ErrorResponse err, BaseResponse response) {
    }
}
