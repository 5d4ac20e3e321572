// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text.html;

public class HtmlEncoder {

	public static String encode(String string) {
		return com.lowagie.text.html.HtmlEncoder.encode(string);
	}
}
