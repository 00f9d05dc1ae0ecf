// Stand-in for the bank-gateway platform: the balance service the platform calls.
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public interface IBalance {

	EBBankBalanceResponse balance(BankBalanceRequest request);
}
