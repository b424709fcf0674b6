package com.branevex.client;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP client that the API clients send their requests with: 15 s to connect, 10 s
 * to read, no automatic decompression (BaseClient reads gzip bodies itself).
 */
public final class HttpClientFactory {

    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds

    private HttpClientFactory() {
    }

    public static HttpClient create() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS)
                .setSocketTimeout(NET_READ_TIMEOUT_MILLIS)
                .build();
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .disableContentCompression()
                .useSystemProperties()
                .build();
    }
}
