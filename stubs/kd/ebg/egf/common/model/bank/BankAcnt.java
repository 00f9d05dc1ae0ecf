// Stand-in for the bank-gateway platform: a bank account and the city it was opened in.
package kd.ebg.egf.common.model.bank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BankAcnt {

	private String accNo;
	private String area;
}
