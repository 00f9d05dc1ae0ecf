/*
 * Asks the bank for an account's currency: TodayBalanceImpl's GetAccInfo packet, and a parse that
 * keeps only the returned CCYNBR, with no check against the requested currency.
 */
package kd.ebg.aqap.banks.cmb.dc.service.detail;

import com.google.common.collect.Lists;

import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.banks.cmb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CurrencyImpl extends TodayBalanceImpl {

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
		Element root = JDomUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
		CMB_DC_Parser.checkResponse(CMB_DC_Parser.parseINFO(root));
		BalanceInfo info = new BalanceInfo();
		info.setBankCurrency(root.getChild("NTQACINFZ").getChildTextTrim("CCYNBR"));
		return new EBBankBalanceResponse(Lists.newArrayList(info));
	}
}
