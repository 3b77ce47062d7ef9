/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.DataSource, which no registry serves:
 * the document to be signed.
 */
package at.gv.egiz.pdfas.lib.api;

public interface DataSource {

  byte[] getByteData();

}
