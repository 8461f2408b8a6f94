/*
 * Sends one HTTP POST with an optional string body and returns the reply body as one string. The
 * connection is opened, then the body is written, then the reply is read. An IOException from any
 * step reaches the caller after the finally block releases whatever was opened.
 */
package com.lanravik.lanravik.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPoster {

	public static String post(String url, String postData, int readTimeoutMillis, int connectTimeoutMillis) throws IOException {
		HttpURLConnection connection = null;
		BufferedWriter writer = null;
		BufferedReader reader = null;
		String result;

		// Each timeout outside 1000 to 60000 ms becomes 30000: 500 or 90000 turns into 30000,
		// while 1000 and 60000 are kept.
		if ((readTimeoutMillis < 1000) || (readTimeoutMillis > 60000))
			readTimeoutMillis = 30000;
		if ((connectTimeoutMillis < 1000) || (connectTimeoutMillis > 60000))
			connectTimeoutMillis = 30000;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(readTimeoutMillis);
			connection.setConnectTimeout(connectTimeoutMillis);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.connect();

			if (postData!=null) {
				writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
				writer.write(postData);
				writer.flush();
			}

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			// readLine strips line ends, so a two-line reply comes back joined with no separator.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}

			result = stringBuilder.toString();

		} finally {
			if (reader != null)
				reader.close();
			if (connection != null)
				connection.disconnect();
			if (writer != null)
				writer.close();
		}

		return result;
	}
}
