/*
 * Stand-in for the IAIK commons library's at.iaik.commons.util.MiscUtil, which no registry serves:
 * only the members that the batch signer calls, handed on to commons-lang.
 */
package at.iaik.commons.util;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;

public final class MiscUtil {

  private MiscUtil() {
  }

  public static boolean isEmpty(String value) {
    return StringUtils.isEmpty(value);
  }

  public static boolean isNotEmpty(String value) {
    return StringUtils.isNotEmpty(value);
  }

  public static boolean isEmpty(Object[] array) {
    return ArrayUtils.isEmpty(array);
  }

  public static boolean isNotEmpty(Object[] array) {
    return !ArrayUtils.isEmpty(array);
  }

  /**
   * @throws IllegalArgumentException if <code>value</code> is null or empty.
   */
  public static void assertNotEmpty(String value, String name) {
    if (isEmpty(value)) {
      throw new IllegalArgumentException(name + " must not be empty.");
    }
  }

  /**
   * Fills <code>${name}</code> placeholders from the system properties.
   */
  public static String substituteSysProps(String value) {
    return StrSubstitutor.replaceSystemProperties(value);
  }

  public static String removeSucceedingSlash(String value) {
    return StringUtils.removeEnd(value, "/");
  }

}
