/*
 * Queries an account's day-end balances through the NTQABINF XML transaction for the request's start
 * and end dates. Each NTQABINFZ of the reply becomes one BalanceInfo whose current balance is BALAMT.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractHisBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * pack and parse are the two halves of one NTQABINF exchange, and both read the same request.
 */
public class HisBalanceImpl extends AbstractHisBalanceImpl {

	@Override
	public String pack(BankBalanceRequest request) {
		// Only the first account is put in the packet, and an empty list fails here. parse can
		// still match reply records against every account in the list.
		BankAcnt acnt = request.getBankAcntList().get(0);
		Element root = CMB_DC_Packer.packRoot("NTQABINF");
		Element ntqabinfy = JDomUtils.addChild(root, "NTQABINFY");
		// The branch number is looked up from the account's area in cmb_dc_area.properties, and an
		// area missing from that file gives null.
		JDomUtils.addChild(ntqabinfy, "BBKNBR", CMBStore.getInstance().getAreaCode(acnt));
		JDomUtils.addChild(ntqabinfy, "ACCNBR", acnt.getAccNo());
		// Dates are sent as yyyyMMdd. A request whose start or end date is null fails here with a
		// NullPointerException.
		JDomUtils.addChild(ntqabinfy, "BGNDAT", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
		JDomUtils.addChild(ntqabinfy, "ENDDAT", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
		return JDomUtils.root2String(root, RequestContextUtils.getCharset());
	}

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
		Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
		CMB_DC_Parser.checkResponse(CMB_DC_Parser.parseINFO(root));
		List<BalanceInfo> balances = new ArrayList<>();
		// Each NTQABINFZ becomes one BalanceInfo, in reply order, and a reply without any gives an
		// empty list.
		for (Element ntqabinfz : root.getChildren("NTQABINFZ")) {
			BalanceInfo info = new BalanceInfo();
			// Only the current balance is filled from BALAMT; the available and last-day balances
			// stay unset.
			setCurrentBalance(info, ntqabinfz.getChildTextTrim("BALAMT"));
			// The reply's ACCNBR picks the matching account from the request list, not simply the
			// account that was sent.
			setBankAcnt(info, request.getBankAcntList(), ntqabinfz.getChildTextTrim("ACCNBR"));
			// BALDAT is read as yyyyMMdd and stored as midnight of that day.
			LocalDate balanceDate = LocalDate.parse(ntqabinfz.getChildTextTrim("BALDAT"), DateTimeFormatter.BASIC_ISO_DATE);
			info.setBalanceDateTime(balanceDate.atStartOfDay());
			balances.add(info);
		}
		return new EBBankBalanceResponse(balances);
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "NTQABINF";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_1", "ebg-aqap-banks-cmb-dc", new Object[] {});
	}
}
