/*
 * Marker type for the one-shot fetch; it declares no methods.
 */
package com.welsarix.iot.service;

public interface SingleFetch {

}
