package com.privenex.tafad.server;

/**
 * The ad server's API root. The system property "tafad.apiUrl" sets it; it is read once, when
 * the class loads.
 */
public class AdServer {
    public static String API_URL = System.getProperty("tafad.apiUrl", "https://ads.vendor.example/api");
}
