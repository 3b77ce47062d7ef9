/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.Configuration, which no registry
 * serves: the entries of the PDF-AS configuration folder's config.properties.
 */
package at.gv.egiz.pdfas.lib.api;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class Configuration {

  private final Properties properties;

  Configuration(Properties properties) {
    this.properties = properties;
  }

  /**
   * @return the entry's value, empty when there is none.
   */
  public String getValue(String key) {
    return StringUtils.defaultString(properties.getProperty(key));
  }

}
