/*
 * Loads and validates the application configuration once per process and, for the JKS connector,
 * builds the keystore signer. init registers the IAIK and ECCelerate security providers, loads the
 * settings through JConfigDefaultConfiguration with a bundled default file, runs
 * JConfigValidatorImpl over them and aborts when any finding reaches ERROR. The loaded settings
 * are then handed to the JConfigMapper base class, whose static getters read them, so init must
 * complete before any of those getters or getJKSSigner are used.
 */
package at.gv.egiz.pdfasbatchsigner.config;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.pdfas.sigs.pades.PAdESSignerKeystore;
import at.gv.egiz.pdfasbatchsigner.Constants;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.util.MiscUtil;

import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Configuration extends JConfigMapper {

  // classlogger
  private static Logger log = Logger.getLogger(Configuration.class);

  public static final String MAIN_CFG_RESOURCE_URI = "application_config.xml";

  // default configuration
  private static final String DEFAULT_CFG_RESOURCE_URI = "at/gv/egiz/pdfasbatchsigner/config/application_default_config.xml";

  // flag that indicates whether the Configuration is initialized
  private static boolean inited = false;

  private static IPlainSigner signer = null;

  /**
   * No instances are made; all state is static.
   */
  private Configuration() {
  }

  public static void init() throws JConfigDefaultConfigurationException {
    // Delegates with the main file name; the overload also maps an empty URI back to it.
    Configuration.init(MAIN_CFG_RESOURCE_URI);
  }

  /**
   * Synchronized and guarded by inited, so only the first successful call loads anything, and
   * later calls return at once even with a different URI. When it throws, inited stays false and a
   * later call starts over.
   */
  public static synchronized void init(String configURI) throws JConfigDefaultConfigurationException {
    if (!Configuration.inited) {
      // try to add IAIK JCE as security provider
      log.debug("Adding IAIK JCE as provider...");
      IAIK.addAsProvider();
      log.debug("Adding IAIK ECCelerate as provider...");
      ECCelerate.addAsProvider();

      if (MiscUtil.isEmpty(configURI))
        configURI = Configuration.MAIN_CFG_RESOURCE_URI;
      // load configuration
      JConfigDefaultConfiguration cfg = JConfigDefaultConfiguration.getInstance(Constants.CONFIGURATION_SYSTEM_PROPERTY, configURI, Configuration.DEFAULT_CFG_RESOURCE_URI);

      // validate configuration
      JConfigDefaultValidator cValidator = new JConfigValidatorImpl(cfg);
      cValidator.validate();
      // Each check in JConfigValidatorImpl carries its own level; only findings at ERROR or FATAL
      // stop startup, while WARN and INFO findings let it continue.
      if (cValidator.getMaxSeverity().isGreaterOrEqual(Level.ERROR)) {
        // terminate in case of an error
        throw new JConfigDefaultConfigurationException("Configuration error(s) detected.");
      }

      // Falls back to MOA when the pdf-as category has no connector entry; only the exact,
      // case-sensitive value JKS leads to a keystore signer, and any other value leaves signer
      // null.
      String connector=cfg.getProperty("connector","MOA","pdf-as");

      if (connector.equals("JKS")) {
        String jksFile=cfg.getProperty("file",null,"pdf-as/jks");
        String jksType=cfg.getProperty("type", null, "pdf-as/jks");
        String jksAlias=cfg.getProperty("alias", null, "pdf-as/jks");
        String jksStorePwd=cfg.getProperty("store-pwd", null, "pdf-as/jks");
        String jksKeyPwd=cfg.getProperty("key-pwd", null, "pdf-as/jks");

        // The validator checks these entries only when the pdf-as/jks category exists, so these
        // checks also catch a JKS connector with no such category.
        if (jksFile==null)
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. No Keystore file!");

        File jks=new File(jksFile);
        if (!jks.exists())
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. Keystore "+jks+" does not exists");

        if (!jks.isFile())
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. Keystore "+jks+" is not a file!");

        if (jksType==null)
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. No Keystore type set!");

        if (jksAlias==null)
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. No Keystore alias set!");

        if (jksStorePwd==null)
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. No Store password set!");

        if (jksKeyPwd==null)
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected. No Key password set!");

        try {
          // Any PdfAsException from building the keystore signer is rethrown as a configuration
          // error, so init fails and inited stays false.
          signer=new PAdESSignerKeystore(jksFile, jksAlias, jksStorePwd, jksKeyPwd, jksType);
        } catch (PdfAsException e) {
          throw new JConfigDefaultConfigurationException("Configuration error(s) detected.", e);
        }
      }
      
      // Stored only after all checks pass, so a failed init leaves the mapper getters without a
      // configuration.
      Configuration.setConfig(cfg);
      Configuration.inited = true;
    }
  }
  
  /**
   * Returns the signer built by init, which is null if init has not run or the connector is not
   * JKS.
   */
  public static IPlainSigner getJKSSigner() {
    return signer;
  }

}
