/*
 * Holds the settings of one batch run in plain fields that the setters overwrite without any
 * check, and renders them for console or report output through toString(boolean). The getters
 * return the stored values themselves, so the wildcard array a caller gets is the same array the
 * params keep.
 */
package at.gv.egiz.pdfasbatchsigner.core;

import at.iaik.commons.util.SystemUtil;
import at.iaik.commons.util.ToStringUtil;

/**
 * The parameters of one batch run, as set from the command line.
 */
public class PDFASBatchSignerParams {

  private String sourceFolder;
  private String successFolder;
  private String errorFolder;
  private String reportFile;
  /**
   * The array is kept and returned as given, so a caller that changes it afterwards also changes
   * what these params report.
   */
  private String[] wildcards;
  private boolean testMode;
  private boolean skipEmails;
  /**
   * The run's message collector is carried along with the settings, but toString(boolean) does not
   * print it.
   */
  private PDFASBatchSignerReport report;

  public String getSourceFolder() {
    return sourceFolder;
  }

  public void setSourceFolder(String sourceFolder) {
    this.sourceFolder = sourceFolder;
  }

  public String getSuccessFolder() {
    return successFolder;
  }

  public void setSuccessFolder(String successFolder) {
    this.successFolder = successFolder;
  }

  public String getErrorFolder() {
    return errorFolder;
  }

  public void setErrorFolder(String errorFolder) {
    this.errorFolder = errorFolder;
  }

  public String getReportFile() {
    return reportFile;
  }

  public void setReportFile(String reportFile) {
    this.reportFile = reportFile;
  }

  public String[] getWildcards() {
    return wildcards;
  }

  public void setWildcards(String[] wildcards) {
    this.wildcards = wildcards;
  }

  public boolean isTestMode() {
    return testMode;
  }

  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }

  public boolean isSkipEmails() {
    return skipEmails;
  }

  public void setSkipEmails(boolean skipEmails) {
    this.skipEmails = skipEmails;
  }

  public PDFASBatchSignerReport getReport() {
    return report;
  }

  public void setReport(PDFASBatchSignerReport report) {
    this.report = report;
  }

  /**
   * Lists the parameters as <code>label   =  value</code>, one a line when <code>multiLine</code> is set, else
   * separated by commas.
   */
  public String toString(boolean multiLine) {
    // With multiLine false, every label is padded so that the values line up only in the
    // multi-line form; the comma form keeps the padding too.
    String separator = multiLine ? SystemUtil.LINE_SEPARATOR : ", ";
    // String concatenation prints an unset folder or file as "null". The success folder is listed
    // under the label "destination folder".
    return "source folder          =  " + sourceFolder + separator
        + "destination folder     =  " + successFolder + separator
        + "error folder           =  " + errorFolder + separator
        + "report file            =  " + reportFile + separator
        + "wildcards              =  " + ToStringUtil.toString(wildcards) + separator
        + "test mode              =  " + testMode + separator
        + "skip emails            =  " + skipEmails;
  }

}
