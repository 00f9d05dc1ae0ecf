// Stand-in for the bank-gateway platform's string helpers.
package kd.bos.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
