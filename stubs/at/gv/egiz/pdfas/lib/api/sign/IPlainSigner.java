/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.sign.IPlainSigner, which no registry
 * serves.
 */
package at.gv.egiz.pdfas.lib.api.sign;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;

public interface IPlainSigner {

  /**
   * @return a detached CMS signature of <code>data</code> that holds the signer's certificate.
   */
  byte[] sign(byte[] data) throws PdfAsException;

}
