/*
 * Stand-in for the IAIK JCE provider, which no registry serves: registers BouncyCastle instead.
 */
package iaik.security.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class IAIK {

  private IAIK() {
  }

  /**
   * Registers the BouncyCastle provider, once.
   */
  public static void addAsProvider() {
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
  }

}
