/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.ByteArrayDataSink, which no registry
 * serves: takes the signed document.
 */
package at.gv.egiz.pdfas.lib.api;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ByteArrayDataSink {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public OutputStream getOutputStream() {
    return out;
  }

  public byte[] getData() {
    return out.toByteArray();
  }

}
