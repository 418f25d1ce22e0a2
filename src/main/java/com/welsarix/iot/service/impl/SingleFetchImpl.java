/*
 * Performs one fetch-parse-store pass synchronously inside the constructor, the same steps
 * DataFetchImpl repeats in its loop. It resolves a data time, then uses GetInso to download basic
 * and other observations for that time plus basic observations for the hour before. DataParser
 * builds CWBStationWeather records from them for the station ids TStationDAO lists, and
 * CWBStationWeatherDAO writes them. The inherited toString formats the records for the log, and
 * the elapsed time is logged at the end whatever the outcome.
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
import com.welsarix.iot.service.SingleFetch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleFetchImpl extends FetchImpl implements SingleFetch {
    private static Logger logger = LoggerFactory.getLogger(SingleFetchImpl.class);
    /**
     * Normalised start time; null after a failed parse, and then replaced by the latest data time
     * before fetching.
     */
    private String dataTime = null;

    public SingleFetchImpl(String dataDateStart) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dataDateStart);
            this.dataTime = sdf.format(d);
        } catch (Exception e) {
            this.dataTime = null;
        }

        long jobStartTime = System.currentTimeMillis();

        TStationDAO tStationDAO = new TStationDAOImpl();
        // The origin comes from the inso.origin system property, with a built-in default when it
        // is unset.
        GetInso inso = new GetInso(System.getProperty("inso.origin", "https://agr.cwb.gov.tw"));
        CWBStationWeatherDAO cwbStationWeatherDAO = new CWBStationWeatherDAOImpl();
        DataParser parser = new DataParser();

        // A missing or unparsable start argument falls back to the latest data time, so the pass
        // still runs.
        if (dataTime == null) {
            dataTime = TimeUtil.getLastDataTimeOfNAGR();
        }

        String dataTimePrevHour = TimeUtil.getDataTimeOfPrevHour(dataTime);
        logger.debug("{} -1 Hour= {}", dataTime, dataTimePrevHour);

        GetInso.Level stationLevel = GetInso.Level.局屬站;
        int pageSize = 10;
        // The level is fixed just above, so pageSize is always 1 here; 10 would apply only to
        // another level.
        if (stationLevel == GetInso.Level.局屬站) {
            pageSize = 1;
        }

        try {
            inso.setDataLevelStr(stationLevel.name());

            // Any exception from the three requests, the parser or the write skips the rest of the
            // pass and is only logged, so the constructor still returns normally.
            JSONArray dataBasic = inso.start(dataTime, GetInso.LiType.basic_li, 0, pageSize, null);
            JSONArray dataOther = inso.start(dataTime, GetInso.LiType.other_li, 0, pageSize, null);
            JSONArray dataBasicPrevHour = inso.start(dataTimePrevHour, GetInso.LiType.basic_li, 0, pageSize, null);

            logger.info("*** dataBasic: {}, dataOther: {}, dataBasicPrevHour: {}", dataBasic.length(), dataOther.length(), dataBasicPrevHour.length());
            logger.debug("*** dataBasic: {}", dataBasic.toString());
            logger.debug("*** dataOther: {}", dataOther.toString());
            logger.debug("*** dataBasicPrevHour: {}", dataBasicPrevHour.toString());

            // Only stations that tStationDAO returns for the data level are passed to the parser.
            List<String> stationToRead = tStationDAO.getStationId(inso.getDataLevelStr());
            List<CWBStationWeather> result = parser.parse(dataBasic, dataOther, dataBasicPrevHour, stationToRead);
            logger.info("*** List<CWBStationWeather>: {}... {}", result.size(), this.toString(result));

            // The returned row count is only logged; nothing is retried when it is zero.
            int affectedRows = cwbStationWeatherDAO.replaceCWBStationWeather(result);
            logger.info("*** Inserted/Updated Rows: {}", affectedRows);
        } catch (Exception e) {
            logger.error("SingleFetchImpl(): ", e);
        }

        tStationDAO = null;
        cwbStationWeatherDAO = null;
        parser = null;
        inso = null;

        long jobEndTime = System.currentTimeMillis();
        // Elapsed time is truncated to whole seconds.
        logger.info("SingleFetchImpl ended... elapsed time: {} sec", TimeUnit.MILLISECONDS.toSeconds(jobEndTime - jobStartTime));
    }

}
