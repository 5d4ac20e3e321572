// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

	public PdfPTable(int numColumns) {
		super(numColumns);
	}
}
