/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.sigs.pades.PAdESSigner, which no registry
 * serves: signs through the MOA connector.
 */
package at.gv.egiz.pdfas.sigs.pades;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.sl.util.MOAConnector;

public class PAdESSigner implements IPlainSigner {

  private final MOAConnector connector;

  public PAdESSigner(MOAConnector connector) {
    this.connector = connector;
  }

  public byte[] sign(byte[] data) throws PdfAsException {
    return connector.sign(data);
  }

}
