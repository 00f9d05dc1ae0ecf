/*
 * Stand-in for the bank's front-end machine: a small HTTP server on the loopback address that
 * answers GetAccInfo and NTQABINF from an XML account data file.
 * Usage: FrontServer <dataFile> <port>
 */
package front;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class FrontServer {

	private static final Pattern ENCODING = Pattern.compile("encoding=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception {
		start(args[0], Integer.parseInt(args[1]));
	}

	public static HttpServer start(String dataFile, int port) throws Exception {
		Element accounts = new SAXBuilder().build(new File(dataFile)).getRootElement();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
			Matcher matcher = ENCODING.matcher(new String(body, StandardCharsets.ISO_8859_1));
			String charset = matcher.find() ? matcher.group(1) : "UTF-8";
			byte[] reply;
			try {
				Element request = new SAXBuilder().build(new ByteArrayInputStream(body)).getRootElement();
				reply = JDomUtils.root2String(answer(accounts, request), charset).getBytes(charset);
			} catch (Exception e) {
				reply = e.toString().getBytes(charset);
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	static Element answer(Element accounts, Element request) {
		String funnam = request.getChild("INFO").getChildTextTrim("FUNNAM");
		Element reply = new Element("CMBSDKPGK");
		Element info = JDomUtils.addChild(reply, "INFO");
		JDomUtils.addChild(info, "FUNNAM", funnam);
		Element query = request.getChild("GetAccInfo".equals(funnam) ? "SDKACINFX" : "NTQABINFY");
		// Only the GetAccInfo and NTQABINF function names are answered here, and any other name
		// gets RETCOD -1, while the bank's front end also serves its other transactions.
		if (!"GetAccInfo".equals(funnam) && !"NTQABINF".equals(funnam) || query == null) {
			return status(reply, info, "-1", "不支持的交易：" + funnam);
		}
		Element account = null;
		for (Element candidate : accounts.getChildren("account")) {
			if (candidate.getAttributeValue("BBKNBR").equals(query.getChildTextTrim("BBKNBR"))
					&& candidate.getAttributeValue("ACCNBR").equals(query.getChildTextTrim("ACCNBR"))) {
				account = candidate;
			}
		}
		if (account == null) {
			return status(reply, info, "-9", "分行号或账号不存在");
		}
		status(reply, info, "0", "");
		if ("GetAccInfo".equals(funnam)) {
			Element ntqacinfz = JDomUtils.addChild(reply, "NTQACINFZ");
			for (Attribute attribute : account.getAttributes()) {
				JDomUtils.addChild(ntqacinfz, attribute.getName(), attribute.getValue());
			}
			return reply;
		}
		DateTimeFormatter format = DateTimeFormatter.BASIC_ISO_DATE;
		LocalDate end = LocalDate.parse(query.getChildTextTrim("ENDDAT"), format);
		for (LocalDate day = LocalDate.parse(query.getChildTextTrim("BGNDAT"), format); !day.isAfter(end); day = day.plusDays(1)) {
			String amount = null;
			// The data file lists the recorded balances in date order.
			for (Element balance : account.getChildren("balance")) {
				if (balance.getAttributeValue("date").compareTo(day.format(format)) <= 0) {
					amount = balance.getAttributeValue("amount");
				}
			}
			if (amount != null) {
				Element ntqabinfz = JDomUtils.addChild(reply, "NTQABINFZ");
				JDomUtils.addChild(ntqabinfz, "ACCNBR", account.getAttributeValue("ACCNBR"));
				JDomUtils.addChild(ntqabinfz, "BALDAT", day.format(format));
				JDomUtils.addChild(ntqabinfz, "BALAMT", amount);
			}
		}
		return reply;
	}

	private static Element status(Element reply, Element info, String retcod, String errmsg) {
		JDomUtils.addChild(info, "RETCOD", retcod);
		JDomUtils.addChild(info, "ERRMSG", errmsg);
		return reply;
	}
}
