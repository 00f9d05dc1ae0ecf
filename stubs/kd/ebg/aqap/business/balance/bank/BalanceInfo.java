// Stand-in for the bank-gateway platform: one account's balances.
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Data;

@Data
public class BalanceInfo {

	private BankAcnt bankAcnt;
	private String bankCurrency;
	private BigDecimal currentBalance;
	private BigDecimal availableBalance;
	private BigDecimal lastDayAvlBalance;
	private LocalDateTime balanceDateTime;
}
