/*
 * Stand-in for the PDF-AS library's at.gv.egiz.sl.util.MOAConnector. The MOA signature server
 * that it calls is not rebuilt: this stand-in signs with the key of the keystore that the PDF-AS
 * config.properties names under moa.sign.keystore.*.
 */
package at.gv.egiz.sl.util;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.Configuration;
import at.gv.egiz.pdfas.sigs.pades.PAdESSignerKeystore;

import java.security.cert.CertificateException;

public class MOAConnector {

  private final PAdESSignerKeystore signer;

  /**
   * @throws CertificateException if the key cannot be loaded.
   */
  public MOAConnector(Configuration configuration) throws CertificateException {
    try {
      signer = new PAdESSignerKeystore(configuration.getValue("moa.sign.keystore.file"),
          configuration.getValue("moa.sign.keystore.alias"), configuration.getValue("moa.sign.keystore.store-pwd"),
          configuration.getValue("moa.sign.keystore.key-pwd"), configuration.getValue("moa.sign.keystore.type"));
    }
    catch (PdfAsException e) {
      throw new CertificateException(e.getMessage(), e);
    }
  }

  public byte[] sign(byte[] data) throws PdfAsException {
    return signer.sign(data);
  }

}
