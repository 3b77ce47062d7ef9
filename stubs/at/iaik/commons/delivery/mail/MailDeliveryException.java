/*
 * Stand-in for the IAIK commons library's at.iaik.commons.delivery.mail.MailDeliveryException,
 * which no registry serves.
 */
package at.iaik.commons.delivery.mail;

public class MailDeliveryException extends Exception {

  private static final long serialVersionUID = 1L;

  public MailDeliveryException(String message, Throwable cause) {
    super(message, cause);
  }

}
