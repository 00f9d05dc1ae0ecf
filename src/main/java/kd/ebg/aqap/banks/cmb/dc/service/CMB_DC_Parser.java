/*
 * Turns a bank transaction-detail XML reply into a list of DetailInfo records. parseDetails first
 * runs a balance query for the request's account and takes the currency for every record from it.
 * It then parses the reply, checks the INFO return code through parseINFO and checkResponse, and
 * walks each NTQTSINFZ element, mapping amounts, counterparty, time and balance. setKDFlagID,
 * setAutoTransUpAndDown and setReceiptNo then fill flags, transfer type and receipt number. A
 * count map shared across the loop keeps repeated receipt numbers distinct, and records with no
 * amount or a bad date are logged and dropped.
 */
package kd.ebg.aqap.banks.cmb.dc.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.service.detail.CurrencyImpl;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMB_DC_Parser {

    /**
     * Used only to log records that parseDetails skips.
     */
    private static Logger logger = LoggerFactory.getLogger(CMB_DC_Parser.class);

    /**
     * 解析基础报文
     */
    public static BankResponse parseINFO(Element root) {
        BankResponse response = new BankResponse();
        // JDOM getChild returns null when no INFO child exists, so a reply without INFO fails on
        // the next line.
        Element info = root.getChild("INFO");
        String errorMessage = info.getChildTextTrim("ERRMSG");
        String returnCode = info.getChildTextTrim("RETCOD");
        response.setResponseCode(returnCode);
        // An empty ERRMSG is stored as an empty message rather than passed through.
        if (StringUtils.isEmpty(errorMessage)) {
            response.setResponseMessage("");
        } else {
            response.setResponseMessage(errorMessage);
        }
        return response;
    }


    /**
     * Parses nothing itself: builds a balance request for the single account in the detail
     * request's header, reusing that header, and returns the reply from CurrencyImpl.balance.
     */
    public static EBBankBalanceResponse parseBalance(BankDetailRequest rqst) {
        CurrencyImpl balanceImpl = new CurrencyImpl();
        BankBalanceRequest balanceRqst = new BankBalanceRequest();
        balanceRqst.setHeader(rqst.getHeader());
        balanceRqst.setBankAcntList(Lists.newArrayList(rqst.getHeader().getAcnt()));
        return balanceImpl.balance(balanceRqst);
    }

    public static void checkResponse(BankResponse headRsp) {
        // Only a RETCOD of "0" passes; a missing (null) code also throws, and the code and message
        // are both put into the exception text.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("\u62db\u884c\u54cd\u5e94\u7801\uff1a%1$s;\u51fa\u9519\u539f\u56e0\u4e3a\uff1a%2$s\u3002", "CMB_DC_Parser_5", "ebg-aqap-banks-cmb-dc", new Object[0]), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    public static List<DetailInfo> parseDetails(BankDetailRequest rqst, String rspStr) {

        //查询余额
        EBBankBalanceResponse balanceRsp = parseBalance(rqst);
        // Assumes the balance reply holds at least one entry; its currency is applied to every
        // detail record, since the detail elements are not read for a currency.
        String bankCurrency = balanceRsp.getBalances().get(0).getBankCurrency();


        // The balance query runs before the detail reply is parsed, so a failing balance query
        // stops detail parsing even when rspStr itself is valid.
        Element root = JDomUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        BankResponse headRsp = parseINFO(root);
        checkResponse(headRsp);

        List<DetailInfo> detailList = new ArrayList<>(16);
        DetailInfo detail;

        // 防止唯一摘要号重复
        Map<String, Integer> countMap = new HashMap<>(16);
        final String accNo = rqst.getHeader().getAcnt().getAccNo();

        List<Element> ntqtsinfzs = root.getChildren("NTQTSINFZ");
        for (int i = 0; i < ntqtsinfzs.size(); i++) {
            Element ntqtsinfz = ntqtsinfzs.get(i);

            String dateStr = ntqtsinfz.getChildTextTrim("ETYDAT");  // 记账日期,格式 yyyyMMdd
            String timeStr = ntqtsinfz.getChildTextTrim("ETYTIM");  // 记账时间
            String explanation1 = ntqtsinfz.getChildTextTrim("NARYUR");   // 对账单信息-用途
            String debitAmountStr = ntqtsinfz.getChildTextTrim("TRSAMTD"); // 支出金额
            String creditAmountStr = ntqtsinfz.getChildTextTrim("TRSAMTC"); // 收入金额
            String amtcdr = ntqtsinfz.getChildTextTrim("AMTCDR"); // 发生借方标志 D=支出 C=收入
            String balanceStr = ntqtsinfz.getChildTextTrim("TRSBLV"); // 账户余额
            // 子节点不一定存在，取不到时为空串
            String useCnStr = JDomUtils.getChildTextNullAsBlank(ntqtsinfz, "NUSAGE"); // 附言
            String yurref = ntqtsinfz.getChildTextTrim("YURREF");
            String explanation2 = ntqtsinfz.getChildTextTrim("BUSNAR");   // 附言

            String oppAccNo = ntqtsinfz.getChildTextTrim("RPYACC"); // 对方帐户
            String oppAccName = ntqtsinfz.getChildTextTrim("RPYNAM"); // 对方户名
            String oppAccBank = ntqtsinfz.getChildTextTrim("RPYBNK"); // 对方开户行

            String groupAccNo = ntqtsinfz.getChildTextTrim("GSBACC");
            String groupAccName = ntqtsinfz.getChildTextTrim("GSBNAM");

            String refnbr = ntqtsinfz.getChildTextTrim("REFNBR"); // 生成交易参考号
            String trscod = ntqtsinfz.getChildTextTrim("TRSCOD"); // 交易类型代码
            String trsanl = ntqtsinfz.getChildTextTrim("TRSANL"); // 摘要码
            String businessName = ntqtsinfz.getChildTextTrim("BUSNAM"); // 交易类型描述


            detail = new DetailInfo();

            detail.setCurrency(bankCurrency);
            detail.setBusType(businessName);
            // When both amounts are present TRSAMTC wins and the other side is set to zero.
            if (!StringUtils.isEmpty(creditAmountStr)) { // 收入金额
                detail.setCreditAmount(new BigDecimal(creditAmountStr));
                detail.setDebitAmount(ParserUtils.ZERO);
            } else if (!StringUtils.isEmpty(debitAmountStr)) { // 支出金额
                detail.setDebitAmount(new BigDecimal(debitAmountStr));
                detail.setCreditAmount(ParserUtils.ZERO);
            } else {
                logger.error(ResManager.loadKDString("\u62db\u884c\u8fd4\u56de\u7684\u4ea4\u6613\u91d1\u989d\u4e3a\u7a7a\uff0cTRSAMTD=\u7a7a\uff0cTRSAMTC=\u7a7a\u3002", "CMB_DC_Parser_2", "ebg-aqap-banks-cmb-dc", new Object[0]));
                continue;
            }
            // A non-empty GSBACC replaces the counterparty with the group account and blanks the
            // bank name.
            if (StringUtils.isEmpty(groupAccNo)) {
                detail.setOppAccNo(oppAccNo);
                detail.setOppAccName(oppAccName);
                detail.setOppBankName(oppAccBank);
            } else {
                detail.setOppAccNo(groupAccNo);
                detail.setOppAccName(groupAccName);
                detail.setOppBankName("");
            }

            // KD 前缀可能出现在多个字段中，需要全都判断一下
            setKDFlagID(detail, yurref, useCnStr, explanation1, explanation2);

            // The date check comes after the flags are set, so a record dropped here is discarded
            // with that work.
            if (StringUtils.isEmpty(dateStr)) {
                logger.error(ResManager.loadKDString("\u8fd4\u56de\u62a5\u6587\u7684\u4ea4\u6613\u65e5\u671f\u4e3a\u7a7a\u3002", "CMB_DC_Parser_3", "ebg-aqap-banks-cmb-dc", new Object[0]));
                continue;
            }

            LocalDateTime transTime;
            try {
                // The pattern needs 14 digits, so ETYTIM must be six digits HHmmss; a missing time
                // gives midnight, and a time with separators fails the parse and the record is
                // skipped.
                String dateTimeStr = StringUtils.isEmpty(timeStr) ? dateStr + "000000" : dateStr + timeStr;
                transTime = LocalDateTime.parse(dateTimeStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            } catch (Exception e) {
                logger.error(String.format(ResManager.loadKDString("\u4ea4\u6613\u65e5\u671f\u8f6c\u6362\u5f02\u5e38.%s\u3002", "CMB_DC_Parser_6", "ebg-aqap-banks-cmb-dc", new Object[0]), e.getMessage()), e);
                continue;
            }
            detail.setTransTime(transTime);
            // dateStr has already parsed as yyyyMMdd in the step above, so this parse gets the
            // same day.
            detail.setTransDate(LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE));

            // The balance stays unset when TRSBLV is empty.
            if (!StringUtils.isEmpty(balanceStr)) {
                detail.setBalance(new BigDecimal(balanceStr));
            }
            // REFNBR serves as both the business reference and the bank detail number.
            detail.setBizRefNo(refnbr);
            detail.setBankDetailNo(refnbr);
            // 根据交易类型进行自动上划、自动下划判断
            setAutoTransUpAndDown(detail, trscod, amtcdr, trsanl);

            // Must run after setTransDate, because the receipt number is built from the formatted
            // transaction date.
            setReceiptNo(detail, ntqtsinfz, countMap, accNo);

            detailList.add(detail);
        }

        return detailList;
    }

    // yurref 与 useCnStr 都可能带有 KD 标识，因此两个都需要判断
    public static void setKDFlagID(DetailInfo detail, String yurref, String useCnStr, String explanation1, String explanation2) {
        // The batch number is what follows the marker, e.g. "KD_123" gives "123".
        if (yurref != null && yurref.indexOf("KD_") != -1) {
            detail.setKdFlag("KD");
            String batchNo = yurref.substring(yurref.indexOf("KD_") + "KD_".length());
            detail.setPayBankDetailSeqID(batchNo);
        }

        // useCnStr must be non-null here. When it starts with KD_, the sequence ID becomes the
        // whole YURREF, overwriting any batch number set above, because later checks win.
        if (useCnStr.indexOf("KD_") == 0) {
            detail.setKdFlag("KD");
            detail.setPayBankDetailSeqID(yurref); // 明细ID直接用参考号
            useCnStr = useCnStr.substring("KD_".length());
        }
        // A null NARYUR becomes "" so the indexOf below cannot fail.
        explanation1 = StringUtils.isEmpty(explanation1) ? "" : explanation1;
        if (explanation1.indexOf("KD_") != -1) {
            detail.setKdFlag("KD");
            detail.setPayBankDetailSeqID(yurref); // 明细ID直接用参考号
            explanation1 = explanation1.replaceFirst("KD_", "");
        }

        // Equal texts are kept once; otherwise BUSNAR comes first and the stripped NARYUR is
        // joined after it with a space, and a null result is stored as "".
        String explanation = StringUtils.equals(explanation2, explanation1) ? explanation2 : StringUtils.catWithSpace(explanation2, explanation1);
        detail.setExplanation(explanation == null ? "" : explanation);
        detail.setUseCN(useCnStr);
    }

    public static void setAutoTransUpAndDown(DetailInfo detail, String trscod, String amtcdr, String trsanl) {
        // Nothing is set when TRSCOD is empty, even if TRSANL starts with ZH.
        if (!StringUtils.isEmpty(trscod)) {
            if ("CSTD".equalsIgnoreCase(trscod)) {
                detail.setTransType("autotransup");
            } else if ("CSTC".equalsIgnoreCase(trscod)) {
                detail.setTransType("autotransdown");
            }
            if (!StringUtils.isEmpty(trsanl)) {
                // A ZH summary code overrides the TRSCOD choice by direction: e.g. TRSCOD CSTD,
                // TRSANL ZH…, AMTCDR D ends as autotransdown. Any other AMTCDR leaves the earlier
                // choice in place.
                if (trsanl.startsWith("ZH")) {
                    if ("C".equalsIgnoreCase(amtcdr)) {
                        detail.setTransType("autotransup");
                    } else if ("D".equalsIgnoreCase(amtcdr)) {
                        detail.setTransType("autotransdown");
                    }
                }
            }
        }
    }

    public static void setReceiptNo(DetailInfo detail, Element ntqtsinfz, Map<String, Integer> countMap, String accNo) {
        // The element's structured JSON is stored on the record and also feeds the receipt number
        // together with the account number and transaction date.
        String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(ntqtsinfz);
        detail.setJsonMap(jsonStr);
        String transDate = LocalDateUtil.formatDate(detail.getTransDate());
        String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
        // The first occurrence keeps the base number and stores 0; the second gets "-0001", the
        // third "-0002", and so on within this reply.
        if (countMap.containsKey(receiptNo)) {
            int count = countMap.get(receiptNo) + 1;
            countMap.put(receiptNo, count);
            receiptNo += "-" + String.format("%04d", count);
        } else {
            countMap.put(receiptNo, 0);
        }
        detail.setReceiptNo(receiptNo);
    }
}
