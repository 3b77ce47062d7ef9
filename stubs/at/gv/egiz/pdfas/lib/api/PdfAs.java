/*
 * Stand-in for the PDF-AS library's at.gv.egiz.pdfas.lib.api.PdfAs, which no registry serves.
 * It loads the PDF with PDFBox, adds one invisible PAdES signature (detached CMS, made by the
 * parameter's IPlainSigner) and writes the signed PDF incrementally to the output sink.
 */
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class PdfAs {

  private final Configuration configuration;

  PdfAs(Configuration configuration) {
    this.configuration = configuration;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * @throws PdfAsException if the source is no PDF or cannot be signed.
   */
  public void sign(SignParameter parameter) throws PdfAsException {
    IPlainSigner signer = parameter.getPlainSigner();
    try (PDDocument document = Loader.loadPDF(parameter.getDataSource().getByteData())) {
      PDSignature signature = new PDSignature();
      signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      signature.setSubFilter(COSName.getPDFName("ETSI.CAdES.detached"));
      signature.setReason(parameter.getSignatureProfileId());
      signature.setSignDate(Calendar.getInstance());
      document.addSignature(signature, content -> {
        try {
          return signer.sign(IOUtils.toByteArray(content));
        }
        catch (PdfAsException e) {
          throw new IOException(e.getMessage(), e);
        }
      });
      document.saveIncremental(parameter.getOutput().getOutputStream());
    }
    catch (IOException e) {
      throw new PdfAsException("Unable to sign the document: " + e.getMessage(), e);
    }
  }

}
