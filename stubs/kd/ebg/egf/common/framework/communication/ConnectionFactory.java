// Stand-in for the bank-gateway platform: POSTs a packet, in the request context's charset and with
// the headers set on it, to the bank's front end at the system property ebg.front.url.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.io.ByteStreams;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ConnectionFactory {

	private final Map<String, String> headers = new LinkedHashMap<>();

	public void setHttpHeader(String name, String value) {
		headers.put(name, value);
	}

	public String send(String packet) {
		String charset = RequestContextUtils.getCharset();
		try {
			URL url = new URL(System.getProperty("ebg.front.url", "http://localhost:8081/"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			headers.forEach(connection::setRequestProperty);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(packet.getBytes(charset));
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(ByteStreams.toByteArray(in), charset);
			}
		} catch (IOException e) {
			throw EBExceiptionUtil.serviceException(e.toString());
		}
	}
}
