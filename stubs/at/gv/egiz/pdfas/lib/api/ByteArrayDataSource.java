/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.ByteArrayDataSource, which no
 * registry serves.
 */
package at.gv.egiz.pdfas.lib.api;

public class ByteArrayDataSource implements DataSource {

  private final byte[] data;

  public ByteArrayDataSource(byte[] data) {
    this.data = data;
  }

  public byte[] getByteData() {
    return data;
  }

}
