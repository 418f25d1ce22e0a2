import com.welsarix.iot.service.DataFetch;
import com.welsarix.iot.service.OpenDataFetch;
import com.welsarix.iot.service.SingleFetch;
import com.welsarix.iot.service.impl.DataFetchImpl;
import com.welsarix.iot.service.impl.OpenDataFetchImpl;
import com.welsarix.iot.service.impl.SingleFetchImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The first argument, if any, is passed through unchanged as the data start time. With no arguments
 * the constructor gets null. A second argument "loop" starts DataFetchImpl, whose thread keeps the
 * process running; "opendata" runs OpenDataFetchImpl; anything else, or none, runs SingleFetchImpl.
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
		String mode = (args.length > 1) ? args[1] : "";
		if (mode.equals("loop")) {
			DataFetch df = new DataFetchImpl(dataDateStart);
			return;
		} else if (mode.equals("opendata")) {
			OpenDataFetch odf = new OpenDataFetchImpl(dataDateStart);
			return;
		}
		SingleFetch sf = new SingleFetchImpl(dataDateStart);
		// Holds main open for five seconds after construction before returning.
		Thread.sleep(5000);
		sf = null;
	}
}
