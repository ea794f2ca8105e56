/*
 * Fetches a URL with HttpURLConnection and returns the whole body as a UTF-8 string. Any status
 * other than 200, and any I/O error, gives null, so callers must check for null.
 */
package com.zalneno.regularcoupon.parser;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP call to the web service and hands back the body of its answer.
 */
public class ServiceHandler {

	public final static int GET = 1;

	/**
	 * method 1 is GET, any other POST. Returns the response body, or null when the call fails.
	 */
	public String makeServiceCall(String url, int method) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Only the verb changes; no request body or headers are written, even for POST.
			connection.setRequestMethod(method == GET ? "GET" : "POST");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("ServiceHandler", "Call to " + url + " failed", e);
			return null;
		} finally {
			// Runs on every path, including the early null return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
