/*
 * Stand-in for the IAIK commons library's at.iaik.commons.delivery.Attachment, which no registry
 * serves: a named file to be sent along with a message.
 */
package at.iaik.commons.delivery;

public class Attachment {

  private final String name;

  private final String contentType;

  private final byte[] data;

  public Attachment(String name, String contentType, byte[] data) {
    this.name = name;
    this.contentType = contentType;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public String getContentType() {
    return contentType;
  }

  public byte[] getData() {
    return data;
  }

}
