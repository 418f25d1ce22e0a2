import com.welsarix.iot.service.SingleFetch;
import com.welsarix.iot.service.impl.SingleFetchImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The first argument, if any, is passed through unchanged to SingleFetchImpl. With no arguments
 * the constructor gets null.
 */
public class Main {
	private static final Logger logger = LoggerFactory.getLogger(Main.class);
	private static final String releaseDate = "2020-08-27";
	public static void main(String[] args) throws Exception {
		logger.info("... GetInso Starting ..................................");
		logger.info("... Jar Release Date : "+releaseDate+" .....................");
		String dataDateStart = null;
		if (args.length > 0) {
			dataDateStart = args[0];
			logger.info("... DataDate Start: "+dataDateStart+" ...............");
		}
		SingleFetch sf = new SingleFetchImpl(dataDateStart);
		// Holds main open for five seconds after construction before returning.
		Thread.sleep(5000);
		sf = null;
	}
}
