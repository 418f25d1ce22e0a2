/*
 * Runs a background loop that, about every ten minutes, downloads station observations through
 * GetInso, turns them into CWBStationWeather records with DataParser and writes them through
 * CWBStationWeatherDAO. The constructor starts the thread at once, so the object is already
 * working when construction returns. shutdownDataFetchThread only clears the shared running flag,
 * which the loop checks between passes. Each pass picks a data time, fetches the current and
 * previous hour, hands the station ids TStationDAO lists for the level to the parser, stores the
 * result, then sleeps for what remains of the ten minutes.
 */
package com.welsarix.iot.service.impl;

import com.welsarix.iot.dbaccess.bean.CWBStationWeather;
import com.welsarix.iot.dbaccess.dao.CWBStationWeatherDAO;
import com.welsarix.iot.dbaccess.dao.TStationDAO;
import com.welsarix.iot.dbaccess.dao.impl.CWBStationWeatherDAOImpl;
import com.welsarix.iot.dbaccess.dao.impl.TStationDAOImpl;
import com.welsarix.iot.function.DataParser;
import com.welsarix.iot.function.GetInso;
import com.welsarix.iot.function.TimeUtil;
import com.welsarix.iot.service.DataFetch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFetchImpl extends FetchImpl implements DataFetch, Runnable {
    private static Logger logger = LoggerFactory.getLogger(DataFetchImpl.class);
	/**
	 * Next data time to fetch, or null to follow the latest available time; after construction
	 * only the worker thread reads and advances it.
	 */
	private String dataDateSeed = null;
    private Thread thread;
    /**
     * Volatile because shutdownDataFetchThread writes it from another thread while the loop reads
     * it.
     */
    private volatile boolean running = false;

    /**
     * Parsing then reformatting normalises the start text; any parse failure, including a null
     * argument, leaves the seed null so the loop follows the latest data time instead.
     */
    public DataFetchImpl(String dataDateStart) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dataDateStart);
            this.dataDateSeed = sdf.format(d);
        } catch (Exception e) {
            this.dataDateSeed = null;
        }

        // The thread is started last, so it sees the seed already set.
        this.thread = new Thread(this);
        this.running = true;
        this.thread.start(); // Start the thread
    }

    @Override
    public void shutdownDataFetchThread() {
        this.running = false;
    }

    @Override
    public void run() {
        logger.info("DataFetchThread started...");

        TStationDAO tStationDAO = new TStationDAOImpl();
        // The origin comes from the inso.origin system property, with a built-in default when it
        // is unset.
        GetInso inso = new GetInso(System.getProperty("inso.origin", "https://agr.cwb.gov.tw"));
        CWBStationWeatherDAO cwbStationWeatherDAO = new CWBStationWeatherDAOImpl();
        DataParser parser = new DataParser();

        GetInso.Level stationLevel = GetInso.Level.局屬站;
        int pageSize = 10;
        // The level is fixed just above, so this branch always runs and pageSize is always 1; the
        // value 10 would apply only to another level.
        if (stationLevel == GetInso.Level.局屬站) {
            pageSize = 1;
        }

        while (this.running) {
            long delayMillis = 1000L * 60 * 10; // 每 10 分鐘
            long iterationStartTime = System.currentTimeMillis();
            String dataTime;
            // 有指定起始時間時逐次往後推進，否則取最新一筆資料時間
            if (this.dataDateSeed != null) {
                dataTime = this.dataDateSeed;
                // The seed is advanced before the fetch, so a pass that fails is not retried for
                // the same data time.
                this.dataDateSeed = TimeUtil.getDataTimeOfNextFetch(this.dataDateSeed, 10);
            } else {
                dataTime = TimeUtil.getLastDataTimeOfNAGR();
            }

            String dataTimePrevHour = TimeUtil.getDataTimeOfPrevHour(dataTime);
            logger.debug("{} -1 Hour= {}", dataTime, dataTimePrevHour);

            try {
                inso.setDataLevelStr(stationLevel.name());

                // Any exception from these requests, the parser or the write skips the rest of the
                // pass and is only logged, so the loop keeps running.
                JSONArray dataBasic = inso.start(dataTime, GetInso.LiType.basic_li, 0, pageSize, null);
                JSONArray dataOther = inso.start(dataTime, GetInso.LiType.other_li, 0, pageSize, null);
                // Basic data for the previous hour is fetched as well and handed to the parser
                // beside the current data.
                JSONArray dataBasicPrevHour = inso.start(dataTimePrevHour, GetInso.LiType.basic_li, 0, pageSize, null);

                logger.info("*** dataBasic: {}, dataOther: {}, dataBasicPrevHour: {}", dataBasic.length(), dataOther.length(), dataBasicPrevHour.length());
                logger.debug("*** dataBasic: {}", dataBasic.toString());
                logger.debug("*** dataOther: {}", dataOther.toString());
                logger.debug("*** dataBasicPrevHour: {}", dataBasicPrevHour.toString());

                List<String> stationToRead = tStationDAO.getStationId(inso.getDataLevelStr());
                List<CWBStationWeather> result = parser.parse(dataBasic, dataOther, dataBasicPrevHour, stationToRead);
                logger.info("*** List<CWBStationWeather>: {}... {}", result.size(), this.toString(result));
                int affectedRows = cwbStationWeatherDAO.replaceCWBStationWeather(result);
                logger.info("*** Inserted/Updated Rows: {}", affectedRows);
            } catch (Exception e) {
                logger.error("DataFetchThread.run(): ", e);
            }

            try {
                // Subtracting the pass duration keeps passes about ten minutes apart: a 90 s pass
                // leaves 510,000 ms of sleep, while a pass longer than ten minutes gives a
                // negative delay and the next pass starts at once.
                delayMillis = delayMillis - (System.currentTimeMillis() - iterationStartTime);
                if (delayMillis > 0) {
                    Thread.sleep(delayMillis); // 每 10 分鐘執行一次，亦即向農業氣象觀測網取一次資料
                }
            } catch (InterruptedException e) {
                logger.error("DataFetchThread.InterruptedException: {}", e.toString());
            }
        }

        this.running = false;
        tStationDAO = null;
        cwbStationWeatherDAO = null;
        parser = null;
        inso = null;
        logger.info("DataFetchThread ended.");
    }

}
