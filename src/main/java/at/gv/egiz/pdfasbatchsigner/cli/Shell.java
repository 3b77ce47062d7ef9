/*
 * Runs a batch of PDF files through PDFASBatchSigner from the command line. Options are parsed
 * with Apache Commons CLI into a PDFASBatchSignerParams, and Configuration.init runs before the
 * signer is built. One report object is attached to the params before parsing, so the start and
 * stop banners, the signer's messages and any caught error all land in the same report. The
 * finally block writes that report only when a report file was given with -r.
 */
package at.gv.egiz.pdfasbatchsigner.cli;

import at.gv.egiz.pdfasbatchsigner.Constants;
import at.gv.egiz.pdfasbatchsigner.config.Configuration;
import at.gv.egiz.pdfasbatchsigner.core.PDFASBatchSigner;
import at.gv.egiz.pdfasbatchsigner.core.PDFASBatchSignerException;
import at.gv.egiz.pdfasbatchsigner.core.PDFASBatchSignerParams;
import at.gv.egiz.pdfasbatchsigner.core.PDFASBatchSignerReport;
import at.iaik.commons.delivery.mail.MailDeliveryException;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

public final class Shell {

	private static Logger log = Logger.getLogger(Shell.class);

	/**
	 * Filled once by the static initializer and shared by the parser in main and by printHelp.
	 */
	private static Options options = new Options();

	

