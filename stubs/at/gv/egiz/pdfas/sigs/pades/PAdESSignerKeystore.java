/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.sigs.pades.PAdESSignerKeystore, which no
 * registry serves: signs with a key from a keystore file, the CMS made by BouncyCastle.
 */
package at.gv.egiz.pdfas.sigs.pades;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PAdESSignerKeystore implements IPlainSigner {

  private PrivateKey key;

  private X509Certificate certificate;

  /**
   * @throws PdfAsException if the keystore cannot be read or holds no key under <code>alias</code>.
   */
  public PAdESSignerKeystore(String file, String alias, String storePwd, String keyPwd, String type) throws PdfAsException {
    try (InputStream in = new FileInputStream(file)) {
      KeyStore keyStore = KeyStore.getInstance(type);
      keyStore.load(in, storePwd.toCharArray());
      key = (PrivateKey) keyStore.getKey(alias, keyPwd.toCharArray());
      certificate = (X509Certificate) keyStore.getCertificate(alias);
    }
    catch (IOException | GeneralSecurityException e) {
      throw new PdfAsException("Unable to load the key from \"" + file + "\": " + e.getMessage(), e);
    }
    if (key == null || certificate == null) {
      throw new PdfAsException("Keystore \"" + file + "\" holds no key \"" + alias + "\".");
    }
  }

  public byte[] sign(byte[] data) throws PdfAsException {
    try {
      CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
      generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
          .build(new JcaContentSignerBuilder("SHA256with" + key.getAlgorithm()).build(key), certificate));
      generator.addCertificate(new JcaX509CertificateHolder(certificate));
      return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
    }
    catch (GeneralSecurityException | OperatorCreationException | CMSException | IOException e) {
      throw new PdfAsException("Unable to create the signature: " + e.getMessage(), e);
    }
  }

}
