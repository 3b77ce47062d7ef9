/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.sign.SignParameter, which no
 * registry serves: what PdfAs.sign signs, how, and where the result goes.
 */
package at.gv.egiz.pdfas.lib.api.sign;

import at.gv.egiz.pdfas.lib.api.ByteArrayDataSink;
import at.gv.egiz.pdfas.lib.api.DataSource;

public class SignParameter {

  private final DataSource dataSource;

  private ByteArrayDataSink output;

  private IPlainSigner plainSigner;

  private String signatureProfileId;

  public SignParameter(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  public ByteArrayDataSink getOutput() {
    return output;
  }

  public void setOutput(ByteArrayDataSink output) {
    this.output = output;
  }

  public IPlainSigner getPlainSigner() {
    return plainSigner;
  }

  public void setPlainSigner(IPlainSigner plainSigner) {
    this.plainSigner = plainSigner;
  }

  public String getSignatureProfileId() {
    return signatureProfileId;
  }

  public void setSignatureProfileId(String signatureProfileId) {
    this.signatureProfileId = signatureProfileId;
  }

  /**
   * The stand-in makes invisible signatures only, so a position has no use.
   */
  public void setSignaturePosition(String signaturePosition) {
  }

}
