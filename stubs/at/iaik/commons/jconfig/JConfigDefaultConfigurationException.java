/*
 * Stand-in for the IAIK commons library's at.iaik.commons.jconfig.JConfigDefaultConfigurationException,
 * which no registry serves.
 */
package at.iaik.commons.jconfig;

public class JConfigDefaultConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public JConfigDefaultConfigurationException(String message) {
    super(message);
  }

  public JConfigDefaultConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

}
