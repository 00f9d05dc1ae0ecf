/*
 * Stand-in for the host platform's part: builds a request the way the bank-gateway platform does,
 * calls one of the plug-in's services and prints each result on a line.
 * Usage: Example <today|cashpool|detail> <accNo> <area> <currency> [detailReply.xml]
 */
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.google.common.collect.Lists;

import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.banks.cmb.dc.service.balance.CashPoolTodayBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankHeader;

public class Example {

	public static void main(String[] args) throws Exception {
		BankAcnt acnt = new BankAcnt(args[1], args[2]);
		BankHeader header = new BankHeader(acnt, args[3]);
		List<?> results;
		try {
			if ("detail".equals(args[0])) {
				BankDetailRequest request = new BankDetailRequest();
				request.setHeader(header);
				// The detail reply comes from the file named by the fifth argument rather than
				// from the bank, so only the parse step of a detail query is run here.
				String reply = new String(Files.readAllBytes(Paths.get(args[4])), StandardCharsets.UTF_8);
				results = CMB_DC_Parser.parseDetails(request, reply);
			} else {
				BankBalanceRequest request = new BankBalanceRequest();
				request.setHeader(header);
				request.setBankAcntList(Lists.newArrayList(acnt));
				IBalance service = "cashpool".equals(args[0]) ? new CashPoolTodayBalanceImpl() : new TodayBalanceImpl();
				results = service.balance(request).getBalances();
			}
		} catch (EBServiceException e) {
			System.out.println(e.getMessage());
			System.exit(1);
			return;
		}
		results.forEach(System.out::println);
	}
}
