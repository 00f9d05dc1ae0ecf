/*
 * The plug-in's business settings, read from cmb_dc_config.properties; a JVM system property of the
 * same key wins.
 */
package kd.ebg.aqap.banks.cmb.dc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class BankBusinessConfig {

	/**
	 * Loaded once, when the class initializes; the file only supplies the defaults that get()
	 * falls back to.
	 */
	private static final Properties config = loadProperties("/cmb_dc_config.properties");

	/**
	 * Reads the resource as UTF-8 rather than ISO-8859-1, which Properties.load(InputStream) would
	 * use, so Chinese keys such as the city names in cmb_dc_area.properties match. An IOException
	 * is rethrown unchecked so static field initializers can call this.
	 */
	public static Properties loadProperties(String resource) {
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(BankBusinessConfig.class.getResourceAsStream(resource),
				StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	private static String get(String key) {
		// A key found in neither place gives null.
		return System.getProperty(key, config.getProperty(key));
	}

	/** 现金池子公司协议序号 */
	public static String getCRPSEQ(String accNo) {
		// The key is the prefix plus the account number, e.g. CRPSEQ.755900000310001.
		return get("CRPSEQ." + accNo);
	}

	/** 现金池协议编号 */
	public static String getCRSCOD(String accNo) {
		return get("CRSCOD." + accNo);
	}

	/** INTCOD为S时，当前、上日及可用余额是否都取账面余额ACCBLV */
	public static boolean isChooseACCBLV() {
		// An unset key gives false, because parseBoolean(null) is false and only "true", in any
		// letter case, is true.
		return Boolean.parseBoolean(get("isChooseACCBLV"));
	}

	/** INTCOD为S时，上日余额是否取账面余额，否则查询历史余额 */
	public static boolean lastDayBalIsAccblv() {
		return Boolean.parseBoolean(get("lastDayBalIsAccblv"));
	}
}
