/*
 * Contract for a background fetcher that can be told to stop.
 */
package com.welsarix.iot.service;

public interface DataFetch {
    public void shutdownDataFetchThread();
}
