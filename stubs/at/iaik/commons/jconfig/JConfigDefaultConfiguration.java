/*
 * Stand-in for the IAIK commons library's at.iaik.commons.jconfig.JConfigDefaultConfiguration,
 * which no registry serves. The configuration is an XML file whose nested elements are the
 * categories ("email/server" is <email><server>...) and whose leaf elements are the properties;
 * a defaults file fills what the main file lacks.
 */
package at.iaik.commons.jconfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class JConfigDefaultConfiguration {

  private final String uri;

  private final Element main;

  private final Element defaults;

  private JConfigDefaultConfiguration(String uri, Element main, Element defaults) {
    this.uri = uri;
    this.main = main;
    this.defaults = defaults;
  }

  /**
   * Loads the file named by the system property <code>systemPropertyName</code>, else
   * <code>uri</code>, each a file path or else a classpath resource, with the defaults from
   * <code>defaultUri</code>. A main file that is not found is no exception: see {@link #isLoaded()}.
   *
   * @throws JConfigDefaultConfigurationException if a file is found but cannot be read as XML.
   */
  public static JConfigDefaultConfiguration getInstance(String systemPropertyName, String uri, String defaultUri)
      throws JConfigDefaultConfigurationException {
    String chosen = StringUtils.defaultIfEmpty(System.getProperty(systemPropertyName), uri);
    return new JConfigDefaultConfiguration(chosen, load(chosen), load(defaultUri));
  }

  private static Element load(String uri) throws JConfigDefaultConfigurationException {
    try {
      File file = new File(uri);
      InputStream in = file.isFile() ? new FileInputStream(file)
          : JConfigDefaultConfiguration.class.getClassLoader().getResourceAsStream(uri);
      if (in == null) {
        return null;
      }
      try {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      }
      finally {
        in.close();
      }
    }
    catch (IOException | SAXException | ParserConfigurationException e) {
      throw new JConfigDefaultConfigurationException("Unable to read configuration \"" + uri + "\".", e);
    }
  }

  public String getURI() {
    return uri;
  }

  public boolean isLoaded() {
    return main != null;
  }

  public boolean hasCategory(String category) {
    return find(main, category) != null || find(defaults, category) != null;
  }

  /**
   * @return the trimmed text of the property from the main file, else from the defaults, else
   *         <code>defaultValue</code>.
   */
  public String getProperty(String name, String defaultValue, String category) {
    Element property = find(main, category + "/" + name);
    if (property == null) {
      property = find(defaults, category + "/" + name);
    }
    return property == null ? defaultValue : property.getTextContent().trim();
  }

  public int getIntProperty(String name, int defaultValue, String category) {
    return NumberUtils.toInt(getProperty(name, null, category), defaultValue);
  }

  private static Element find(Element element, String path) {
    for (String name : StringUtils.split(path, '/')) {
      Node child = element == null ? null : element.getFirstChild();
      while (child != null && !(child instanceof Element && child.getNodeName().equals(name))) {
        child = child.getNextSibling();
      }
      element = (Element) child;
    }
    return element;
  }

}
