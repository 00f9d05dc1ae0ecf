// Stand-in for the bank-gateway platform: a balance request.
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankHeader;
import lombok.Data;

@Data
public class BankBalanceRequest {

	private BankHeader header;
	private List<BankAcnt> bankAcntList;
	private LocalDate startDate;
	private LocalDate endDate;

	public BankAcnt getAcnt() {
		return header.getAcnt();
	}

	public String getBankCurrency() {
		return header.getBankCurrency();
	}
}
