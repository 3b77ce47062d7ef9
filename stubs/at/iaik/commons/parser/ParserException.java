/*
 * Stand-in for the IAIK commons library's at.iaik.commons.parser.ParserException, which no
 * registry serves.
 */
package at.iaik.commons.parser;

public class ParserException extends Exception {

  private static final long serialVersionUID = 1L;

  public ParserException(String message) {
    super(message);
  }

}
