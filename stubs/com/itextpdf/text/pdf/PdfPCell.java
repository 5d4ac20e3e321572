// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

	public PdfPCell(Phrase phrase) {
		super(phrase);
	}
}
