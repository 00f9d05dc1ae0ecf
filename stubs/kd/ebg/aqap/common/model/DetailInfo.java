// Stand-in for the bank-gateway platform: one transaction detail record.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class DetailInfo {

	private String currency;
	private String busType;
	private BigDecimal creditAmount;
	private BigDecimal debitAmount;
	private String oppAccNo;
	private String oppAccName;
	private String oppBankName;
	private String kdFlag;
	private String payBankDetailSeqID;
	private String explanation;
	private String useCN;
	private LocalDateTime transTime;
	private LocalDate transDate;
	private BigDecimal balance;
	private String bizRefNo;
	private String bankDetailNo;
	private String transType;
	private String jsonMap;
	private String receiptNo;
}
