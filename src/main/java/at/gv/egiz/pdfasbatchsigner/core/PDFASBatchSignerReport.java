package at.gv.egiz.pdfasbatchsigner.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Collects the messages of one run and writes them to the report file.
 */
public class PDFASBatchSignerReport {

  /**
   * Messages stay in the order they were added and are never cleared, so each call to toFile
   * writes the whole run again.
   */
  private final List<String> messages = new ArrayList<String>();

  /**
   * Keeps <code>message</code> and returns it, so that the caller can print it too.
   */
  public String addMessage(String message) {
    messages.add(message);
    return message;
  }

  /**
   * Writes all messages to <code>file</code>, one a line.
   */
  public void toFile(File file) throws IOException {
    // This replaces any existing file instead of appending to it, and ends each line with the
    // platform's line separator.
    FileUtils.writeLines(file, "UTF-8", messages);
  }

}
