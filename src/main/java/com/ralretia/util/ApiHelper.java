package com.ralretia.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;

/**
 * Calls to a web API that answers in JSON: the reply is read into a message of the type of the
 * prototype the caller names. JsonFormat takes no extension registry, so the registry the callers
 * hand on is not used.
 */
public class ApiHelper {

	/** GET url (which already holds its query). */
	protected Message sendRequest(String url, Message prototype, ExtensionRegistry registry) throws IOException, PBJSONException {
		// The registry argument is not used (see the class comment).
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return readReply(connection, prototype);
	}

	/** POST the form parameters to url, as application/x-www-form-urlencoded. */
	protected Message postRequest(String url, Message prototype, ExtensionRegistry registry, Map<String, String> form) throws IOException, PBJSONException {
		StringBuilder body = new StringBuilder();
		// Parameters go in the map's iteration order; URLEncoder writes spaces as '+', as this
		// content type expects.
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Streams the body without buffering it; exactly bytes.length bytes must be written or the
		// request fails.
		connection.setFixedLengthStreamingMode(bytes.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(bytes);
		}
		return readReply(connection, prototype);
	}

	private Message readReply(HttpURLConnection connection, Message prototype) throws IOException, PBJSONException {
		try {
			// Any status other than 200 is an error; the body of such a reply is never parsed.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + connection.getURL());
			Message.Builder builder = prototype.newBuilderForType();
			try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				PB2JSON.jsonToProtobuf(in, builder);
			}
			return builder.build();
		} finally {
			// Runs on success and on every error, so the connection is always released.
			connection.disconnect();
		}
	}
}
