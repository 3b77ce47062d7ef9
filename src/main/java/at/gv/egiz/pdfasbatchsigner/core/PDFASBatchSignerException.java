/*
 * Checked exception for batch-level failures that can wrap another exception in its own field
 * rather than as a cause. getMessage falls back to the wrapped exception's message when none was
 * given, and toString shows the wrapped exception whenever one is present, even if a message was
 * set.
 */
package at.gv.egiz.pdfasbatchsigner.core;

public class PDFASBatchSignerException extends Exception {

  private static final long serialVersionUID = 1L;

  private Exception wrappedException;
  
  public Exception getException() {
    return wrappedException;
  }
  
  @Override
  public String getMessage() {
    String message = super.getMessage();
    if (message == null && wrappedException != null) {
      return wrappedException.getMessage();
    }
    return message;
  }

  public PDFASBatchSignerException(String message, Exception exception) {
    super(message);
    this.wrappedException = exception;
  }

  public PDFASBatchSignerException(String message) {
    super(message);
    this.wrappedException = null;
  }

  public PDFASBatchSignerException(Exception exception) {
    this.wrappedException = exception;
  }
  
  public PDFASBatchSignerException() {
    this.wrappedException = null;
  }
  
  @Override
  public String toString() {
    if (wrappedException != null) {
      return wrappedException.toString();
    }
    else {
      return super.toString();
    }
  }

}
