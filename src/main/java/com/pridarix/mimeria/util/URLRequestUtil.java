/*
 * Handles query strings and form posts. getParametersFromUrl splits a URL's query into an ordered
 * map without decoding. getStringFromParameters turns such a map back into one target URL built
 * around its url entry. postRequest form-encodes a map and sends it on its own thread, logging the
 * status or the exception through CPLogger and never returning a result to the caller.
 */
package com.pridarix.mimeria.util;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL 파라미터 처리와 서버 전송
 */
public class URLRequestUtil {

    private static final String CHARSET = "utf-8";

    /**
     * The query's parameters in their order, values as written (not decoded).
     */
    public static Map<String, String> getParametersFromUrl(String url) {
        // A LinkedHashMap keeps the query's order, which getStringFromParameters relies on when it
        // appends the parameters again.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0) {
            return parameters;
        }
        // Example: "a?x=1&&y" gives {x=1, y=""}; the empty piece between the two ampersands is
        // skipped. A repeated key keeps its first position and takes its last value.
        for (String pair : url.substring(queryIndex + 1).split("&")) {
            int equalIndex = pair.indexOf('=');
            // Requiring the '=' past position 0 means "=v" has no key; it falls to the next branch
            // and is stored whole as a key with an empty value.
            if (equalIndex > 0) {
                parameters.put(pair.substring(0, equalIndex), pair.substring(equalIndex + 1));
            } else if (!pair.isEmpty()) {
                parameters.put(pair, "");
            }
        }
        return parameters;
    }

    /**
     * The decoded "url" parameter, with the other parameters appended as its query. Example:
     * {url=%2Fm%2Fitem.jsp, id=3} gives "/m/item.jsp?id=3".
     */
    public static String getStringFromParameters(Map<String, String> parameters) {
        StringBuilder result;
        try {
            // Expects a url entry; its value is decoded, so "%2Fm%2Fitem.jsp" becomes
            // "/m/item.jsp".
            result = new StringBuilder(URLDecoder.decode(parameters.get("url"), CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // If the decoded url already has a query, the first appended pair joins it with '&'. For
        // example, "/product/detail.jsp?no=5" plus from=sms gives
        // "/product/detail.jsp?no=5&from=sms".
        char separator = result.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (!"url".equals(entry.getKey())) {
                // Appended values are copied as given, not re-encoded.
                result.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
                separator = '&';
            }
        }
        return result.toString();
    }

    /**
     * POSTs the parameters form-encoded on a thread of its own.
     */
    public static void postRequest(final String url, final Map<String, String> parameters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : parameters.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Keys and values are URL-encoded as UTF-8, and a null value is sent as an
                        // empty one.
                        body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(3000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes(CHARSET));
                    out.close();
                    // Reading the response code completes the exchange; it is only logged.
                    CPLogger.log("postRequest", url + " : " + conn.getResponseCode());
                } catch (Exception e) {
                    CPLogger.log("postRequest 실패", e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
