// Stand-in for the bank-gateway platform's date helpers.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LocalDateUtil {

	public static String formatDate(LocalDate date) {
		return DateTimeFormatter.ISO_LOCAL_DATE.format(date);
	}
}
