/*
 * Downloads station records page by page from a remote monitoring site and returns them as one
 * JSON array. Each call to start first sends a GET for the referer page, using a new client and
 * cookie store, so any cookie set there goes with the following form POST. That POST asks for one
 * page, filtered by level, observation time and list type. Records from the reply are appended to
 * the caller's array, and start calls itself for the next page until the array holds as many
 * records as the reply's TotalRecordCount. The level defaults to 新農業站 and applies to every page of
 * a run.
 */
package com.welsarix.iot.function;

import com.mysql.cj.util.StringUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInso {
	public enum Level {
		新農業站,
		局屬站,
		自設站
	}
	
	public enum LiType {
		basic_li,
		rain_li,
		geothermal_li,
		other_li,
		info_li
	}
	
	private static Logger logger = LoggerFactory.getLogger(GetInso.class);
	
	private String inso_origin = "";
	private String inso_referer = "";
	private String inso_data = "";
	
	private Level dataLevel = Level.新農業站;
	
	public Level getDataLevel() {
		return dataLevel;
	}

	public void setDataLevel(Level dataLevel) {
		this.dataLevel = dataLevel;
	}

	public String getDataLevelStr() {
		return this.dataLevel.name();
	}

	/**
	 * An empty, null or unknown name leaves the current level unchanged. Names must match an enum
	 * constant exactly.
	 */
	public void setDataLevelStr(String dataLevel) {
		if (!StringUtils.isNullOrEmpty(dataLevel)) {
			for (Level item : Level.values()) {
				if (item.name().equals(dataLevel)) {
					this.dataLevel = item;
					break;
				}
			}
		}
	}

	public GetInso(String origin) {

		this.setInsoSource(origin);
	}
	
	/**
	 * All URLs derive from the origin: for an origin X, the referer is X/NAGR/ and the data URL is
	 * X/NAGR/monitor/get_station_data followed by the paging query.
	 */
	private void setInsoSource(String origin) {
		this.inso_origin = origin;
		this.inso_referer = this.inso_origin + "/NAGR/"; 
		// Formatted with the index of the first record, then page size. For example, 0 and 100
		// give "jtStartIndex=0&jtPageSize=100".
		this.inso_data = this.inso_referer + "monitor/get_station_data?jtStartIndex=%s&jtPageSize=%s";
	}
	
	/**
	 * Builds a new client on each call, with the default SSL context, host-name checking from
	 * DefaultHostnameVerifier and its own cookie store. The client is closed once the POST reply
	 * is read, so cookies do not carry over from one page to the next.
	 */
	private CloseableHttpClient getHttpClient() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		HostnameVerifier allowAllHosts = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return true;
			}
		};
		
		SSLContextBuilder context_b = SSLContextBuilder.create();
		SSLContext ssl_context = context_b.build();
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(ssl_context, new DefaultHostnameVerifier());
		
		CookieStore cookieStore = new BasicCookieStore();
		CloseableHttpClient httpClient = HttpClients.custom()
						      .setSSLSocketFactory(sslSocketFactory)
						      .setDefaultCookieStore(cookieStore)
						      .build();
		
		return httpClient;
	}
	
	/**
	 * pageIndex is the index of the first record to fetch and pageSize the number asked for.
	 * readData gathers records across the recursive calls and is returned; null starts a new
	 * array. A reply that is not JSON or lacks TotalRecordCount throws JSONException.
	 */
	public JSONArray start(String dataTime, LiType liType, int pageIndex, int pageSize, JSONArray readData) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, ClientProtocolException, IOException {
		
		logger.debug("*** dataTime: {} pageIndex: {}", dataTime, pageIndex);
		
		if (readData == null) readData = new JSONArray();
		
		CloseableHttpClient httpClient = this.getHttpClient();

		HttpGet httpGet = new HttpGet(this.inso_referer);		
		// The body of the GET reply is discarded; only cookies it sets, kept in the client's
		// store, affect the POST.
		CloseableHttpResponse respGet = httpClient.execute(httpGet);
		logger.debug("*** Get Return Status = {}", respGet.getStatusLine());			
		respGet.close();
		
		String postUrl = String.format(this.inso_data, pageIndex, pageSize);
		
		HttpPost httpPost = new HttpPost(postUrl);				
		httpPost.setHeader("Origin", this.inso_origin);
		httpPost.setHeader("Referer", this.inso_referer);
		httpPost.setHeader("X-Frame-Options", "SAMEORIGIN");
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:77.0) Gecko/20100101 Firefox/77.0");
		httpPost.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
		httpPost.setHeader("Accept-Language", "en,en-US;q=0.5");
		httpPost.setHeader("Accept-Encoding", "gzip, deflate, br");
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
		httpPost.setHeader("Cache-Control", "max-age=0");
		
		List <NameValuePair> urlParam = new ArrayList <NameValuePair>();
		urlParam.add(new BasicNameValuePair("area", ""));
		// The area is sent empty. The level and list type go as their enum names, and dataTime is
		// sent exactly as given.
		urlParam.add(new BasicNameValuePair("level", this.dataLevel.name()));
		urlParam.add(new BasicNameValuePair("obs_time", dataTime));
		urlParam.add(new BasicNameValuePair("li_type", liType.name()));
		
		HttpEntity postParams = new UrlEncodedFormEntity(urlParam, "UTF-8");
		httpPost.setEntity(postParams);
		
		String respBody = null;
		
		CloseableHttpResponse respPost = httpClient.execute(httpPost);
		try {
			logger.debug("*** Post Return Status = {}", respPost.getStatusLine());
			HttpEntity entityPost = respPost.getEntity();
			respBody = EntityUtils.toString(entityPost);
		} finally {
			// The response and the client are both closed even when reading the body fails.
			respPost.close();
			httpClient.close();
		}
		
		JSONObject json = new JSONObject(respBody);
		logger.debug("*** Post url: {}", postUrl);
		logger.debug("*** JSON string: {}", json.toString());
		
		int totalRecCnt = json.getInt("TotalRecordCount");
		int readRecCnt = 0;
		int pageRecCnt = 0;
		
		if (json.has("Records")) {
			JSONArray records = json.getJSONArray("Records");
			pageRecCnt = records.length();
			for (int i=0; i < pageRecCnt; i++) {
				readData.put(records.getJSONObject(i));
			}
		}
		// The count covers everything gathered so far, including earlier pages and any records the
		// caller passed in, so those also reduce how many more are fetched.
		readRecCnt = readData.length();
		
		logger.debug("*** Read record count: {}/{}", readRecCnt, totalRecCnt);
		
		// fetch the next page while records remain
		int notYetReadRecCnt = totalRecCnt - readRecCnt;
		if (notYetReadRecCnt > 0) {
			
			// The next page starts after the records of this one. The last request asks only for
			// the remainder. With a total of 250 and pageSize 100, the pages are 100, 100, then 50.
			if (notYetReadRecCnt < pageSize) pageSize = notYetReadRecCnt;
			
			try {
				// Pauses 100 ms between page requests. Each further page adds one level of
				// recursion.
				Thread.sleep(100);
				// The index advances by the records this page actually returned, not by pageSize.
				pageIndex += pageRecCnt;
				this.start(dataTime, liType, pageIndex, pageSize, readData);
			} catch (InterruptedException iex) {
				// An interruption stops paging and fails the call, keeping the interrupt status.
				logger.error("start(): ", iex);
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("start(): interrupted while paging");
			}
		}
		
		return readData;
	}
}
