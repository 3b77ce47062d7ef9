/*
 * Runs the packaged jar as a child process once per call of run, each test in a fresh temporary
 * working folder, and checks its console output, exit code, written folders and the mails
 * GreenMail receives. start must come first: it opens the SMTP server on a free port, copies the
 * keystore and creates the empty source folder new, and config reads that port, so configurations
 * can only be written after start. Tests put PDFs into new with pdf, pass a configuration from
 * config, and check signed output with assertSigned. The jar must already be built under target
 * before these tests run.
 */
package at.gv.egiz.pdfasbatchsigner.cli;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the built jar as a user does, in a working folder that holds the test keystore
 * signer.p12, with GreenMail as the SMTP server.
 */
class ShellTest {

  /**
   * Made absolute once, against the test JVM's working folder, because the child process runs
   * inside the temporary folder, where a relative path would not resolve.
   */
  private static final String JAR = new File("target/pdfas-batch-signer.jar").getAbsolutePath();

  /**
   * JUnit makes a new folder for each test and uses it as the child's working folder, so relative
   * names such as new, sent and report.txt all resolve inside it.
   */
  @TempDir
  File work;

  private GreenMail mail;

  /**
   * Set by run and read right after it; it holds only the last run's exit code.
   */
  private int exitCode;

  @BeforeEach
  void start() throws IOException {
    // A dynamic port avoids clashes with a fixed port; config learns the chosen port only after
    // the server has started.
    mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    mail.start();
    // The configuration names the keystore as the relative file signer.p12, so it must lie in the
    // child's working folder.
    Files.copy(getClass().getResourceAsStream("/signer.p12"), new File(work, "signer.p12").toPath());
    // The source folder exists and is empty, so runs that add no PDF report zero processed files.
    new File(work, "new").mkdir();
  }

  @AfterEach
  void stop() {
    mail.stop();
  }

  /** Runs the jar; arguments that start with -D are handed to the JVM. */
  private String run(String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar", JAR));
    for (String arg : args) {
      // A -D argument goes in at index 1, right after the java executable and ahead of -jar, so it
      // becomes a JVM system property; every other argument is appended after the jar. For
      // example, run("-Dk=v", "-s", "new") gives java -Dk=v -jar JAR -s new.
      command.add(arg.startsWith("-D") ? 1 : command.size(), arg);
    }
    // Merging stderr into stdout lets the assertions see log lines and error messages in one
    // string.
    Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
    // The whole output is read before waitFor, so a child that writes a lot cannot block on a full
    // pipe while the test waits for it.
    String output = IOUtils.toString(process.getInputStream(), UTF_8);
    exitCode = process.waitFor();
    return output;
  }

  /** Writes the sample configuration with the GreenMail port and the stand-in's PDF-AS folder, and each pair replaced. */
  private String config(String... replacements) throws IOException {
    // Every occurrence of 2525 becomes the GreenMail port, and the stubs/pdfas-config path is made
    // absolute so that it still resolves from the temporary working folder.
    String xml = IOUtils.toString(getClass().getResource("/application_config.xml"), UTF_8)
        .replace("2525", String.valueOf(mail.getSmtp().getPort()))
        .replace("stubs/pdfas-config", new File("stubs/pdfas-config").getAbsolutePath());
    // Replacements come in pairs (old, new) and are applied in order after the port and path
    // changes; an odd count makes replacements[i + 1] throw. For example, config("<connector>JKS",
    // "<connector>MOA") switches the signing connector.
    for (int i = 0; i < replacements.length; i += 2) {
      xml = xml.replace(replacements[i], replacements[i + 1]);
    }
    // createTempFile gives each call its own name, so a test that writes several configurations
    // keeps all of them.
    File file = File.createTempFile("config", ".xml", work);
    FileUtils.write(file, xml, UTF_8);
    return file.getPath();
  }

