package fr.torrebex.ubs.casa.boap.logger;

import java.util.logging.Logger;

/**
 * The logger of the BoAP library.
 */
public class BoapLogger {
	public static final Logger BOAP_LOGGER = Logger.getLogger("fr.torrebex.ubs.casa.boap");
}
