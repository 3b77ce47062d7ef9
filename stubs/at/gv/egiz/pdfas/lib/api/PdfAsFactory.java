/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.PdfAsFactory, which no registry
 * serves.
 */
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PdfAsFactory {

  private PdfAsFactory() {
  }

  /**
   * @throws PdfAsException if <code>configFolder</code> holds no readable config.properties.
   */
  public static PdfAs createPdfAs(File configFolder) throws PdfAsException {
    File file = new File(configFolder, "config.properties");
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    catch (IOException e) {
      throw new PdfAsException("Unable to read the PDF-AS configuration \"" + file.getAbsolutePath() + "\".", e);
    }
    return new PdfAs(new Configuration(properties));
  }

  public static SignParameter createSignParameter(Configuration configuration, DataSource dataSource) {
    return new SignParameter(dataSource);
  }

}
