// Stand-in for the bank-gateway platform: the Chinese name of an ISO currency code.
package kd.ebg.aqap.common.framework.utils;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

	public static String getCurrencyName(String code) {
		try {
			return Currency.getInstance(code.toUpperCase(Locale.ROOT)).getDisplayName(Locale.CHINA);
		} catch (IllegalArgumentException e) {
			return code;
		}
	}
}
