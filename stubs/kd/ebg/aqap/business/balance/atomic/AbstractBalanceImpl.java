// Stand-in for the bank-gateway platform: runs a balance service (pack, configure the connection,
// send to the bank's front end, parse) and matches the bank's account and currency to the request.
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractBalanceImpl {

	private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBalanceImpl.class);

	public abstract String pack(BankBalanceRequest request);

	public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr);

	public abstract String getDeveloper();

	public abstract String getBizCode();

	public abstract String getBizDesc();

	public void configFactory(ConnectionFactory factory) {
	}

	public EBBankBalanceResponse balance(BankBalanceRequest request) {
		logger.info(getBizCode() + " " + getBizDesc() + " " + getDeveloper());
		ConnectionFactory factory = new ConnectionFactory();
		configFactory(factory);
		return parse(request, factory.send(pack(request)));
	}

	public void setCurrentBalance(BalanceInfo info, String balance) {
		info.setCurrentBalance(new BigDecimal(balance));
	}

	public void setAvailableBalance(BalanceInfo info, String balance) {
		info.setAvailableBalance(new BigDecimal(balance));
	}

	public void setBankAcnt(BalanceInfo info, List<BankAcnt> acnts, String accNo) {
		for (BankAcnt acnt : acnts) {
			if (acnt.getAccNo().equals(accNo)) {
				info.setBankAcnt(acnt);
				return;
			}
		}
		throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的账号%s不在查询的账号中。",
				"AbstractBalanceImpl_1", "ebg-aqap-business", new Object[] {}), accNo));
	}

	public void setBankCurrency(BalanceInfo info, String requestCurrency, String bankCurrency) {
		if (!requestCurrency.equalsIgnoreCase(bankCurrency)) {
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询币种%1$s与银行返回的币种%2$s不符。",
					"AbstractBalanceImpl_2", "ebg-aqap-business", new Object[] {}), requestCurrency, bankCurrency));
		}
		info.setBankCurrency(bankCurrency);
	}
}
