/*
 * Signs every matching PDF in a source folder, mails each signed copy to a recipient taken from
 * its file name, and sorts files into success and error folders. process checks the folders and
 * takes the file name parser and recipient mapping from Configuration; for each file it parses the
 * name and calls processFile, which signs through signPDF and sends through sendMail. Files that
 * fail parsing, signing or I/O go to archiveError and the loop continues, but a
 * MailDeliveryException ends the whole run. All progress goes through message, which echoes to
 * standard output and the parameter report, and test mode signs but writes and sends nothing.
 */
package at.gv.egiz.pdfasbatchsigner.core;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.ByteArrayDataSink;
import at.gv.egiz.pdfas.lib.api.ByteArrayDataSource;
import at.gv.egiz.pdfas.lib.api.DataSource;
import at.gv.egiz.pdfas.lib.api.PdfAs;
import at.gv.egiz.pdfas.lib.api.PdfAsFactory;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;
import at.gv.egiz.pdfas.sigs.pades.PAdESSigner;
import at.gv.egiz.pdfasbatchsigner.config.Configuration;
import at.gv.egiz.sl.util.MOAConnector;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.delivery.mail.MailAddress;
import at.iaik.commons.delivery.mail.MailDeliveryClient;
import at.iaik.commons.delivery.mail.MailDeliveryException;
import at.iaik.commons.parser.ParserException;
import at.iaik.commons.parser.text.TextParser;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.SystemUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.ToStringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.log4j.Logger;

public final class PDFASBatchSigner {
  // the log4j logger
  private static final Logger log = Logger.getLogger(PDFASBatchSigner.class);

  private PDFASBatchSignerParams params;

  public PDFASBatchSigner(PDFASBatchSignerParams params) {
    super();
    this.params = params;
  }

