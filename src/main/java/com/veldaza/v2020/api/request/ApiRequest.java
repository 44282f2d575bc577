package com.veldaza.v2020.api.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.veldaza.v2020.api.RequestListener;

import java.util.Map;

/**
 * Common part of the API requests: a form POST to url() with the fields of params(); the JSON
 * answer (UTF-8) is parsed with Gson into the model class and handed to the listener on the main
 * thread. All requests share one Volley queue.
 */
public abstract class ApiRequest<T> {
    private static RequestQueue queue;

    private final Context context;
    private final Class<T> modelClass;
    /** Whether the caller wants a progress shown; kept for the caller, no progress UI is drawn here. */
    protected final boolean showProgress;
    private final RequestListener<T> listener;

    protected ApiRequest(Context context, Class<T> modelClass, boolean showProgress, RequestListener<T> listener) {
        this.context = context;
        this.modelClass = modelClass;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    protected abstract String url();

    protected abstract Map<String, String> params();

    /**
     * Sends the request. shouldCache lets Volley keep the answer in its cache and serve it again;
     * false always asks the server.
     */
    public void request(boolean shouldCache) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        Request<T> request = new Request<T>(Request.Method.POST, url(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    T model = new Gson().fromJson(new String(response.data, "UTF-8"), modelClass);
                    return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }

            @Override
            public void cancel() {
                super.cancel();
                listener.onCanceled();
            }
        };
        request.setShouldCache(shouldCache);
        queue.add(request);
    }
}
