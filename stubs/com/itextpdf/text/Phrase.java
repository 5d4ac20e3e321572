// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

	public Phrase(String string) {
		super(string);
	}
}
