/*
 * Stand-in for the IAIK commons library's at.iaik.commons.delivery.mail.MailAddress, which no
 * registry serves.
 */
package at.iaik.commons.delivery.mail;

public class MailAddress {

  private final String address;

  private String name;

  public MailAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

}
