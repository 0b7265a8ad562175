package com.fendebex.backgrounderaser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a service answer as text; called off the main thread. */
public class ccServiceHandler {

	/**
	 * GETs the url (method 1, the only one callers use) and gives the body, or null when the
	 * request fails, the server answers an error or the body is empty.
	 */
	public String makeServiceCall(String url, int method) {
		try {
			HttpURLConnection ccconn = (HttpURLConnection) new URL(url).openConnection();
			ccconn.setRequestMethod("GET");
			InputStream ccin = ccconn.getInputStream();
			ByteArrayOutputStream ccbody = new ByteArrayOutputStream();
			byte[] ccbuf = new byte[4096];
			int ccn;
			while ((ccn = ccin.read(ccbuf)) != -1) {
				ccbody.write(ccbuf, 0, ccn);
			}
			ccin.close();
			ccconn.disconnect();
			return ccbody.size() == 0 ? null : ccbody.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
