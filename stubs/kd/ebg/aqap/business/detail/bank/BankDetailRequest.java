// Stand-in for the bank-gateway platform: a transaction detail request.
package kd.ebg.aqap.business.detail.bank;

import kd.ebg.egf.common.model.bank.BankHeader;
import lombok.Data;

@Data
public class BankDetailRequest {

	private BankHeader header;
}
