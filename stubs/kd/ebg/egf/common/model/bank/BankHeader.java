// Stand-in for the bank-gateway platform: a request's header, the account and the bank currency.
package kd.ebg.egf.common.model.bank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BankHeader {

	private BankAcnt acnt;
	private String bankCurrency;
}
