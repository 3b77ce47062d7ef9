/*
 * Declares which configuration categories and properties the batch signer needs, and how serious
 * each gap is. doValidate checks email, pdf-as and common settings in turn, and nested checks run
 * only when the enclosing category assertion returns true. Each assertion carries a level, and
 * Configuration.init rejects the configuration when the highest resulting severity is ERROR or
 * worse.
 */
package at.gv.egiz.pdfasbatchsigner.config;

import at.gv.egiz.pdfasbatchsigner.Constants;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultValidator;

import org.apache.log4j.Level;

public class JConfigValidatorImpl extends JConfigDefaultValidator {

  public JConfigValidatorImpl(JConfigDefaultConfiguration cfg) {
    super(cfg);
  }

  public void doValidate() {
    assertConfigurationWasLoaded(Level.FATAL);
    assertEmail();
    assertPDFAS();
    assertCommon();
  }

  private void assertEmail() {
    if (assertCategory("email", Level.FATAL)) {
      if (assertCategory("email/server", Level.FATAL)) {
        // Checks with no explicit level use the base class default.
        assertProperty("smtp-host");
        assertPortProperty("smtp-port");
        assertProperty("username", Level.INFO);
        assertProperty("password", Level.INFO);
      }
      if (assertCategory("email/content", Level.FATAL)) {
        assertProperty("subject", Level.WARN);
        assertProperty("body", Level.WARN);
        assertProperty("from.name", Level.INFO);
        assertProperty("from.address");
        assertProperty("xmailer", Level.INFO);
        assertProperty("attachment-filename", Level.INFO);
      }
    }
  }

  private void assertPDFAS() {
    if (assertCategory("pdf-as", Level.FATAL)) {
      assertProperty("config-folder");
      assertProperty("signature-profile", Level.INFO);
      // connector is optional, but when set it is limited to JKS or MOA; Configuration treats a
      // missing value as MOA.
      assertProperty("connector", new String[] {"JKS","MOA"},Level.INFO);
      // The keystore category itself is only INFO when absent, but once it is present each of its
      // entries is checked at ERROR, which is enough to stop init.
      if (assertCategory("pdf-as/jks", Level.INFO)) {
        assertProperty("file", Level.ERROR);
        assertProperty("type", new String[] {"PKCS12","JKS"}, Level.ERROR);
        assertProperty("alias", Level.ERROR);
        assertProperty("store-pwd", Level.ERROR);
        assertProperty("key-pwd", Level.ERROR);
      }
    }
  }

  private void assertCommon() {
    if (assertCategory("common", Level.FATAL)) {
      if (assertCategory("common/replacements", Level.FATAL)) {
        assertProperty("recipient-address");
        // The source checks run only when both prefix and suffix are present, because the
        // filename-pattern check needs them as arguments.
        if (assertProperty("prefix")
            && assertProperty("suffix")) {
          if (assertCategory("common/source", Level.FATAL)) {
            assertRegexPatternProperty("at-replacement-pattern", Level.ERROR);
            // Prefix and suffix are read again here so the pattern is checked with the same
            // delimiters that JConfigMapper.getTextParser later uses.
            assertTextParserPatternProperty("filename-pattern", super.getJConfigDefaultConfiguration().getProperty("prefix", null, "common/replacements"), super.getJConfigDefaultConfiguration().getProperty("suffix", null, "common/replacements"), Level.ERROR);
          }
        }
      }
    }
  }

  /**
   * @see at.iaik.commons.jconfig.JConfigDefaultValidator#getApplicationName()
   */
  @Override
  public String getApplicationName() {
    return Constants.APPLICATION_NAME;
  }
}
