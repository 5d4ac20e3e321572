// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text.pdf;

import com.lowagie.text.Document;

import java.io.OutputStream;

public class PdfWriter {

	public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os) {
		return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
	}
}
