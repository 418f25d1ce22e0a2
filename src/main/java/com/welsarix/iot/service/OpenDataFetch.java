/*
 * Marker type for the open-data fetch; it declares no methods.
 */
package com.welsarix.iot.service;

public interface OpenDataFetch {

}
