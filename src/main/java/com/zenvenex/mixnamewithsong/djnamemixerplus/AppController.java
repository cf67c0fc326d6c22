/*
 * Keeps the running Application object in a static field set in onCreate, and builds a single
 * Volley RequestQueue on the application context the first time it is asked for. Requests added
 * through addToRequestQueue share that one queue, and each is tagged so it can be looked up later.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
    public RequestQueue requestQueue;
    public static AppController instance;
    public static final String TAG = AppController.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Built lazily, so the first caller pays the setup cost and later calls reuse the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
