/*
 * Stand-in for the IAIK commons library's at.iaik.commons.delivery.mail.MailDeliveryClient, which
 * no registry serves: builds one multipart mail and hands it on to Jakarta Mail, which sends it
 * over SMTP.
 */
package at.iaik.commons.delivery.mail;

import at.iaik.commons.delivery.Attachment;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MailDeliveryClient {

  private SMTPConfiguration smtpConfiguration;

  private final List<Attachment> attachments = new ArrayList<Attachment>();

  private final List<MailAddress> toRecipients = new ArrayList<MailAddress>();

  private MailAddress sender;

  private String subject;

  private String text;

  private String xmailer;

  public void setSMTPConfiguration(SMTPConfiguration smtpConfiguration) {
    this.smtpConfiguration = smtpConfiguration;
  }

  public void addAttachment(Attachment... attachment) {
    attachments.addAll(Arrays.asList(attachment));
  }

  public void addTORecipient(MailAddress recipient) {
    toRecipients.add(recipient);
  }

  public void setSender(MailAddress sender) {
    this.sender = sender;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setXmailer(String xmailer) {
    this.xmailer = xmailer;
  }

  /**
   * Sends the mail, logging in to the SMTP server when a username is set.
   *
   * @throws MailDeliveryException if the mail cannot be built or sent.
   */
  public void deliver() throws MailDeliveryException {
    Properties props = new Properties();
    props.setProperty("mail.smtp.host", smtpConfiguration.getHost());
    props.setProperty("mail.smtp.port", String.valueOf(smtpConfiguration.getPort()));
    boolean login = StringUtils.isNotEmpty(smtpConfiguration.getUsername());
    props.setProperty("mail.smtp.auth", String.valueOf(login));
    try {
      MimeMessage message = new MimeMessage(Session.getInstance(props));
      message.setFrom(new InternetAddress(sender.getAddress(), sender.getName(), "UTF-8"));
      for (MailAddress recipient : toRecipients) {
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient.getAddress(), recipient.getName(), "UTF-8"));
      }
      message.setSubject(subject, "UTF-8");
      if (xmailer != null) {
        message.setHeader("X-Mailer", xmailer);
      }
      MimeMultipart content = new MimeMultipart();
      MimeBodyPart textPart = new MimeBodyPart();
      textPart.setText(StringUtils.defaultString(text), "UTF-8");
      content.addBodyPart(textPart);
      for (Attachment attachment : attachments) {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getData(), attachment.getContentType())));
        part.setFileName(attachment.getName());
        content.addBodyPart(part);
      }
      message.setContent(content);
      if (login) {
        Transport.send(message, smtpConfiguration.getUsername(), smtpConfiguration.getPassword());
      }
      else {
        Transport.send(message);
      }
    }
    catch (MessagingException | UnsupportedEncodingException e) {
      throw new MailDeliveryException("Unable to deliver mail: " + e.getMessage(), e);
    }
  }

}
