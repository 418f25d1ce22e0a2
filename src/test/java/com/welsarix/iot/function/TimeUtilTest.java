package com.welsarix.iot.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class TimeUtilTest {
	@Test
	public void previousHourAndNextFetchCrossTheDay() {
		assertEquals("2020-08-26 23:30:00", TimeUtil.getDataTimeOfPrevHour("2020-08-27 00:30:00"));
		assertEquals("2020-08-28 00:05:00", TimeUtil.getDataTimeOfNextFetch("2020-08-27 23:55:00", 10));
		assertEquals("2020-08-27 23:55:00", TimeUtil.getDataTimeOfNextFetch("2020-08-27 23:55:00", 0));
	}

	@Test
	public void badInputGivesNull() {
		assertNull(TimeUtil.getDataTimeOfPrevHour("27/08/2020"));
		assertNull(TimeUtil.getDataTimeOfNextFetch("", 10));
		assertNull(TimeUtil.convDateTimeStringToLocalTs("x", -1));
	}

	@Test
	public void newestDataTimeIsATenMinuteMarkTenToTwentyMinutesAgo() throws Exception {
		long now = System.currentTimeMillis();
		String dataTime = TimeUtil.getLastDataTimeOfNAGR();
		long ago = now - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataTime).getTime();
		assertTrue(dataTime, dataTime.endsWith("0:00"));
		assertTrue(dataTime, ago > 10 * 60000L - 1000L && ago <= 20 * 60000L);
	}
}
