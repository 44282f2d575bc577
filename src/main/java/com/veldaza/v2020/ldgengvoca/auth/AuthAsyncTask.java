/*
 * Posts login credentials and device details as a form-encoded body to a token endpoint over
 * HTTPS, then turns the JSON reply into nested maps and lists. execute builds the parameter map on
 * the calling thread and passes {listener, params, activity} to a fresh task. doInBackground posts
 * and parses, and onPostExecute, on the main thread, checks response.status. A non-negative status
 * goes to the listener's onPostExecute and a thrown failure to onPostError. A negative status
 * shows a notice dialog: confirming either starts a new task with the same array or opens an
 * update link, and cancelling reports an error.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.veldaza.v2020.ldgengvoca.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All three generic types are Object. The arguments are {listener, params map, activity}, and the
 * result is either the parsed map or a Throwable.
 */
public class AuthAsyncTask extends AsyncTask<Object, Object, Object> {
    public static final String API_DATA = "data";
    private static final String API_RESPONSE = "response";
    private static final String API_STATUS = "status";
    private static final String API_LOGIN_ID = "login_id";
    private static final String API_LOGIN_PASSWORD = "login_password";
    private static final String API_CLIENT = "client";
    private static final String API_LINK = "link";
    public static final String API_KEY_CLIENT_API_VERSION_VALUE = "3.0.0";
    private static final String API_LINK_TOKEN = "/";
    /**
     * Appended to the key for each element of a List value, giving repeated fields: a key tags
     * holding ["a","b"] encodes as tags%5B%5D=a&tags%5B%5D=b.
     */
    private static final String API_KEY_ARRAY = "[]";
    private static final String API_DEVICE_ID = "device_id";
    private static final String API_OS_TYPE = "os_type";
    private static final String API_OS_TYPE_ANDROID = "android";
    private static final String API_OS_VERSION = "os_version";
    private static final String API_CLIENT_ID = "client_id";
    private static final String API_CLIENT_VERSION = "client_version";
    private static final String API_CLIENT_API_VERSION = "client_api_version";
    private static final String API_GET_TOKEN_DEVICE = "device";

    /**
     * Held through WeakReferences so this task does not keep the listener or the activity
     * reachable; doInBackground fills both from the argument array.
     */
    private WeakReference<Activity> _activity;
    private WeakReference<AuthAsyncTaskListener> _listener;
    private static final boolean CONNECT_CACHES = false;
    /**
     * parse sets this as a system property, so it applies to the whole process, not just this
     * connection.
     */
    private static final String CONNECT_KEEP_ALIVE = "http.keepAlive";
    private static final String CONNECT_KEEP_ALIVE_DEFAULT = "false";
    public static final int CONNECT_TIMEOUT = 5 * 1000;
    /** How many times a dropped connection is tried again before the request fails. */
    private static final int CONNECT_RETRIES = 3;
    private static final String CONNECT_METHOD= "POST";
    private static final String CONNECT_REQUEST_CHARSET = "UTF-8";

    /**
     * Does not run this instance. It gathers the parameters on the calling thread, because they
     * need the activity, and starts a new task through repeat, passing the listener and activity
     * inside the argument array.
     */
    public void execute( Activity activity, String id, String password, AuthAsyncTaskListener listener) {
        Map<String, Object> params = getParams(activity, id, password);
        Object[] objects = { listener, params, activity };
        repeat(objects);
    }

    /**
     * An AsyncTask can execute only once, so every retry from a dialog needs a new instance, and
     * each new instance starts with _retries at 0.
     */
    protected static void repeat( Object[] objects ) {
        new AuthAsyncTask().execute(objects);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared here and filled in doInBackground, which runs afterwards.
        _activity = null;
        _listener = null;
        _taskParams = null;
    }

    /**
     * The whole argument array, kept so that a notice's confirm button can send the same request
     * again without rebuilding the parameters.
     */
    private Object[] _taskParams;
    /**
     * Counts EOF retries for this task only; the recursive calls in parse all share it.
     */
    private int _retries;

