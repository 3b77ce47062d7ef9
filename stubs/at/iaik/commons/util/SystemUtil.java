/*
 * Stand-in for the IAIK commons library's at.iaik.commons.util.SystemUtil, which no registry
 * serves: only the member that the batch signer uses, taken from commons-lang.
 */
package at.iaik.commons.util;

import org.apache.commons.lang.SystemUtils;

public final class SystemUtil {

  public static final String LINE_SEPARATOR = SystemUtils.LINE_SEPARATOR;

  private SystemUtil() {
  }

}