  /**
   * Processes all files in the source folder given by the parameters that match the configured wildcards
   * (default <code>*.pdf</code>).
   * The recipient address is parsed from each file name, the file is PDF AS signed and sent to that recipient.
   * In test mode files are signed but no e-mail is sent and no file is written.
   * 
   * @throws PDFASBatchSignerException if a folder is invalid or the file name parser cannot be created.
   * @throws MailDeliveryException if an e-mail could not be delivered.
   */
  public void process() throws PDFASBatchSignerException, MailDeliveryException {
    // Empty folder settings become null; a null source later means the working directory, while a
    // null success or error folder turns that archiving off.
    File sourceFolder = MiscUtil.isNotEmpty(params.getSourceFolder()) ? new File(params.getSourceFolder()) : null;
    File destinationFolder = MiscUtil.isNotEmpty(params.getSuccessFolder()) ? new File(params.getSuccessFolder()) : null;
    File errorFolder = MiscUtil.isNotEmpty(params.getErrorFolder()) ? new File(params.getErrorFolder()) : null;
    boolean testMode = params.isTestMode();
    // Without wildcards only *.pdf files are taken; the filter below ignores case, so *.pdf also
    // matches .PDF.
    String[] wildCards = MiscUtil.isNotEmpty(params.getWildcards()) ? params.getWildcards() : new String[] {"*.pdf"};
    // check source and destination folders
    if (sourceFolder == null) {
      sourceFolder = new File(".");
    }
    if (!sourceFolder.isDirectory()) {
      throw new PDFASBatchSignerException("Source folder is not a directory.");
    }
    if (destinationFolder != null) {
      // Missing success and error folders are allowed here and are created on first write; only an
      // existing non-directory is rejected.
      if (destinationFolder.exists() && !destinationFolder.isDirectory()) {
        throw new PDFASBatchSignerException("Destination folder is not a directory.");
      }
    }
    else {
      log.warn("No destination folder provided. Signed files are not archived.");
    }
    if (errorFolder != null) {
      if (errorFolder.exists() && !errorFolder.isDirectory()) {
        throw new PDFASBatchSignerException("Error folder is not a directory.");
      }
    }
    else {
      log.info("No error folder provided. Files that could not be signed are not archived.");
    }
    // initialize text parser
    TextParser tp;
    try {
      tp = Configuration.getTextParser();
    }
    catch (ParserException e) {
      throw new PDFASBatchSignerException(e);
    }
    // Holds the name of the parsed property that contains the recipient, not an address itself.
    String emailMapping = Configuration.getReplacementFilesProperty("recipient-address");

    FileFilter fileFilter = new WildcardFileFilter(wildCards, IOCase.INSENSITIVE);
    log.debug("Looking for files " + ToStringUtil.toString(wildCards) + ".");
    // listFiles returns null when the folder cannot be read, which is an error, while an empty
    // array only logs a warning and the summary then reports zero files.
    File[] files = sourceFolder.listFiles(fileFilter);
    if (files == null) {
      throw new PDFASBatchSignerException("Unable to read source folder.");
    }
    if (MiscUtil.isEmpty(files)) {
      log.warn("Unable to find any file (" + ToStringUtil.toString(wildCards) + ").");
    }

    // index numbers the progress lines from 1; success counts files that were signed and, unless
    // sending was skipped, mailed, and the failure count is derived from it at the end.
    long index = 0;
    long success = 0;
    for (File file : files) {
      index++;
      message(SystemUtil.LINE_SEPARATOR + "Processing file " + index + " of " + files.length + ": \"" + file.getName() + "\".");
      log.debug("Processing \"" + file.getName() + "\".");
      // parse file name
      Properties props = tp.parse(file.getName());
      // A file whose name does not yield this property, or yields it empty, is archived as an
      // error without any attempt to sign.
      String email = props.getProperty(emailMapping);
      if (MiscUtil.isEmpty(email)) {
        log.warn("Unable to parse email address from file name \"" + file.getName() + "\". Skipping file.");
        message("Unable to extract email address from file name.");
        this.archiveError(file, errorFolder, testMode);
      }
      else {
        try {
          // A MailDeliveryException from here is not caught in this loop, so it leaves process and
          // the remaining files are not handled.
          Attachment signedFile = processFile(file, email, props);
          // Sending happens inside processFile before this point, so the signed copy is written
          // only after a successful send or after sending was skipped.
          if (destinationFolder != null) {
            if (testMode) {
              // only report where the signed file would be written
              log.debug("Testmode: signed file would be written to output directory \"" + destinationFolder.getAbsolutePath() + "\".");
              message("[TESTMODE] Signed file would be written to output directory \"" + destinationFolder.getAbsolutePath() + "\".");
            }
            else {
              // write signed files to output folder
              if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
              }
              message("Signed file is written to output directory \"" + destinationFolder.getAbsolutePath() + "\".");
              // The signed file keeps the source file name and overwrites any file of that name
              // already in the folder.
              FileUtils.writeByteArrayToFile(new File(destinationFolder, file.getName()), signedFile.getData());
            }
          }
          success++;
        }
        catch (PdfAsException e) {
          // The PDF-AS message is trimmed and a null message becomes empty, so the report line
          // never shows the text null.
          String msg = "PDF-AS-" + StringUtils.trimToEmpty(e.getMessage());
          log.info(e);
          message("Unable to sign document. (" + msg + ")");
          archiveError(file, errorFolder, testMode);
        }
        catch (IOException e) {
          // I/O Exception, just log and continue with the next file
          log.info(e);
          message("I/O error: " + e.getMessage());
          archiveError(file, errorFolder, testMode);
        }
      }
    }
    // Failures are derived rather than counted: with 5 files and 3 successes the line reports 2
    // unable to process, covering both name parsing and signing failures.
    message(SystemUtil.LINE_SEPARATOR + "Files processed: " + files.length + " (unable to process: " + (files.length - success) + ", successfully processed: " + success + ")");
  }

  /**
   * Copies the original unsigned file; with no error folder nothing happens, and a failed copy is
   * only reported so the batch keeps going.
   */
  private void archiveError(File file, File errorFolder, boolean testMode) {
    if (errorFolder != null) {
      if (testMode) {
        // only report where the file would be written
        log.debug("Testmode: file would be written to error directory \"" + errorFolder.getAbsolutePath() + "\".");
        message("[TESTMODE] File would be written to error directory \"" + errorFolder.getAbsolutePath() + "\".");
      }
      else {
        // copy the file to the error folder
        if (!errorFolder.exists()) {
          errorFolder.mkdirs();
        }
        message("File is written to error directory \"" + errorFolder.getAbsolutePath() + "\".");
        try {
          FileUtils.copyFileToDirectory(file, errorFolder);
        }
        catch (IOException e) {
          message("I/O error: " + e.getMessage());
        }
      }
    }
  }

  private String prepareMailAddress(String mailAddress) {
    // The at-replacement-pattern setting is a regular expression, validated as one at startup, and
    // every match becomes @, so with pattern _at_ the parsed text a_at_b becomes a@b.
    return mailAddress.replaceAll(Configuration.getUnsignedFilesProperty("at-replacement-pattern"), "@");
  }

  /**
   * Signs first and only then builds the attachment and sends it, so a signing failure never sends
   * mail. The address is rewritten before sending, but the attachment name uses the unchanged
   * properties.
   */
  private Attachment processFile(File file, String email, Properties props) throws PdfAsException, IOException, MailDeliveryException {
    // sign PDF
    byte[] signedPDF = this.signPDF(file);
    // send signed PDF to user
    email = prepareMailAddress(email);
    String fnPattern = Configuration.getEmailContentProperty("attachment-filename");
    String attachmentName;
    if (MiscUtil.isNotEmpty(fnPattern)) {
      // use filename pattern and properties to build attachment file name
      StrSubstitutor strSubst = new StrSubstitutor(props);
      // StrSubstitutor fills ${key} placeholders from the file name properties; with pattern
      // ${id}-signed.pdf and a parsed id of 42 the attachment is named 42-signed.pdf, and unknown
      // keys stay as written.
      attachmentName = strSubst.replace(fnPattern);
    }
    else {
      // no pattern configured, just take the unsigned file name
      attachmentName = file.getName();
    }
    Attachment attachment = new Attachment(attachmentName, "application/pdf", signedPDF);
    // Mail is skipped both in test mode and when the parameters ask to skip emails; in either case
    // the log and report line carries the test mode label.
    if (!params.isTestMode() && !params.isSkipEmails()) {
      message("Sending signed file to \"" + email + "\".");
      this.sendMail(email, attachment);
    }
    else {
      log.debug("Testmode: file \"" + attachmentName + "\" would be sent to \"" + email + "\".");
      message("[TESTMODE] File \"" + attachmentName + "\" would be sent to \"" + email + "\".");
    }
    return attachment;
  }

  /**
   * Reads the whole file into memory and collects the signed result in a byte sink, so memory use
   * grows with document size.
   */
  private byte[] signPDF(File file) throws PdfAsException, IOException {
    log.debug("Signing \"" + file.getName() + "\".");
    message("Signing document.");
    // Shared PDF-AS instance from Configuration, built once for the whole run.
    PdfAs pdfasAPI = Configuration.getPDFASAPI();
    at.gv.egiz.pdfas.lib.api.Configuration pdfAsCfg = pdfasAPI.getConfiguration();
    byte[] fileData = FileUtils.readFileToByteArray(file);
    DataSource dataSource = new ByteArrayDataSource(fileData);
    ByteArrayDataSink dataSink = new ByteArrayDataSink();
    SignParameter signParameters = PdfAsFactory.createSignParameter(pdfAsCfg, dataSource);
    signParameters.setOutput(dataSink);

    String connector=Configuration.getPDFASProperty("connector");

    // Applies the same MOA default as Configuration.init, so the connector chosen here matches the
    // one the JKS signer was built for.
    if (connector==null)
      connector="MOA";

    IPlainSigner signer;

    if (connector.equals("JKS")) {
      try {
        // Uses the keystore signer built once during Configuration.init rather than opening the
        // keystore for each file.
        signer=Configuration.getJKSSigner();
      } catch (Throwable e) {
        throw new PdfAsException("Exception", e);
      }
    } else {
      try {
        // For MOA a new signer is created for each document from the PDF-AS configuration.
        signer = new PAdESSigner(new MOAConnector(pdfAsCfg));
      } catch (CertificateException e) {
        throw new PdfAsException("Certificate Exception", e);
      }
    }

    signParameters.setPlainSigner(signer);
    // The profile id comes from the pdf-as signature-profile setting, which is only checked at
    // INFO and may be null.
    signParameters.setSignatureProfileId(Configuration.getPDFASProperty("signature-profile"));
    signParameters.setSignaturePosition(null);
    pdfasAPI.sign(signParameters);
    return dataSink.getData();
  }

  /**
   * Builds a fresh mail client for this single message, so attachments and recipients from earlier
   * files are not sent again.
   */
  private void sendMail(String recipientAddress, Attachment... attachments) throws MailDeliveryException {
    MiscUtil.assertNotEmpty(recipientAddress, "Recipientaddress");
    String body = Configuration.getEmailContentProperty("body");
    // Subject and body come from email/content and pass through TextUtil.prepareMessageText before
    // use.
    body = TextUtil.prepareMessageText(body);
    String subject = Configuration.getEmailContentProperty("subject");
    subject = TextUtil.prepareMessageText(subject);
    String senderEmail = Configuration.getEmailContentProperty("from.address");
    String senderName = Configuration.getEmailContentProperty("from.name");
    MailDeliveryClient mailClient = Configuration.getMailDeliveryClient();
    mailClient.addAttachment(attachments);
    MailAddress sender = new MailAddress(senderEmail);
    sender.setName(senderName);
    mailClient.setSender(sender);
    mailClient.setSubject(subject);
    mailClient.setText(body);
    mailClient.setXmailer(Configuration.getEmailContentProperty("xmailer"));
    MailAddress recipient = new MailAddress(recipientAddress);
    mailClient.addTORecipient(recipient);
    log.debug("Sending mail to \"" + recipientAddress + "\".");
    // A delivery failure surfaces as MailDeliveryException to processFile and from there out of
    // process.
    mailClient.deliver();
  }

  /**
   * Writes <code>message</code> to STDOUT and adds it to the report.
   * @param message the text message to be written to STDOUT and the report.
   */
  public void message(String message) {
    // write text message to STDOUT
    System.out.println(message);
    // add text message to the report
    params.getReport().addMessage(message);
  }

}
