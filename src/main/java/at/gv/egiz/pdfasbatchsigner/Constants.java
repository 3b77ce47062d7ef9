package at.gv.egiz.pdfasbatchsigner;

/**
 * Holds only static values; the private constructor keeps this class from being instantiated.
 */
public final class Constants {
	
	/**
	 * Name of the system property for setting the configuration file. First the system property is checked, then the 
	 * commandline parameters. If none of both holds a value the default configuration is used.
	 */
	public final static String CONFIGURATION_SYSTEM_PROPERTY = "pdfas-batch-signer-config";
	
	public final static String APPLICATION_NAME = "PDF-AS Batch Signer";
	
	private Constants() {
		//not used
	}

}