    /** Closing a notice without confirming reports an error, so the caller can take back its button. */
    private final DialogInterface.OnCancelListener _onNoticeCancel = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            // These dialogs keep the default cancelable setting, so the back key cancels them and
            // leads here.
            _listener.get().onPostError(new IOException("notice closed"));
        }
    };

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            // The casts follow the array order built in execute. A ClassCastException from a
            // different order is returned like any other failure.
            _listener = new WeakReference<>((AuthAsyncTaskListener)objects[0]);
            _activity = new WeakReference<>((Activity)objects[2]);
            _taskParams = objects;
            return parse((Map<String, Object>)objects[1]);
        }
        catch (Throwable e) {
            // Failures are returned rather than thrown, so onPostExecute can tell them apart with
            // instanceof.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        super .onPostExecute(object);
        AuthAsyncTaskListener listener = _listener.get();
        Activity activity = _activity.get();

        try {
            if( object instanceof Throwable ) {
                listener.onPostError((Throwable)object);
            }
            else {
                @SuppressWarnings("unchecked") Map<String, Object> response = (Map<String, Object>)object;
                // For a negative status the listener is not called here: a retried task reports, or
                // closing the notice reports an error.
                if( onPostCommon(response, activity) == true ) { listener.onPostExecute(response); }
            }
        }
        catch (Throwable e) {
            // Catches failures from onPostCommon, such as a missing response map or a non-Integer
            // status, and exceptions thrown by the listener's own onPostExecute.
            listener.onPostError(e);
        }
    }

    private Object parse( Map<String, Object> params ) throws IOException {
        try {
            System.setProperty(CONNECT_KEEP_ALIVE, CONNECT_KEEP_ALIVE_DEFAULT);
            HttpsURLConnection connection = null;
            OutputStream stream = null;
            BufferedWriter writer = null;
            BufferedReader reader = null;

            try {
                // Each call opens a new connection, writes the whole body, then reads the full
                // reply before parsing it as a single JSON object.
                URL url = new URL("https://auth.example/mobile/get_token");
                connection = (HttpsURLConnection)url.openConnection();
                connection.setUseCaches(CONNECT_CACHES);
                // Connecting and each read wait at most 5 * 1000 = 5000 ms.
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(CONNECT_TIMEOUT);
                connection.setRequestMethod(CONNECT_METHOD);
                connection.setDoOutput(true);
                // The body is written and flushed before getInputStream, which then waits for the
                // server's reply.
                stream = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(stream, CONNECT_REQUEST_CHARSET));
                writer.write(getParamsString(params).toString());
                writer.flush();
                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                StringBuilder string = new StringBuilder();
                String line;

                // Line breaks are dropped when the lines are joined. JSON allows them only as
                // whitespace between tokens, so the parsed result is unchanged.
                while ((line = reader.readLine()) != null) { string.append(line); }
                line = string.toString().trim();

                JSONObject json = new JSONObject(line);
                // convertMap returns null for an empty object. onPostCommon then fails when it
                // reads response from that null, and the failure reaches onPostError.
                Map<String, Object> map = convertMap(json);

                return map;
            }
            catch (EOFException e) {
                // the connection was dropped; send the request again, up to CONNECT_RETRIES times
                if (_retries++ == CONNECT_RETRIES) throw e;
                // While _retries reads 0, 1 or 2 the request is sent again. On the fourth EOF it
                // reads 3 and the exception is rethrown, so there are at most four attempts.
                return parse(params);
            }
            catch (Throwable th) {
                // Any other failure goes on, wrapped below, to the listener's onPostError.
                th.printStackTrace();
                throw th;
            }
            finally {
                // Each close has its own guard, so one failing close does not skip the rest;
                // disconnect runs last.
                if (writer != null){try{writer.close();}catch(Throwable th){}}
                if (stream != null){try{stream.close();}catch(Throwable th){}}
                if (reader != null){try{reader.close();}catch(Throwable th){}}
                if (connection != null){try{connection.disconnect();}catch(Throwable th){}}
            }
        }
        catch (Throwable e) {
            // Wraps every failure, including those rethrown by the handlers above.
            throw new IOException(e);
        }
    }

    /**
     * Every lookup comes before the first put, so if any lookup throws, the failure is swallowed
     * and an empty map is returned. A null id or password is left out.
     */
    protected static Map<String, Object> getParams( Activity activity, String id, String password ) {
        Map<String, Object> params = new HashMap<>();

        try {
            Application application = activity.getApplication();

            String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            String version = info.versionName;

            String device = Build.DEVICE + '/' + Build.MODEL;

            params.put(API_DEVICE_ID, device_id);
            if( id != null )params.put(API_LOGIN_ID, id);
            if( password != null )params.put(API_LOGIN_PASSWORD, password);

            params.put(API_OS_TYPE, API_OS_TYPE_ANDROID);
            // SDK_INT is boxed as an Integer, so getParamsString writes it through the Integer
            // branch.
            params.put(API_OS_VERSION, Build.VERSION.SDK_INT);
            params.put(API_CLIENT_ID, "ldgengvoca");
            params.put(API_CLIENT_VERSION, version);
            params.put(API_CLIENT_API_VERSION, API_KEY_CLIENT_API_VERSION_VALUE);
            params.put(API_GET_TOKEN_DEVICE, device);
        }
        catch (Throwable th) {
        }

        return params;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both sides in UTF-8. The
     * order follows HashMap iteration, so it is not fixed: {os_type=android, os_version=29} can
     * give "os_type=android&os_version=29" or the reverse. A value of any other type, or null
     * (such as a null device_id), is skipped.
     */
    protected StringBuilder getParamsString(Map<String, Object> params) throws Throwable {
        try {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;

            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object value = e.getValue();

                if( value instanceof List<?> ) {
                    for( Object data : (List<?>)value ) {
                        // isFirst is shared by all entries and list elements, so '&' goes before
                        // every pair except the very first.
                        if( isFirst == true) {
                            isFirst = false;
                        }
                        else {
                            sb.append("&");
                        }
                        sb.append( URLEncoder.encode(e.getKey() + API_KEY_ARRAY, CONNECT_REQUEST_CHARSET) );
                        sb.append("=");
                        if( data instanceof Integer ) {
                            sb.append( URLEncoder.encode( Integer.toString((Integer)data), CONNECT_REQUEST_CHARSET) );
                        }
                        else if( data instanceof String ) {
                            sb.append( URLEncoder.encode( (String)data, CONNECT_REQUEST_CHARSET) );
                        }
                        else {
                            sb.append( URLEncoder.encode( (String)data, CONNECT_REQUEST_CHARSET) );
                        }
                    }
                }
                else if( value instanceof String ) {
                    if( isFirst == true) {
                        isFirst = false;
                    }
                    else {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(e.getKey(), CONNECT_REQUEST_CHARSET));
                    sb.append("=");
                    sb.append(URLEncoder.encode((String)value, CONNECT_REQUEST_CHARSET));
                }
                else if( value instanceof Integer ) {
                    if( isFirst == true) {
                        isFirst = false;
                    }
                    else {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(e.getKey(), CONNECT_REQUEST_CHARSET));
                    sb.append("=");
                    sb.append(URLEncoder.encode( Integer.toString((Integer)value), CONNECT_REQUEST_CHARSET));
                }
                else if( value instanceof Long ) {
                    if( isFirst == true) {
                        isFirst = false;
                    }
                    else {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(e.getKey(), CONNECT_REQUEST_CHARSET));
                    sb.append("=");
                    sb.append(URLEncoder.encode( Long.toString((Long)value), CONNECT_REQUEST_CHARSET));
                }
            }
            return sb;
        }
        catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Converts nested values recursively. An empty nested object or array comes back as null and
     * is left out of its parent, so {"a":{},"b":[1]} gives {b=[1]}. Returns null, instead of
     * throwing, for an empty object or any failure.
     */
    private static Map<String, Object> convertMap( JSONObject jsonObject ) {
        Map<String, Object> map = null;
        try {
            map = new HashMap<>();
            @SuppressWarnings("unchecked") Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jsonObject.get(key);

                if( value instanceof JSONArray ) {
                    value = convertList((JSONArray)value);
                }
                else if(value instanceof JSONObject) {
                    value = convertMap((JSONObject)value);
                }

                if( value != null ) map.put(key, value);
            }
            if( map.size() > 0 ) {
            }
            else {
                map = null;
            }
        }
        catch(Throwable th) {
            map = null;
        }
        return map;
    }

    /**
     * Follows the same rules as convertMap: an empty array gives null, and an element that
     * converts to null is dropped, so [[],2] becomes [2].
     */
    private static List<Object> convertList(JSONArray jsonArray) {
        List<Object> list = null;
        try {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONArray) {
                    value = convertList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = convertMap((JSONObject) value);
                }
                if (value != null) list.add(value);
            }
            if( list.size() > 0 ) {
            }
            else {
                list = null;
            }
        }
        catch(Throwable th) {
            list = null;
        }
        return list;
    }

    private boolean onPostCommon( Map<String, Object> response, final Activity activity ) {
        @SuppressWarnings("unchecked") Map<String, Object> data_response = (Map<String, Object>)response.get(API_RESPONSE);
        // The status is unboxed from an Integer; a missing response map, a missing status or any
        // other type throws to onPostExecute's catch.
        int status = (int)data_response.get(API_STATUS);
        if( status >= 0 ) {
            return true;
        } else if (status == -200) {
            // the client must be updated
            onPostNoticeClientUpdate(response, activity);

        } else if (status == -100) {
            // the server is under maintenance
            onPostNoticeConstruction(response, activity);

        } else {
            // For any other negative status, confirming sends the same request again in a new
            // task, with no limit on how many times.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.activity_auth_alert_msg)
                   .setTitle(R.string.activity_auth_alert_title)
                   .setNegativeButton( R.string.activity_auth_alert_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AuthAsyncTask.repeat( _taskParams );
                                }
                            } )
                   .setOnCancelListener(_onNoticeCancel);
            builder.create().show();
        }

        return false;
    }

    private void onPostNoticeConstruction( final Map<String, Object> response, final Activity activity ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.activity_auth_construction_msg)
                .setTitle(R.string.activity_auth_construction_title)
                .setNegativeButton( R.string.activity_auth_alert_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        repeat( _taskParams );
                    }
                } )
                .setOnCancelListener(_onNoticeCancel);
        builder.create().show();
    }

    private void onPostNoticeClientUpdate( final Map<String, Object> response, final Activity activity ) {
        try {
            // Reads data.client.link. If a level is missing or has the wrong type, the throwable
            // is swallowed: no dialog appears and the listener gets neither callback.
            @SuppressWarnings("unchecked") Map<String, Object> client = (Map<String, Object>)((Map<String, Object>)response.get(AuthAsyncTask.API_DATA)).get(API_CLIENT);
            final String link = (String)client.get(API_LINK);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.activity_auth_client_update_msg)
                    .setTitle(R.string.activity_auth_client_update_title)
                    .setNegativeButton( R.string.activity_auth_alert_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the link with ACTION_VIEW and calls no listener
                                    // method.
                                    Intent intent = new Intent( Intent.ACTION_VIEW );
                                    intent.setData( Uri.parse( link) );
                                    activity.startActivity( intent );
                                }
                            } )
                    .setOnCancelListener(_onNoticeCancel);
            builder.create().show();
        }
        catch (Throwable th) {
        }

    }
}
