/*
 * Shared base for the fetchers that renders a list of CWBStationWeather records as one compact log
 * string. Each record becomes a brace-delimited group of key:value pairs, with the record
 * timestamp at millisecond precision and the receive time at whole seconds.
 */
package com.welsarix.iot.service.impl;

import com.welsarix.iot.dbaccess.bean.CWBStationWeather;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchImpl {
    private static Logger logger = LoggerFactory.getLogger(FetchImpl.class);

    /**
     * Returns the literal text null instead of formatting when the timestamp is absent, so a
     * missing receive time still prints.
     */
    private String getTimestampNullable(SimpleDateFormat sdf, Timestamp ts) {
        if (ts != null) {
            return sdf.format(ts);
        } else {
            return "null";
        }
    }

    /**
     * A null or empty list gives an empty string.
     */
    protected String toString(List<CWBStationWeather> lstPojo) {
        StringBuilder sbResult = new StringBuilder();

        if (lstPojo != null) {
            SimpleDateFormat sdfTs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdfRs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (CWBStationWeather pojo: lstPojo) {
                try {
                    // The comma goes before every record but the first, so two records give
                    // {...},{...} with no trailing separator.
                    if (sbResult.length() > 0) {
                        sbResult.append(",");
                    }
                    sbResult.append("{");
                    sbResult.append(String.format("ts:%s, ", sdfTs.format(pojo.getTs())));
                    sbResult.append(String.format("stationId:%s, ", pojo.getStationId()));
                    sbResult.append(String.format("receivedSync:%s, ", getTimestampNullable(sdfRs, pojo.getReceivedSync())));
                    sbResult.append(String.format("temperature:%s, ", String.valueOf(pojo.getTemperature())));
                    sbResult.append(String.format("precipitation:%s, ", String.valueOf(pojo.getPrecipitation())));
                    sbResult.append(String.format("humidity:%s, ", String.valueOf(pojo.getHumidity())));
                    sbResult.append(String.format("windSpeed:%s, ", String.valueOf(pojo.getWindSpeed())));
                    sbResult.append(String.format("windDirection:%s, ", String.valueOf(pojo.getWindDirection())));
                    sbResult.append(String.format("radiationMJ:%s, ", String.valueOf(pojo.getRadiationMJ())));
                    sbResult.append(String.format("radiationKW:%s", String.valueOf(pojo.getRadiationKW())));
                    sbResult.append("}");
                } catch (Exception e) {
                    logger.error("toString(): ({},{}) {}", sdfTs.format(pojo.getTs()), pojo.getStationId(), e.getMessage());
                }
            }
        }

        return sbResult.toString();
    }

}
