package com.solvarix.util;

import android.os.AsyncTask;

import com.solvarix.pregnancy_tools.SimpleResponseResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the uploads that POST a JSON body and read a {"response": true|false} reply.
 */
public class BasePostRequestTask extends AsyncTask<String, Void, SimpleResponseResult> {

	/**
	 * POSTs the JSON body to the url and returns the reply text.
	 */
	protected String sendRequest(String urlString, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		conn.setReadTimeout(30000);
		conn.setConnectTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();

		InputStream inputStream = conn.getInputStream();
		String output = StringUtil.convertInputStream(inputStream);
		inputStream.close();

		return output;
	}

	@Override
	protected SimpleResponseResult doInBackground(String... params) {
		return null;
	}
}
