/*
 * Performs a single open-data request entirely inside its constructor and only logs the outcome.
 * It reads the API setting rows from SysCodeDAO, builds a GetOpenData client from the first row's
 * memo1, gathers the city of each station TStationDAO returns, and asks getD0047091 for those
 * cities. The returned map goes to the debug log and is not kept; the elapsed time is logged
 * whether or not the request ran.
 */
package com.welsarix.iot.service.impl;

import com.welsarix.iot.dbaccess.bean.SysCode;
import com.welsarix.iot.dbaccess.bean.TStation;
import com.welsarix.iot.dbaccess.dao.SysCodeDAO;
import com.welsarix.iot.dbaccess.dao.TStationDAO;
import com.welsarix.iot.dbaccess.dao.impl.SysCodeDAOImpl;
import com.welsarix.iot.dbaccess.dao.impl.TStationDAOImpl;
import com.welsarix.iot.function.GetOpenData;
import com.welsarix.iot.service.OpenDataFetch;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenDataFetchImpl implements OpenDataFetch {
    private static Logger logger = LoggerFactory.getLogger(OpenDataFetchImpl.class);
	/**
	 * Normalised start time, used only to label the debug log line; null when the argument fails
	 * to parse.
	 */
	private String dataTime = null;

    public OpenDataFetchImpl(String dataDateStart) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dataDateStart);
            this.dataTime = sdf.format(d);
        } catch (Exception e) {
            this.dataTime = null;
        }

        long jobStartTime = System.currentTimeMillis();

        SysCodeDAO sysCodeDAO = new SysCodeDAOImpl();
        List<SysCode> lstSysCode = sysCodeDAO.querySysCode("APISettings", "OpenDataAPI");
        sysCodeDAO = null;

        // With no API setting row the request is skipped and only the elapsed time is logged.
        if ((lstSysCode != null) && !lstSysCode.isEmpty()) {
            TStationDAO tStationDAO = new TStationDAOImpl();
            List<TStation> lstTStation = tStationDAO.getTStation(null, null);
            tStationDAO = null;

            GetOpenData odGetter = new GetOpenData(lstSysCode.get(0).getMemo1());
            List<String> cityNames = new ArrayList<String>();
            if (lstTStation != null) {
                // One city per station in station order; stations sharing a city add it again,
                // since nothing removes repeats.
                for (TStation pojo: lstTStation) {
                    cityNames.add(pojo.getCity());
                }
            }

            try {
                // The checked network and key-setup exceptions are caught and logged one type at a
                // time, so the constructor still reaches the elapsed-time log.
                Map<String, String> map = odGetter.getD0047091(cityNames);
                logger.debug("{} result map: {}", dataTime, map.toString());
            } catch (KeyManagementException e) {
                logger.error("OpenDataFetchImpl: ", e);
            } catch (NoSuchAlgorithmException e) {
                logger.error("OpenDataFetchImpl: ", e);
            } catch (KeyStoreException e) {
                logger.error("OpenDataFetchImpl: ", e);
            } catch (ClientProtocolException e) {
                logger.error("OpenDataFetchImpl: ", e);
            } catch (IOException e) {
                logger.error("OpenDataFetchImpl: ", e);
            }
        }

        long jobEndTime = System.currentTimeMillis();
        // toSeconds truncates, so a run of 1,999 ms reports 1 sec.
        logger.info("OpenDataFetchImpl ended... elapsed time: {} sec", TimeUnit.MILLISECONDS.toSeconds(jobEndTime - jobStartTime));
    }

}
