/*
 * Queries an ordinary account's today balance through the GetAccInfo XML transaction and maps the
 * reply to one BalanceInfo. The balance fields are chosen from the INTCOD flag and two
 * configuration switches. The history balance query may replace the previous-day figure. The
 * returned currency must equal the requested one, otherwise the whole result is discarded with an
 * error.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

	private final static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

	@Override
	public String pack(BankBalanceRequest request) {
		return packNormalTodayBalance(request);

	}

	private String packNormalTodayBalance(BankBalanceRequest request) {
		// Only the first account of the list is queried; an empty list throws before anything is
		// packed.
		BankAcnt acnt = request.getBankAcntList().get(0);
		String accNo = acnt.getAccNo();
		String branchNo = CMBStore.getInstance().getAreaCode(acnt);
		Element root = CMB_DC_Packer.packRoot("GetAccInfo");
		Element sdkacinfx = JDomUtils.addChild(root, "SDKACINFX");
		JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
		JDomUtils.addChild(sdkacinfx, "ACCNBR", accNo);
		EBContext context = EBContext.getContext();
		// The charset comes from the current EBContext, and parse reads the reply with the same
		// charset, so both must run under the same context.
		String encoding = context.getCharsetName();
		return JDomUtils.root2String(root, encoding);
	}

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
		request.getHeader().getAcnt();
		return parseNormalTodayBalance(request, responseStr);
	}

	/*
	 * 根据INTCOD及BankBusinessConfig.isChooseACCBLV配置项区分余额的取值方式。
	 */
	private EBBankBalanceResponse parseNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
		EBContext context = EBContext.getContext();
		String encoding = context.getCharsetName();
		Element root = JDomUtils.string2Root(rspStr, encoding);
		BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
		if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
			throw EBExceiptionUtil.serviceException(responseCodeTip(headRsp));
		}

		Element ntqacinfz = root.getChild("NTQACINFZ");
		String accNo = ntqacinfz.getChildTextTrim("ACCNBR");
		String balance = ntqacinfz.getChildTextTrim("ONLBLV");
		String usableBalance = ntqacinfz.getChildTextTrim("AVLBLV");
		String currType = ntqacinfz.getChildTextTrim("CCYNBR");
		String accBalance = ntqacinfz.getChildTextTrim("ACCBLV");

		List<BalanceInfo> balances = new ArrayList<>(1);
		BalanceInfo info = new BalanceInfo();
		balances.add(info);

		String intcod = ntqacinfz.getChildTextTrim("INTCOD");
		// INTCOD is compared exactly, so the else branch runs only for an uppercase "S" with
		// isChooseACCBLV enabled. Otherwise ONLBLV, ACCBLV and AVLBLV fill the current,
		// previous-day and available balances. Example: INTCOD "S", switch on and ACCBLV 1000.00
		// give 1000.00 for all three.
		if (StringUtils.isEmpty(intcod) || !("S".equals(intcod)) || !BankBusinessConfig.isChooseACCBLV()) {
			logger.info("解析到招行返回的'当前余额'为"+balance);
			info.setCurrentBalance(new BigDecimal(balance));
			logger.info("解析到招行返回的'上日余额'为"+accBalance);
			info.setLastDayAvlBalance(new BigDecimal(accBalance));
			logger.info("解析到招行返回的'可用余额'为"+usableBalance);
			info.setAvailableBalance(new BigDecimal(usableBalance));
		} else {
			setBalances(info, accBalance);
		}

		/*
		 * INTCOD为“S”且上日余额不取账面余额时，调用历史余额接口
		 */
		if ("S".equals(intcod) && !BankBusinessConfig.lastDayBalIsAccblv()) {
			setLastDayAvlBalance(rqst, info);
		}

		// The returned account is a new object holding only the account number from the reply.
		BankAcnt bankAcnt = new BankAcnt();
		info.setBankAcnt(bankAcnt);
		info.setBankCurrency(currType);
		info.setBalanceDateTime(LocalDateTime.now());

		bankAcnt.setAccNo(accNo);

		// The currency check comes after all balances, including any history query, have been
		// filled. A mismatch, with case ignored, discards them.
		if (!rqst.getHeader().getBankCurrency().equalsIgnoreCase(currType)) {
			throw EBExceiptionUtil.serviceException(currencyNotMatchTip(rqst, currType));
		}

		return new EBBankBalanceResponse(balances);
	}

	/**
	 * 通过历史余额接口HisBalance查询前一日余额，覆盖lastDayAvlBalance字段的值。
	 */
	public void setLastDayAvlBalance(BankBalanceRequest rqst, BalanceInfo info) {
		logger.info("昨日余额取值配置为BALAMT，开始查询历史余额");
		// The caller's request is changed in place: its start and end dates both become yesterday
		// before it is passed to the history query, and they stay that way afterwards.
		rqst.setStartDate(LocalDate.now().minusDays(1));
		rqst.setEndDate(LocalDate.now().minusDays(1));
		HisBalanceImpl hisBalance = new HisBalanceImpl();
		EBBankBalanceResponse ebBankBalanceResponse = hisBalance.hisBalance(rqst);
		// The previous-day value is the current balance of the first entry returned for that day;
		// an empty result throws.
		BalanceInfo balanceInfo = ebBankBalanceResponse.getBalances().get(0);
		BigDecimal lastDayAvlBalance = balanceInfo.getCurrentBalance();

		info.setLastDayAvlBalance(lastDayAvlBalance);
	}

	/**
	 * Used when the ledger balance stands for every figure: the available, current and
	 * previous-day balances all get the same value.
	 */
	public void setBalances(BalanceInfo info, String accBalance) {
		info.setAvailableBalance(new BigDecimal(accBalance));
		info.setCurrentBalance(new BigDecimal(accBalance));
		info.setLastDayAvlBalance(new BigDecimal(accBalance));
	}

	public String responseCodeTip(BankResponse headRsp) {
		String errorMsg = String.format(
				ResManager.loadKDString("招行响应码：%1$s，出错原因为：%2$s。", "TodayBalanceImpl_7",
						"ebg-aqap-banks-cmb-dc", new Object[] {}),
				headRsp.getResponseCode(), headRsp.getResponseMessage());
		return errorMsg;
	}

	/**
	 * Both currencies are shown by name, the requested one first and the bank's one second, so the
	 * query can be repeated with the account's real currency.
	 */
	public String currencyNotMatchTip(BankBalanceRequest request, String currType) {
		String errorMsg = String.format(ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以'%2$s'作为余额查询的条件",
				"TodayBalanceImpl_8", "ebg-aqap-banks-cmb-dc", new Object[] {}),
				CurrencyUtils.getCurrencyName(request.getHeader().getBankCurrency()),
				CurrencyUtils.getCurrencyName(currType));
		return errorMsg;
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "GetAccInfo";
	}

	@Override
	public String getBizDesc() {
		return "";
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		// The header is added after the parent's configuration so every request of this
		// transaction declares an XML body.
		factory.setHttpHeader("Content-Type", "text/xml");
	}
}
