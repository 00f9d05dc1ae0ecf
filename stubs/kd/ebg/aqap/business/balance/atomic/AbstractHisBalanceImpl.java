// Stand-in for the bank-gateway platform: the history balance service, run the same way as a
// balance service.
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public abstract class AbstractHisBalanceImpl extends AbstractBalanceImpl {

	public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
		return balance(request);
	}
}
