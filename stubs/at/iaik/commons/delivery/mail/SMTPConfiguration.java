/*
 * Stand-in for the IAIK commons library's at.iaik.commons.delivery.mail.SMTPConfiguration, which
 * no registry serves: where and as whom mails are sent.
 */
package at.iaik.commons.delivery.mail;

public class SMTPConfiguration {

  private final String host;

  private final int port;

  private final String username;

  private final String password;

  public SMTPConfiguration(String host, int port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

}
