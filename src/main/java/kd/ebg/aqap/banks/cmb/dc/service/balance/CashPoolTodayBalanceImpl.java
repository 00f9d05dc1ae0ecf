/*
 * Queries today's balance of a cash-pool account through the GetAccInfo XML transaction. pack
 * refuses to run unless two pool settings are configured for the account, then builds a request
 * naming the branch and account number. parse checks the response header, reads the NTQACINFZ
 * block and turns it into a single BalanceInfo. Both directions use the charset of the current
 * request context, so the packet and the reply are handled under the same context.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/***
 * 招行现金池余额查询
 */
public class CashPoolTodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    EBGLogger log = EBGLogger.getInstance().getLogger(CashPoolTodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();

        //传入账号、协议编号、子公司协议序号
        String accNo = acnt.getAccNo();
        // Both values come from per-account configuration and act as a precondition: the query is
        // refused unless both are non-empty.
        String crpseq = BankBusinessConfig.getCRPSEQ(accNo);
        String crscod = BankBusinessConfig.getCRSCOD(accNo);
        if (StringUtils.isEmpty(crpseq) || StringUtils.isEmpty(crscod)) {
            String errorMsg = String.format(ResManager.loadKDString("虚拟现金池余额查询失败！出错原因为：协议编号“%1$s”或子公司协议序号“%2$s”为空。",
                    "CashPoolTodayBalanceImpl_10", "ebg-aqap-banks-cmb-dc", new Object[] {}), crscod, crpseq);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // The branch code for BBKNBR is resolved from the account through the shared area store.
        String branchNo = CMBStore.getInstance().getAreaCode(acnt);

        Element root = CMB_DC_Packer.packRoot("GetAccInfo");
        Element sdkacinfx = JDomUtils.addChild(root, "SDKACINFX");
        JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
        JDomUtils.addChild(sdkacinfx, "ACCNBR", accNo);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // Only response code "0" counts as success. Any other code becomes a service exception
        // carrying the bank's code and message, so no partial balance is returned.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = ShowTipUtil.getResponseErrorTips(headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element ntqacinfz = root.getChild("NTQACINFZ");
        String accNo = ntqacinfz.getChildTextTrim("ACCNBR");
        String usableBalance = ntqacinfz.getChildTextTrim("AVLBLV");
        String currType = ntqacinfz.getChildTextTrim("CCYNBR");
        String accBalance = ntqacinfz.getChildTextTrim("ACCBLV");
        // INTCOD is read without trimming, unlike the other fields, so only an exact "S" in either
        // case selects the ledger-only branch below.
        String intcod = ntqacinfz.getChildText("INTCOD");

        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        //虚拟现金池余额查询，上日余额固定返回0
        balanceInfo.setLastDayAvlBalance(new BigDecimal("0.0"));
        // The current balance is always the ledger balance ACCBLV, whatever INTCOD says.
        setCurrentBalance(balanceInfo, accBalance);
        // Example: with AVLBLV 200.00 and ACCBLV 50.00, INTCOD "S" gives an available balance of
        // 50.00 and any other INTCOD gives 250.00. A missing or non-numeric amount makes the
        // BigDecimal constructor throw.
        if ("S".equalsIgnoreCase(intcod)) {
            //INTCOD为S时，可用余额等于账面余额
            setAvailableBalance(balanceInfo, accBalance);
        } else {
            //否则可用余额等于可用余额+账面余额
            balanceInfo.setAvailableBalance(new BigDecimal(usableBalance).add(new BigDecimal(accBalance)));
        }

        //设置银行账号
        setBankAcnt(balanceInfo, request.getBankAcntList(), accNo);

        // Account and currency matching is left to the inherited helpers, which compare the
        // request's accounts and currency with the account number and currency code the bank
        // returned.
        setBankCurrency(balanceInfo, request.getBankCurrency(), currType);

        // The timestamp is the moment the reply is parsed, not a time supplied by the bank.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("李明", "CashPoolTodayBalanceImpl_8", "ebg-aqap-banks-cmb-dc", new Object[] {});
    }

    @Override
    public String getBizCode() {
        // This is the same transaction name as the root element built in pack.
        return "GetAccInfo";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("现金池账户额度积数查询", "CashPoolTodayBalanceImpl_9", "ebg-aqap-banks-cmb-dc", new Object[] {});
    }
}
