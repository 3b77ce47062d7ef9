/*
 * Holds the loaded configuration in static state and exposes lookups for its categories, plus
 * shared objects derived from it. Each property getter reads one named entry from a fixed category
 * path and returns null when it is absent; SMTP settings go into a fresh mail client on every
 * call, while the PDF-AS instance and the file name parser are built once and cached. setConfig
 * must be called before any getter, since every lookup dereferences the stored configuration.
 */
package at.gv.egiz.pdfasbatchsigner.config;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.PdfAs;
import at.gv.egiz.pdfas.lib.api.PdfAsFactory;
import at.iaik.commons.delivery.mail.MailDeliveryClient;
import at.iaik.commons.delivery.mail.SMTPConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.parser.ParserException;
import at.iaik.commons.parser.text.TextParser;
import at.iaik.commons.util.MiscUtil;

import java.io.File;

public class JConfigMapper {
  private static PdfAs pdfasAPI = null;

  private static TextParser textParser = null;

  private static JConfigDefaultConfiguration cfg = null;
  
  public static void setConfig(JConfigDefaultConfiguration config) {
    cfg=config;
  }

  /**
   * Protected rather than private so Configuration can extend it.
   */
  protected JConfigMapper() {
  }

  public static SMTPConfiguration getSMTPConfiguration() {
    String smtpHost = getEmailServerProperty("smtp-host");
    String username = getEmailServerProperty("username");
    String password = getEmailServerProperty("password");
    // A missing port yields -1 from the int lookup.
    int port = getEmailServerIntProperty("smtp-port");
    return new SMTPConfiguration(smtpHost, port, username, password);
  }

  public static MailDeliveryClient getMailDeliveryClient() {
    // A new client is built per call, so recipients and attachments added by one caller do not
    // carry over to the next.
    MailDeliveryClient mailDeliveryClient = new MailDeliveryClient();
    mailDeliveryClient.setSMTPConfiguration(getSMTPConfiguration());
    return mailDeliveryClient;
  }

  public static synchronized PdfAs getPDFASAPI() throws PdfAsException {
    if (pdfasAPI == null) {
      // Built on first use from the config-folder setting after MiscUtil.substituteSysProps and
      // removeSucceedingSlash are applied; the instance is then reused for every document, and
      // later setConfig calls do not rebuild it.
      String configFolderName = MiscUtil.substituteSysProps(getPDFASProperty("config-folder"));
      File configFolder = new File(MiscUtil.removeSucceedingSlash(configFolderName));
      pdfasAPI = PdfAsFactory.createPdfAs(configFolder);
    }
    return pdfasAPI;
  }

  public static synchronized TextParser getTextParser() throws ParserException {
    if (textParser == null) {
      String prefix = getReplacementFilesProperty("prefix");
      String suffix = getReplacementFilesProperty("suffix");
      String pattern = getUnsignedFilesProperty("filename-pattern");
      // Combines the file name pattern from common/source with the prefix and suffix from
      // common/replacements, the same three settings JConfigValidatorImpl checks together.
      textParser = new TextParser(pattern, prefix, suffix, true);
    }
    return textParser;
  }

  public static String getUnsignedFilesProperty(String property) {
    return cfg.getProperty(property, null, "common/source");
  }

  public static String getSignedFilesProperty(String property) {
    return cfg.getProperty(property, null, "common/signed");
  }

  public static String getReplacementFilesProperty(String property) {
    return cfg.getProperty(property, null, "common/replacements");
  }

  public static String getPDFASProperty(String property) {
    return cfg.getProperty(property, null, "pdf-as");
  }

  public static String getPDFASJKSProperty(String property) {
    return cfg.getProperty(property, null, "pdf-as/jks");
  }

  private static String getEmailServerProperty(String property) {
    return cfg.getProperty(property, null, "email/server");
  }

  public static String getEmailContentProperty(String property) {
    return cfg.getProperty(property, null, "email/content");
  }

  private static int getEmailServerIntProperty(String property) {
    return cfg.getIntProperty(property, -1, "email/server");
  }
}
