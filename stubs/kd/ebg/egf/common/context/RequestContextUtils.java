// Stand-in for the bank-gateway platform: the charset of the bank's packets, GBK unless the
// system property ebg.charset names another.
package kd.ebg.egf.common.context;

public class RequestContextUtils {

	public static String getCharset() {
		return System.getProperty("ebg.charset", "GBK");
	}
}