	static {
		// OptionBuilder keeps its settings in static state, and create consumes and resets them,
		// so each group of builder calls must end in its own create before the next group starts,
		// or the settings would attach to the wrong option.
		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("defines the source directory containing the unprocessed pdf files");
		options.addOption(OptionBuilder.create("s"));

		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("defines a directory for successfully processed files");
		options.addOption(OptionBuilder.create("d"));

		OptionBuilder.withArgName("directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("defines a directory for files that could not be processed successfully");
		options.addOption(OptionBuilder.create("e"));
		
		OptionBuilder.withArgName("filepath/name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("create a report");
		options.addOption(OptionBuilder.create("r"));

		OptionBuilder.withArgName("filepath/name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("sets the configuration file (default: \"application_config.xml\" within the "
				+ "classpath)\n" + "Alternatively the configuration"
				+ " can be set by system property\n\"" + Constants.CONFIGURATION_SYSTEM_PROPERTY + "\".");
		options.addOption(OptionBuilder.create("c"));

		// The last three options are flags without arguments; main derives skipEmails from -m or
		// -t, so -t alone also suppresses mail.
		options.addOption(new Option("t", "runs the program without sending mails and without writing any files "
				+ "(includes \"-m\")"));
		
		options.addOption(new Option("m", "do not send any emails"));
		
		options.addOption(new Option("help", "print this help text"));
	}
	
	
	/**
	 * Column width used both for the formatted option table and for the wrapped example text.
	 */
	private static final int SCREEN_WIDTH = 90;
	
	/**
	 * Buffers the whole help text in a StringWriter and prints it in one call at the end.
	 */
	private static void printHelp() {
		HelpFormatter hf = new HelpFormatter();
		StringWriter out = new StringWriter();
		PrintWriter pOut = new PrintWriter(out);
		out.append("\n");
		int leftPadding = 3;
		int descPadding = 5;

		hf.printHelp(new PrintWriter(out), SCREEN_WIDTH, 
				"java -jar pdfas-batch-signer.jar [wildcards [wildcards2 [wildcards3] ...]]", "", options,
				leftPadding, descPadding, null, true);

		pOut.println();
        // A continuation indent of 9 columns lines wrapped lines up under the text after "Example:
        // ", which is exactly 9 characters long.
        hf.printWrapped(pOut, SCREEN_WIDTH, 9, "Example: java -jar pdfas-batch-signer.jar invoice*.pdf" +
        		" -s /invoices/new -d /invoices/sent -e /invoices/not-sent -r /invoices/report.txt");

        hf.printWrapped(pOut, SCREEN_WIDTH,
            		"Iterates over pdf files matching \"invoice*.pdf\" located in \"/invoices/new\", "
            		+ "signs and sends them and stores the successfully processed files in \"/invoices/sent\". "
            		+ "Files that could not be signed are stored in \"/invoices/not-sent\". Additionally a report "
            		+ "\"/invoices/report.txt\" is generated.");
		System.out.println(out.toString());

	}

	public static void main(String[] args) {
		printVersion();
		
		PDFASBatchSignerParams params = new PDFASBatchSignerParams();
		PDFASBatchSignerReport report = new PDFASBatchSignerReport();
		params.setReport(report);
		StopWatch sw = new StopWatch();
		try {
			// create the parser
			CommandLineParser parser = new GnuParser();
			// parse the command line arguments
			CommandLine line = parser.parse(options, args);
			
			// System.exit here stops the JVM, so the finally block below never runs; no report
			// file has been set at this point anyway.
			if(line.hasOption("help")) {
				printHelp();
				// end execution and return success
				System.exit(0);
			}
			
			// This is null when -c is absent, and it is passed to Configuration.init unchanged.
			String config = line.getOptionValue("c");
			Configuration.init(config);
			params.setTestMode(line.hasOption("t"));
			// Test mode forces skipEmails: "-t" alone gives testMode true and skipEmails true.
			params.setSkipEmails(line.hasOption("m") || params.isTestMode());
			if (MiscUtil.isNotEmpty(line.getOptionValue("s"))) {
				params.setSourceFolder(line.getOptionValue("s"));
			} else {
				// Without -s, the current working directory is used; getCanonicalPath can throw
				// IOException, which the catch below handles.
				params.setSourceFolder(new File(".").getCanonicalPath());
			}
			// Each of -d, -e and -r stays null when it is not given.
			params.setSuccessFolder(line.getOptionValue("d"));
			params.setErrorFolder(line.getOptionValue("e"));
			params.setReportFile(line.getOptionValue("r"));
			// Positional arguments are file-name wildcards; with none, every "*.pdf" in the source
			// folder is matched.
			if (MiscUtil.isNotEmpty(line.getArgs())) {
				params.setWildcards(line.getArgs());
			} else {
				params.setWildcards(new String[] {"*.pdf"});
			}

			PDFASBatchSigner batchSigner = new PDFASBatchSigner(params);
			
			// The stopwatch starts after parsing and configuration, so the reported duration
			// covers only the signing run.
			sw.start();
			report.addMessage("--- process started @ "
					+ DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(new Date()) + " ---" + SystemUtil.LINE_SEPARATOR);

			
			// The reported configuration source follows the order described in Constants: the
			// system property first, then -c, then the default resource.
			if (MiscUtil.isNotEmpty(System.getProperty(Constants.CONFIGURATION_SYSTEM_PROPERTY))) {
				batchSigner.message("conf. via system prop. =  " + System.getProperty(Constants.CONFIGURATION_SYSTEM_PROPERTY));
			} else if (MiscUtil.isNotEmpty(config)) {
				batchSigner.message("conf. via parameter    =  " + config);
			} else {
				batchSigner.message("configuration          =  " + Configuration.MAIN_CFG_RESOURCE_URI);
			}
			batchSigner.message(params.toString(true));
			batchSigner.process();

		} catch (MissingOptionException e) {
			System.out.println(ExceptionUtils.getRootCauseMessage(e));
			printHelp();
		} catch (ParseException e) {
			System.out.println(ExceptionUtils.getRootCauseMessage(e));
			printHelp();
		} catch (JConfigDefaultConfigurationException e) {
			log.error(e);
			System.out.println(report.addMessage(ExceptionUtils.getRootCauseMessage(e)));
		} catch (PDFASBatchSignerException e) {
			log.error(e);
			System.out.println(report.addMessage(ExceptionUtils.getRootCauseMessage(e)));
		} catch (MailDeliveryException e) {
			log.error(e);
			System.out.println(report.addMessage(ExceptionUtils.getRootCauseMessage(e)));
		} catch (IllegalArgumentException e) {
			log.error(e);
			System.out.println(report.addMessage(ExceptionUtils.getRootCauseMessage(e)));
		} catch (IOException e) {
			log.error(e);
			System.out.println(report.addMessage(ExceptionUtils.getRootCauseMessage(e)));
		} finally {
			if (MiscUtil.isNotEmpty(params.getReportFile())) {
				try {
					sw.stop();
					report.addMessage(SystemUtil.LINE_SEPARATOR
							+ "--- process stopped @ "
							+ DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(new Date())
							+ " (duration: "
							+ DurationFormatUtils.formatDurationHMS(sw.getTime())
							+ ") ---" + SystemUtil.LINE_SEPARATOR);
					report.toFile(new File(params.getReportFile()));
				} catch (IOException e) {
					log.error(e);
					System.out.println(ExceptionUtils.getRootCauseMessage(e));
				}
			}			
		}
	}

	
	private static void printVersion() {
		System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		System.out.println("+ PDF-AS-BATCH: " + getVersion());
		System.out.println("+ PDF-AS-BATCH SCM Revision: " + getSCMRevision());
		System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}
	
	/**
	 * Reads the Specification-Version from the jar manifest's package info; Package returns null
	 * when this is unknown.
	 */
	public static String getSCMRevision() {
		Package pack = Shell.class.getPackage();
		return pack.getSpecificationVersion();
	}

	/**
	 * Reads the Implementation-Version from the manifest, and returns null when it is unknown.
	 */
	public static String getVersion() {
		Package pack = Shell.class.getPackage();
		return pack.getImplementationVersion();
	}
	
	private Shell() {
		// not used
	}
}
