/*
 * Performs a blocking HTTP GET or POST with Apache HttpClient and returns the response body as a
 * string, or null on failure. GET parameters are appended to the URL as a query string, while POST
 * parameters are sent as a form-encoded body. The latest body is also kept in a static field
 * shared by every instance. Because the call blocks, it must run off the main thread, as
 * TopBackgroundParser's callers need to arrange.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
    private static final String TAG = "h";
	
	/**
	 * Values for the method argument of makeServiceCall.
	 */
	public final static int GET = 1;
	public final static int POST = 2;
    /**
     * Static and shared by all instances; a failed call leaves it null and returns null.
     */
    static String lastResponse;

    public ServiceHandler() {
	
	}

   public String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

    /**
     * A fresh DefaultHttpClient is built per call, so no cookies or connections carry between
     * calls. Checked exceptions are caught, and the method then returns null.
     */
    public String makeServiceCall(String url, int method,
			List<NameValuePair> params)
	{
		// Cleared first so a failed call does not return the previous body.
		lastResponse = null;
		try {
			// http client
			DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;

            // Checking http request method type
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				// adding post params
				if (params != null) {
					// Sends params as application/x-www-form-urlencoded, encoded with the entity's
					// default charset.
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				}
				
				httpResponse = httpClient.execute(httpPost);
				
			} else if (method == GET) {
				// appending params to url
				if (params != null) {
					// For params q=cats and page=2, the URL gains "?q=cats&page=2", each value
					// UTF-8 encoded.
					String paramString = URLEncodedUtils
							.format(params, "utf-8");
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);
				
				httpResponse = httpClient.execute(httpGet);

			}
            // Reads the whole body as text; on error the value stays null.
            lastResponse = EntityUtils.toString(httpResponse.getEntity());
		}
		catch (UnsupportedEncodingException e)
		{
            Log.v(TAG, "makeServiceCall UnsupportedEncodingException", e);
            Crashlytics.logException(e);
		}
		catch (ClientProtocolException e)
		{
            Log.v(TAG, "makeServiceCall ClientProtocolException", e);
            Crashlytics.logException(e);
		}
		catch (IOException e)
		{
            Log.v(TAG, "makeServiceCall IOException", e);
            Crashlytics.logException(e);
		}
		
        // This is the body text on success, or null after a caught exception.
        return lastResponse;
	}
	
}
