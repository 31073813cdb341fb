/*
 * Sends fire-and-forget GET requests in the background and builds URL query strings.
 * doInBackground sends one GET per URL passed to execute, ignores the responses and only logs
 * failures. buildQuery is a standalone static helper.
 */
package com.drasano.wonderland.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest extends AsyncTask<String, Integer, Void>{

	@Override
	protected Void doInBackground(String... params) {
		int count = params.length;
	      for (int i = 0; i < count; i++) {
	    	  // A fresh client is made for each URL.
	    	  HttpClient hClient = new DefaultHttpClient();
		      try { 
		        hClient.execute(new HttpGet(params[i]));
		      } catch (Exception e) {
		        Log.w("HttpRequest", e.toString());
		      }
		}
	    return null;
	}

	/**
	 * A null map returns null. Otherwise, non-null entries are joined as key=value with "&" in
	 * HashMap iteration order, and only the values are URL-encoded. For example, {a="x y", b=null}
	 * gives "a=x+y", and an empty map gives "".
	 */
	public static String buildQuery(HashMap<String, String> info){
		String result = null;
		if (info != null) {
			try {
				result = "";
				for (int i = 0; i < info.keySet().size(); i++) {
					String key = (String) info.keySet().toArray()[i];
					if (info.get(key) != null) {
						if (result.length() > 0) {
							result += "&";
						}
						result += key + "=" + URLEncoder.encode(info.get(key), "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				// If this is reached, the method returns whatever was built so far.
				Log.v("SWaves API", "failed to build query");
			}
		}
		return result;
	}
}
