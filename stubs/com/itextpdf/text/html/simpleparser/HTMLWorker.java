// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text.html.simpleparser;

import com.lowagie.text.DocListener;

public class HTMLWorker extends com.lowagie.text.html.simpleparser.HTMLWorker {

	public HTMLWorker(DocListener document) {
		super(document);
	}
}
