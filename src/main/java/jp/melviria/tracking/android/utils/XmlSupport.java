package jp.melviria.tracking.android.utils;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * AdStore Tracking XML読み取りクラス
 */
public final class XmlSupport {

	private XmlSupport() {
	}

	/**
	 * 最初のタグの文字列を取得
	 * @param xml XML文字列
	 * @param tag タグ名
	 * @return タグの文字列、タグがなければ null
	 * @throws Exception XMLが読めない場合
	 */
	public static String parse(String xml, String tag) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}
}
