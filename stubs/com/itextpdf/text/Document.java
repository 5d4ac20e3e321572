// Stand-in for iText's class of this name (iText is not used here): OpenPDF does the work.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
