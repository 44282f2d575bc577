/*
 * Callbacks through which AuthAsyncTask returns a parsed reply or a failure.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import java.util.Map;

public interface AuthAsyncTaskListener {
    void onPostExecute(final Map<String, Object> response);
    void onPostError(Throwable throwable);
}
