// Stand-in for the bank-gateway platform's XML helpers, over jdom2.
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

	public static Element addChild(Element parent, String name) {
		Element child = new Element(name);
		parent.addContent(child);
		return child;
	}

	public static Element addChild(Element parent, String name, String text) {
		return addChild(parent, name).setText(text);
	}

	public static String getChildTextNullAsBlank(Element parent, String name) {
		String text = parent.getChildTextTrim(name);
		return text == null ? "" : text;
	}

	public static String root2String(Element root, String encoding) {
		return new XMLOutputter(Format.getCompactFormat().setEncoding(encoding)).outputString(new Document(root));
	}

	// The text is already decoded, so the encoding the packet declares is not applied again.
	public static Element string2Root(String xml, String encoding) {
		try {
			return new SAXBuilder().build(new StringReader(xml)).getRootElement();
		} catch (JDOMException | IOException e) {
			throw EBExceiptionUtil.serviceException(e.getMessage());
		}
	}
}
