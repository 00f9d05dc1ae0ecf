/*
 * The branch numbers (BBKNBR) of the bank's cities, read from cmb_dc_area.properties.
 */
package kd.ebg.aqap.banks.cmb.dc.area;

import java.util.Properties;

import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class CMBStore {

	private static final CMBStore INSTANCE = new CMBStore();

	private final Properties areaCodes = BankBusinessConfig.loadProperties("/cmb_dc_area.properties");

	public static CMBStore getInstance() {
		return INSTANCE;
	}

	public String getAreaCode(BankAcnt acnt) {
		return areaCodes.getProperty(acnt.getArea());
	}
}
