/*
 * Runs the balance services and the detail parser end to end against FrontServer. FrontServer is
 * started once for the class on a free port with the account data file, and its address goes into
 * the ebg.front.url system property. Switches and cash pool settings are set as system properties,
 * which BankBusinessConfig looks up ahead of its file on every call, so they take effect without a
 * reload. clearSettings removes them after each test, so no result depends on the order in which
 * tests run.
 */
package kd.ebg.aqap.banks.cmb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.HttpServer;

import front.FrontServer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.banks.cmb.dc.service.balance.CashPoolTodayBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CmbDcJobsTest {

	/**
	 * Each account is found in the front server's data by this number together with the branch
	 * number its area maps to, so changing one means the data must change to match.
	 */
	private static final String ORDINARY = "755900000110001";
	private static final String INTCOD_S = "100900000210001";
	private static final String CASH_POOL = "755900000310001";
	/**
	 * These are all the settings a test sets. ebg.front.url stays out of this list because it must
	 * last for the whole class.
	 */
	private static final String[] SETTINGS = {"isChooseACCBLV", "lastDayBalIsAccblv", "CRPSEQ." + CASH_POOL,
			"CRSCOD." + CASH_POOL, "CRPSEQ." + INTCOD_S, "CRSCOD." + INTCOD_S};

	private static HttpServer front;

	@BeforeAll
	static void startFront() throws Exception {
		// Port 0 lets the system choose a free port, which the next line reads back from the
		// server's address.
		front = FrontServer.start("stubs/front/accounts.xml", 0);
		System.setProperty("ebg.front.url", "http://localhost:" + front.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stopFront() {
		front.stop(0);
	}

	@AfterEach
	void clearSettings() {
		for (String key : SETTINGS) {
			System.clearProperty(key);
		}
	}

	/**
	 * The header and the one-entry account list name the same account, and the start and end dates
	 * stay null.
	 */
	private static BankBalanceRequest request(String accNo, String area, String currency) {
		BankAcnt acnt = new BankAcnt(accNo, area);
		BankBalanceRequest request = new BankBalanceRequest();
		request.setHeader(new BankHeader(acnt, currency));
		request.setBankAcntList(Lists.newArrayList(acnt));
		return request;
	}

	/**
	 * Fails the test unless exactly one balance comes back.
	 */
	private static BalanceInfo balance(IBalance service, BankBalanceRequest request) {
		List<BalanceInfo> balances = service.balance(request).getBalances();
		assertEquals(1, balances.size());
		return balances.get(0);
	}

	private static void assertBalances(String current, String lastDay, String available, BalanceInfo info) {
		// BigDecimal.equals also compares scale, so 1000.00 and 1000.0 differ. Each expected
		// string must therefore carry the scale the service produces, such as the 0.0 last-day
		// balance of cash pool accounts.
		assertEquals(new BigDecimal(current), info.getCurrentBalance());
		assertEquals(new BigDecimal(lastDay), info.getLastDayAvlBalance());
		assertEquals(new BigDecimal(available), info.getAvailableBalance());
	}

	@Test
	void todayBalanceOfOrdinaryAccount() {
		BalanceInfo info = balance(new TodayBalanceImpl(), request(ORDINARY, "深圳", "CNY"));
		assertBalances("1200.50", "1000.00", "1100.50", info);
		assertEquals(ORDINARY, info.getBankAcnt().getAccNo());
		assertEquals("CNY", info.getBankCurrency());
	}

	@Test
	void intcodSTakesLedgerBalanceOnlyWithSwitchOn() {
		// With both switches on, the INTCOD S account's current, last-day and available balances
		// all equal the ledger balance, 5000.00.
		System.setProperty("lastDayBalIsAccblv", "true");
		System.setProperty("isChooseACCBLV", "true");
		assertBalances("5000.00", "5000.00", "5000.00", balance(new TodayBalanceImpl(), request(INTCOD_S, "北京", "CNY")));
	}

	@Test
	void lastDayBalanceComesFromHistoryQuery() {
		BankBalanceRequest request = request(INTCOD_S, "北京", "CNY");
		// With the switches off, the last-day balance of 4800.00 comes from a history query, for
		// which the service sets the request's start date to yesterday.
		assertBalances("5300.00", "4800.00", "5200.00", balance(new TodayBalanceImpl(), request));
		assertEquals(LocalDate.now().minusDays(1), request.getStartDate());

		System.setProperty("lastDayBalIsAccblv", "true");
		// A fresh request is needed because the first one now carries a start date.
		request = request(INTCOD_S, "北京", "CNY");
		// With lastDayBalIsAccblv on, the last-day balance is the ledger 5000.00 and the start
		// date stays null, so no history query was built. Current and available stay 5300.00 and
		// 5200.00 because isChooseACCBLV is off.
		assertBalances("5300.00", "5000.00", "5200.00", balance(new TodayBalanceImpl(), request));
		assertNull(request.getStartDate());
	}

	@Test
	void todayBalanceServiceErrors() {
		// Asking for USD on a CNY account fails, and the message names both currencies in Chinese.
		EBServiceException currency = assertThrows(EBServiceException.class,
				() -> new TodayBalanceImpl().balance(request(ORDINARY, "深圳", "USD")));
		assertTrue(currency.getMessage().contains("美元") && currency.getMessage().contains("人民币"), currency.getMessage());
		// The ordinary account paired with the 北京 branch number matches no account in the data, so
		// the front server answers RETCOD -9 and the message must contain it.
		EBServiceException unknown = assertThrows(EBServiceException.class,
				() -> new TodayBalanceImpl().balance(request(ORDINARY, "北京", "CNY")));
		assertTrue(unknown.getMessage().contains("-9"), unknown.getMessage());
	}

	@Test
	void todayBalanceOfCashPoolAccount() {
		// Both CRPSEQ and CRSCOD are set, and the last-day balance then comes back as 0.0.
		System.setProperty("CRPSEQ." + CASH_POOL, "000001");
		System.setProperty("CRSCOD." + CASH_POOL, "N0001");
		BalanceInfo info = balance(new CashPoolTodayBalanceImpl(), request(CASH_POOL, "深圳", "CNY"));
		assertBalances("50.00", "0.0", "250.00", info);
		assertEquals(CASH_POOL, info.getBankAcnt().getAccNo());
	}

	@Test
	void cashPoolNeedsBothSettingsAndIntcodSTakesLedgerBalance() {
		System.setProperty("CRPSEQ." + CASH_POOL, "000001");
		// With CRSCOD missing, the cash pool service fails.
		assertThrows(EBServiceException.class,
				() -> new CashPoolTodayBalanceImpl().balance(request(CASH_POOL, "深圳", "CNY")));
		// Through the cash pool service, the INTCOD S account gets its ledger balance as current
		// and available even with both switches cleared.
		System.setProperty("CRPSEQ." + INTCOD_S, "000002");
		System.setProperty("CRSCOD." + INTCOD_S, "N0002");
		assertBalances("5000.00", "0.0", "5000.00", balance(new CashPoolTodayBalanceImpl(), request(INTCOD_S, "北京", "CNY")));
	}

	/**
	 * The header's USD differs from the CNY asserted for every record below, which shows the
	 * currency is taken from the reply, not from the request.
	 */
	private static List<DetailInfo> details(String reply) {
		BankDetailRequest request = new BankDetailRequest();
		request.setHeader(new BankHeader(new BankAcnt(ORDINARY, "深圳"), "USD"));
		return CMB_DC_Parser.parseDetails(request, reply);
	}

	@Test
	void transactionDetailsOfSampleReply() throws Exception {
		// The sample reply file is read as UTF-8.
		List<DetailInfo> details = details(new String(Files.readAllBytes(Paths.get("stubs/front/detail-reply.xml")),
				StandardCharsets.UTF_8));
		assertEquals(4, details.size());
		for (DetailInfo detail : details) {
			assertEquals("CNY", detail.getCurrency());
		}
		DetailInfo income = details.get(0);
		assertEquals(new BigDecimal("500.00"), income.getCreditAmount());
		assertEquals(BigDecimal.ZERO, income.getDebitAmount());
		assertEquals("深圳甲公司", income.getOppAccName());
		assertEquals("KD", income.getKdFlag());
		assertEquals("B20261201", income.getPayBankDetailSeqID());
		assertEquals("货款", income.getExplanation());
		// The second record's receipt number must be the first's with -0001 appended.
		assertEquals(income.getReceiptNo() + "-0001", details.get(1).getReceiptNo());

		DetailInfo expense = details.get(2);
		assertEquals(new BigDecimal("200.00"), expense.getDebitAmount());
		assertEquals(BigDecimal.ZERO, expense.getCreditAmount());
		assertEquals("755900009910001", expense.getOppAccNo());
		// The opposite bank name is expected as an empty string, not null.
		assertEquals("", expense.getOppBankName());
		assertEquals("P0002", expense.getPayBankDetailSeqID());
		assertEquals("下拨", expense.getUseCN());
		assertEquals("autotransdown", expense.getTransType());

		DetailInfo cstc = details.get(3);
		assertEquals("autotransdown", cstc.getTransType());
		assertEquals("P0004", cstc.getPayBankDetailSeqID());
		assertEquals("回款", cstc.getExplanation());
		assertEquals(LocalDate.of(2026, 12, 3).atStartOfDay(), cstc.getTransTime());
	}

	@Test
	void transactionDetailsRefuseBankError() {
		// A reply whose INFO holds RETCOD -1 must raise a service exception.
		String reply = "<CMBSDKPGK><INFO><RETCOD>-1</RETCOD><ERRMSG>x</ERRMSG></INFO></CMBSDKPGK>";
		assertThrows(EBServiceException.class, () -> details(reply));
	}
}
