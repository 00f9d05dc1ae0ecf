// Stand-in for the bank-gateway platform: a detail record as JSON and the receipt number derived
// from the account, the date and that JSON.
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;

import org.jdom2.Element;

public class MatchRule {

	private static final MatchRule INSTANCE = new MatchRule();

	public static MatchRule getInstance() {
		return INSTANCE;
	}

	public String getDetailJsonWithStructuredData(Element element) {
		JsonObject json = new JsonObject();
		for (Element child : element.getChildren()) {
			json.addProperty(child.getName(), child.getTextTrim());
		}
		return json.toString();
	}

	public String getReceiptNo(String accNo, String transDate, String json) {
		String data = accNo + "|" + transDate + "|" + json;
		return Hashing.sha256().hashString(data, StandardCharsets.UTF_8).toString().substring(0, 32);
	}
}
