// Stand-in for the bank-gateway platform: the text of a bank error.
package kd.ebg.aqap.business.util;

import kd.bos.dataentity.resource.ResManager;

public class ShowTipUtil {

	public static String getResponseErrorTips(String code, String message) {
		return String.format(ResManager.loadKDString("银行响应码：%1$s，出错原因为：%2$s。", "ShowTipUtil_1",
				"ebg-aqap-business", new Object[] {}), code, message);
	}
}
