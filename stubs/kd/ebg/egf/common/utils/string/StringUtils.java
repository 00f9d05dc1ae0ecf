// Stand-in for the bank-gateway platform's string helpers.
package kd.ebg.egf.common.utils.string;

import java.util.Objects;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return kd.bos.util.StringUtils.isEmpty(value);
	}

	public static boolean equals(String first, String second) {
		return Objects.equals(first, second);
	}

	public static String catWithSpace(String first, String second) {
		if (isEmpty(first)) {
			return second;
		}
		return isEmpty(second) ? first : first + " " + second;
	}
}