  /**
   * Writes a valid one-page PDF into the source folder under the given name.
   */
  private void pdf(String name) throws IOException {
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(new File(work, "new/" + name));
    }
  }

  private String read(String name) throws IOException {
    return FileUtils.readFileToString(new File(work, name), UTF_8);
  }

  private static void assertSigned(byte[] pdf) throws Exception {
    try (PDDocument document = Loader.loadPDF(pdf)) {
      // Takes the last signature; getSignedContent returns the bytes covered by its byte range, so
      // verify fails if any signed byte changed after signing.
      PDSignature signature = document.getLastSignatureDictionary();
      assertEquals("ETSI.CAdES.detached", signature.getSubFilter());
      CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)), signature.getContents());
      // Checks only the first signer and looks up its certificate among those carried in the CMS
      // structure itself.
      SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
      X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
      assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
    }
  }

  @Test
  void helpPrintsUsageAndExampleAndExits0() throws Exception {
    // -help wins over a source folder that does not exist, and the run still exits with 0.
    String out = run("-help", "-s", "missing");
    assertEquals(0, exitCode);
    assertTrue(out.contains("usage: java -jar pdfas-batch-signer.jar") && out.contains("Example: java -jar")
        && out.contains("Iterates over pdf files"), out);
  }

  @Test
  void unknownOptionPrintsReasonAndUsage() throws Exception {
    // The exit code is not checked here, only the parse error and the usage text.
    String out = run("-x");
    assertTrue(out.contains("Unrecognized option: -x") && out.contains("usage:"), out);
  }

  @Test
  void bannerShowsVersionAndRevisionFromManifest() throws Exception {
    String out = run("-help");
    // Requiring that "null" does not appear shows that neither the version nor the revision was
    // missing.
    assertTrue(out.matches("(?s).*PDF-AS-BATCH: \\d+\\.\\d+\\.\\d+\\s.*SCM Revision: \\w+\\s.*") && !out.contains("null"), out);
  }

  @Test
  void signsAndMailsEachFileWithJksConnector() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    // The upper-case .PDF extension checks that such a file is processed as well.
    pdf("invoice_0002_bob_at_example.org.PDF");
    String out = run("-c", config(), "-s", "new", "-d", "sent");
    assertTrue(out.contains("Files processed: 2 (unable to process: 0, successfully processed: 2)"), out);
    Map<String, String> attachments = new HashMap<>(Map.of("alice@example.com", "invoice_0001.pdf", "bob@example.org", "invoice_0002.pdf"));
    for (MimeMessage message : mail.getReceivedMessages()) {
      MimeMultipart content = (MimeMultipart) message.getContent();
      // Body part 0 is the text and part 1 the signed attachment.
      assertEquals(attachments.remove(message.getAllRecipients()[0].toString()), content.getBodyPart(1).getFileName());
      assertSigned(IOUtils.toByteArray(content.getBodyPart(1).getInputStream()));
      assertTrue(content.getBodyPart(0).getContent().toString().contains("please find attached"));
      assertEquals("Your signed invoice", message.getSubject());
      assertEquals("Invoicing <invoices@example.com>", message.getFrom()[0].toString());
      assertEquals("PDF-AS Batch Signer", message.getHeader("X-Mailer")[0]);
    }
    // An empty mapping proves that every expected recipient got a mail.
    assertTrue(attachments.isEmpty());
    // The signed file is archived under its original name, upper-case extension included.
    assertSigned(FileUtils.readFileToByteArray(new File(work, "sent/invoice_0002_bob_at_example.org.PDF")));
  }

  @Test
  void signsThroughMoaConnector() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    run("-c", config("<connector>JKS", "<connector>MOA"), "-s", "new", "-d", "sent");
    assertSigned(FileUtils.readFileToByteArray(new File(work, "sent/invoice_0001_alice_at_example.com.pdf")));
  }

  @Test
  void failuresAreArchivedAndTheBatchGoesOn() throws Exception {
    // scan_0001.pdf has no recipient in its name, and the second file is no PDF, so two of the
    // three fail; only carol's file is signed, archived and mailed.
    pdf("scan_0001.pdf");
    FileUtils.write(new File(work, "new/invoice_0002_bob_at_example.org.pdf"), "no pdf", UTF_8);
    pdf("invoice_0003_carol_at_example.com.pdf");
    String out = run("-c", config(), "-s", "new", "-d", "sent", "-e", "not-sent");
    assertTrue(out.contains("Files processed: 3 (unable to process: 2, successfully processed: 1)"), out);
    assertTrue(new File(work, "not-sent/scan_0001.pdf").isFile() && new File(work, "not-sent/invoice_0002_bob_at_example.org.pdf").isFile());
    assertTrue(new File(work, "sent/invoice_0003_carol_at_example.com.pdf").isFile());
    assertEquals(1, mail.getReceivedMessages().length);
  }

  @Test
  void testModeSignsButSendsAndWritesNothing() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    pdf("scan_0002.pdf");
    // In test mode the run still signs and counts successes (1 here, as the scan fails), but only
    // prints what it would send or write.
    String out = run("-c", config(), "-s", "new", "-d", "sent", "-e", "not-sent", "-t");
    assertTrue(out.contains("[TESTMODE] File \"invoice_0001.pdf\" would be sent to \"alice@example.com\".")
        && out.contains("[TESTMODE] Signed file would be written") && out.contains("[TESTMODE] File would be written to error"), out);
    assertTrue(out.contains("successfully processed: 1"), out);
    assertFalse(new File(work, "sent").exists() || new File(work, "not-sent").exists());
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  void noMailsWritesSignedFilesOnly() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    run("-c", config(), "-s", "new", "-d", "sent", "-m");
    assertSigned(FileUtils.readFileToByteArray(new File(work, "sent/invoice_0001_alice_at_example.com.pdf")));
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  void reportHoldsTheRunAlsoWhenMailDeliveryFails() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    String config = config();
    // The server is stopped after config has read its port, so the mail fails with a refused
    // connection while the report must still record the whole run, including the stop line with a
    // duration of the form h:mm:ss.mmm.
    mail.stop();
    String out = run("-c", config, "-s", "new", "-r", "report.txt");
    String report = read("report.txt");
    assertTrue(out.contains("Connection refused"), out);
    assertTrue(report.matches("(?s)--- process started @ .*Sending signed file to \"alice@example.com\".*"
        + "Connection refused.*--- process stopped @ .* \\(duration: \\d+:\\d\\d:\\d\\d\\.\\d{3}\\) ---\\s*"), report);
  }

  @Test
  void systemPropertyBeatsParameterWhichBeatsClasspathConfiguration() throws Exception {
    String config = config();
    // The system property must win over a -c naming a file that does not exist; the next runs then
    // check -c alone and the classpath default.
    String out = run("-Dpdfas-batch-signer-config=" + config, "-c", "missing.xml", "-s", "new");
    assertTrue(out.contains("conf. via system prop. =  " + config) && out.contains("Files processed: 0"), out);
    out = run("-c", config, "-s", "new");
    assertTrue(out.contains("conf. via parameter    =  " + config) && out.contains("Files processed: 0"), out);
    out = run("-s", "new");
    assertTrue(out.contains("configuration          =  application_config.xml") && out.contains("Files processed: 0"), out);
  }

  @Test
  void configurationErrorsEndTheRun() throws Exception {
    pdf("invoice_0001_alice_at_example.com.pdf");
    // Each configuration breaks one entry, such as an unclosed ${recipient placeholder or ( as the
    // at-replacement pattern. Although a PDF waits in new, no case may reach "Processing file".
    String[][] cases = {
        {"missing.xml", "configuration \"missing.xml\" could not be found."},
        {config("<smtp-host>localhost", "<smtp-host>"), "\"smtp-host\" in category \"email/server\" is missing."},
        {config("<smtp-port>", "<smtp-port>x"), "\"smtp-port\" in category \"email/server\" is no port number."},
        {config(">_at_<", ">(<"), "\"at-replacement-pattern\" in category \"common/source\" is no regular expression."},
        {config("${recipient}", "${recipient"), "\"filename-pattern\" in category \"common/source\" is no valid pattern."},
        {config("<file>signer.p12", "<file>missing.p12"), "Keystore missing.p12 does not exists"}};
    for (String[] c : cases) {
      String out = run("-c", c[0], "-s", "new");
      assertTrue(out.contains(c[1]) && out.contains("Configuration error(s) detected.") && !out.contains("Processing file"), out);
    }
  }

  @Test
  void warningLetsTheRunGoOn() throws Exception {
    String out = run("-c", config("<subject>Your signed invoice</subject>", ""), "-s", "new");
    assertTrue(out.contains("WARN") && out.contains("\"subject\" in category \"email/content\" is missing.")
        && out.contains("Files processed: 0"), out);
  }

  @Test
  void folderThatIsNoDirectoryEndsTheRun() throws Exception {
    new File(work, "file").createNewFile();
    // For the Source case a later -s new follows, and the expected message shows that the first -s
    // is the one used.
    String[][] cases = {{"-s", "Source"}, {"-d", "Destination"}, {"-e", "Error"}};
    for (String[] c : cases) {
      String out = run(c[0], "file", "-s", "new", "-c", config(), "-r", "report.txt");
      String message = c[1] + " folder is not a directory.";
      assertTrue(out.contains(message) && read("report.txt").contains(message), out);
    }
    // root reads every folder, so this case runs only where a folder can be made unreadable
    File unreadable = new File(work, "unreadable");
    unreadable.mkdir();
    if (unreadable.setReadable(false) && !unreadable.canRead()) {
      String out = run("-s", "unreadable", "-c", config(), "-r", "report.txt");
      // Readability is restored before the assertions, so the temporary folder can still be
      // deleted even when an assertion fails.
      unreadable.setReadable(true);
      String message = "Unable to read source folder.";
      assertTrue(out.contains(message) && read("report.txt").contains(message), out);
    }
  }

}
