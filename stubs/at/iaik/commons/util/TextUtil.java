/*
 * Stand-in for the IAIK commons library's at.iaik.commons.util.TextUtil, which no registry serves:
 * only the member that the batch signer calls.
 */
package at.iaik.commons.util;

import org.apache.commons.lang.StringUtils;

public final class TextUtil {

  private TextUtil() {
  }

  /**
   * Takes the indentation that a text gets inside an XML file out of each of its lines, and the
   * blank lines out of its start and end.
   */
  public static String prepareMessageText(String text) {
    return text == null ? null : StringUtils.trim(text.replaceAll("(?m)^[ \\t]+", ""));
  }

}
