/*
 * Stand-in for the IAIK ECCelerate provider, which no registry serves: BouncyCastle, which the
 * IAIK stand-in registers, holds the elliptic curve algorithms too.
 */
package iaik.security.ec.provider;

import iaik.security.provider.IAIK;

public final class ECCelerate {

  private ECCelerate() {
  }

  public static void addAsProvider() {
    IAIK.addAsProvider();
  }

}
