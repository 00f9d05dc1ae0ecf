/*
 * Gives each request packet its common CMBSDKPGK root and INFO header, with the transaction name
 * as FUNNAM and DATTYP fixed at 2.
 */
package kd.ebg.aqap.banks.cmb.dc.service;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CMB_DC_Packer {

	/**
	 * 组装报文根节点CMBSDKPGK及INFO，调用方在根节点下追加业务节点。
	 */
	public static Element packRoot(String funName) {
		Element root = new Element("CMBSDKPGK");
		Element info = JDomUtils.addChild(root, "INFO");
		JDomUtils.addChild(info, "FUNNAM", funName);
		JDomUtils.addChild(info, "DATTYP", "2");
		return root;
	}
}
