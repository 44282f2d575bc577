package com.veldaza.v2020.api;

import com.android.volley.VolleyError;

/**
 * Answer of one API request, called on the main thread.
 */
public interface RequestListener<T> {
    /** The JSON answer parsed into the request's model class. */
    void onResponse(T response);

    /** Network failure, an HTTP error status or an answer that is not the model's JSON. */
    void onError(VolleyError error);

    /** The request was canceled; neither of the others follows. */
    void onCanceled();
}
