/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.common.exceptions.PdfAsException, which no
 * registry serves.
 */
package at.gv.egiz.pdfas.common.exceptions;

public class PdfAsException extends Exception {

  private static final long serialVersionUID = 1L;

  public PdfAsException(String message) {
    super(message);
  }

  public PdfAsException(String message, Throwable cause) {
    super(message, cause);
  }

}
