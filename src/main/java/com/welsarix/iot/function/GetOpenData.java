/*
 * Fetches one forecast dataset (F-D0047-091) from an open-data REST service for a list of city
 * names and reduces each location to a JSON string with weatherImg, averageTemp and windSpeed. The
 * base URL comes from the system property opendata.url when set, and the key passed to the
 * constructor is sent as the Authorization header. getD0047091 builds a fresh HTTP client through
 * getHttpClient, sends one GET, reads the body, and closes the response and the client before
 * parsing. Parsing has two passes: the first keeps, per location, the first time period's
 * measures→value pairs for each weather element, and the second picks single values out of those
 * pairs.
 */
package com.welsarix.iot.function;

import com.mysql.cj.util.StringUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOpenData {
	private static Logger logger = LoggerFactory.getLogger(GetOpenData.class);
	private String urlOpenDataApi = "";
	private String apiAuthKey = "";

	public GetOpenData(String apiKey) {
		urlOpenDataApi = System.getProperty("opendata.url", "https://opendata.cwb.gov.tw/api/v1/rest/datastore/");
		apiAuthKey = apiKey;
	}
	
	/**
	 * Builds a new client on each call, with a TLS context from SSLContextBuilder's defaults, host
	 * checks by DefaultHostnameVerifier and an empty cookie store, so no cookies carry over
	 * between requests.
	 */
	private CloseableHttpClient getHttpClient() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		HostnameVerifier hostVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return true;
			}
		};
		//ssl
		SSLContextBuilder context_b = SSLContextBuilder.create();
		SSLContext ssl_context = context_b.build();
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(ssl_context, new DefaultHostnameVerifier());
		
		//cookie
		CookieStore cookieStore = new BasicCookieStore();
		
		//初始化, 取得client端可繼續使用的ssl功能
		CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setDefaultCookieStore(cookieStore).build();
		
		return httpClient;
	}
	
	public Map<String, String> getD0047091(List<String> cityNames) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, ClientProtocolException, IOException {
		Map<String, String> resultMap = new HashMap<>();
		
		CloseableHttpClient httpClient = this.getHttpClient();
		
		// The dataset id is appended directly, so the base URL must end with a slash, as the
		// default does.
		String url = new StringBuilder(urlOpenDataApi).append("F-D0047-091").toString();
		String format = "JSON";
		String elementName = "T,Wx,WeatherDescription";
		String sortBy = "time";
		
		StringBuilder sbLocNames = new StringBuilder();
		for(String city : cityNames) {
			if(sbLocNames.length() > 0) {
				sbLocNames.append(",");
			}
			// Each name has 台 replaced by 臺 and is comma-joined, e.g. ["台北市","高雄市"] becomes
			// "臺北市,高雄市"; names are put into the query string as they are.
			sbLocNames.append(city.replace("台", "臺"));
		}
		String params = String.format("?format=%s&locationName=%s&elementName=%s&sort=%s", format, sbLocNames.toString() , elementName, sortBy);

		HttpGet httpGet = new HttpGet(url + params);
		httpGet.addHeader("Authorization", apiAuthKey);
		
		String respBody = null;
		
		// The client is closed in the finally block below, so it serves only this one request.
		CloseableHttpResponse respGet = httpClient.execute(httpGet);
		
		try {
			/* Get Return Status */
			logger.debug("*** Get Return Status = {}", respGet.getStatusLine());
			
			/* Get Return Content */
			HttpEntity entityGet = respGet.getEntity();
			// If reading the body throws, the exception propagates after both closes, so respBody
			// is only null here when no exception occurred and the parse step is skipped.
			respBody = EntityUtils.toString(entityGet);

		} finally {
			respGet.close();	
			httpClient.close();
		}
		
		if(respBody != null) {		
			JSONObject resultJson = new JSONObject(); // 只保留每個 location 需要的 weatherElement 內容
			
			JSONObject json = new JSONObject(respBody);
			logger.debug("*** JSON string: {}", json.toString());
			logger.debug("success: {}", json.getString("success"));
			
			if( json.has("records") ) {
				JSONObject records = json.getJSONObject("records");
				if( records.has("locations")) {
					JSONArray locations = records.getJSONArray("locations");
					if(locations != null && !locations.isEmpty()) {
						// Only the first entry of records.locations is read; its location array
						// holds one object per requested city.
						JSONObject locations_1 = locations.getJSONObject(0);
						if(locations_1.has("location")) {
							JSONArray location = locations_1.getJSONArray("location");
							if(location != null && !location.isEmpty()) {
								for(int i = 0; i < location.length(); i++) {
									JSONObject location_1 = location.getJSONObject(i);
									
									JSONObject location_1_outValue = null;
									JSONObject location_1_outElem = null;
									
									logger.debug("[{}] locationName: \"{}\" geocode: {} lat: {} lon: {}", i, location_1.getString("locationName"), location_1.getString("geocode"), location_1.getString("lat"), location_1.getString("lon"));
									if(location_1.has("weatherElement")) {
										// Built only when weatherElement exists; otherwise the
										// null value passed to put below makes org.json leave that
										// location out of resultJson.
										location_1_outValue = new JSONObject();
										JSONArray weatherElement = location_1.getJSONArray("weatherElement");
										if(weatherElement != null) {
											for(int j = 0; j < weatherElement.length(); j++) {
												JSONObject elem = weatherElement.getJSONObject(j);
												logger.debug("[{},{}] elementName: {}, description: {}", i, j, elem.getString("elementName"), elem.getString("description"));
												
												JSONArray time = elem.getJSONArray("time");
												if(time != null && !time.isEmpty()) {
													// only the first time period is used
													JSONObject time_1 = time.getJSONObject(0);
													logger.debug("time_1: {}", time_1.toString());
															
													JSONArray location_1_time_1_array = time_1.getJSONArray("elementValue");
													
													// A new object per element, filled with
													// measures→value pairs; a later pair with the same
													// measures key replaces an earlier one.
													location_1_outElem = new JSONObject();
													if(location_1_time_1_array != null && !location_1_time_1_array.isEmpty()) {
														for(int k = 0; k < location_1_time_1_array.length(); k++) {
															JSONObject location_1_time_1_elem = location_1_time_1_array.getJSONObject(k);
															if(location_1_time_1_elem == null) {
																logger.debug("[{},{},{}] null ", i, j, k);
															}
															else {
																String measures = location_1_time_1_elem.getString("measures");
																String value = location_1_time_1_elem.getString("value");
																logger.debug("[{},{},{}] measures:{} value:{}", i, j, k, measures, value);
																
																location_1_outElem.put(measures, value);
															}
														}
													}
													
													// JSONObject.append stores the value inside a
													// JSONArray under the element name, which is why the
													// second pass reads getJSONArray("Wx") and then
													// index 0.
													location_1_outValue.append(elem.getString("elementName") , location_1_outElem);
												}
											}
										}
							
									}
									
									resultJson.put(location_1.getString("locationName"), location_1_outValue);
								}
							}
						}
					}
				}

			}
			
			logger.debug("getD0047091() result json: {}", resultJson.toString());
			// captures the wind speed number inside "(每秒N公尺)"
			Pattern pattern = Pattern.compile("^(.*\\(每秒)(\\d+)(公尺\\).*)$", Pattern.CASE_INSENSITIVE);
			
			// Second pass: getJSONArray throws a JSONException when a city lacks Wx, T or
			// WeatherDescription, which ends the whole call rather than just that city.
			if( ! resultJson.isEmpty() ) {
				for(String cityName : resultJson.keySet()) {
					JSONObject outJson = new JSONObject();
					
					JSONObject city = resultJson.getJSONObject(cityName);
					JSONArray cityWx = city.getJSONArray("Wx");
					JSONArray cityT = city.getJSONArray("T");
					JSONArray cityWeatherDescription = city.getJSONArray("WeatherDescription");
					
					String weatherImg = null;
					String averageTemp = null;
					String windSpeed = null;
					
					if(cityWx != null && ! cityWx.isEmpty()) {
						JSONObject arrayElem1 = cityWx.getJSONObject(0);
						if(arrayElem1.has("自定義 Wx 單位")) {
							// The icon file name is the value under the key 自定義 Wx 單位; without
							// that key, weatherImg is still written as null.
							weatherImg = String.format("https://www.cwb.gov.tw/V8/assets/img/weather_icons/weathers/svg_icon/day/%s.svg", arrayElem1.getString("自定義 Wx 單位"));
						}
						outJson.put("weatherImg", weatherImg);
					}
					if(cityT != null && ! cityT.isEmpty()) {
						JSONObject arrayElem1 = cityT.getJSONObject(0);
						if(arrayElem1.has("攝氏度")) {
							averageTemp = arrayElem1.getString("攝氏度");
						}
						outJson.put("averageTemp", averageTemp);
					}
					if(cityWeatherDescription != null && ! cityWeatherDescription.isEmpty()) {
						JSONObject arrayElem1 = cityWeatherDescription.getJSONObject(0);
						if(arrayElem1.has("NA")) {
							// Example: a description containing "(每秒3公尺)" gives group 2 = "3";
							// only whole digits match, so "(每秒2.5公尺)" leaves windSpeed null.
							String value = arrayElem1.getString("NA");
							
							if (!StringUtils.isEmptyOrWhitespaceOnly(value)) {
				                Matcher matcher = pattern.matcher(value);
				                if ( matcher.find() ) {
				                	if (matcher.groupCount() >= 2) {	
				                		windSpeed = matcher.group(2);
				                	}
				                }
							}
						}
						outJson.put("windSpeed", windSpeed);
					}
					
					
					// Each value is the serialized outJson string, keyed by the location name from
					// the response, which may differ from the caller's spelling because of the 台/臺
					// replacement.
					resultMap.put(cityName, outJson.toString());
				}
			}
		}

		
		return resultMap;
	}
}
