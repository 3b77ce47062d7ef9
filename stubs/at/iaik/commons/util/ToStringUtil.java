/*
 * Stand-in for the IAIK commons library's at.iaik.commons.util.ToStringUtil, which no registry
 * serves: only the member that the batch signer calls, handed on to commons-lang.
 */
package at.iaik.commons.util;

import org.apache.commons.lang.ArrayUtils;

public final class ToStringUtil {

  private ToStringUtil() {
  }

  public static String toString(Object[] array) {
    return ArrayUtils.toString(array);
  }

}
