// Stand-in for the bank-gateway platform: the context of the current request.
package kd.ebg.egf.common.context;

public class EBContext {

	private static final EBContext CONTEXT = new EBContext();

	public static EBContext getContext() {
		return CONTEXT;
	}

	public String getCharsetName() {
		return RequestContextUtils.getCharset();
	}
}
