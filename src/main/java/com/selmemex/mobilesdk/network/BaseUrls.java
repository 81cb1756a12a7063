/*
 * rebase reads the property on every call, so setting the property affects every URL rebased from
 * then on.
 */
package com.selmemex.mobilesdk.network;

/**
 * The one setting that points the code's hard-coded base URLs at a local replacement server:
 * with the system property "sollalia.server" set (for example "http://127.0.0.1:8089/"),
 * "https://host/path/" becomes "http://127.0.0.1:8089/host/path/". Unset, URLs stay as written.
 */
public final class BaseUrls {

    public static final String PROPERTY = "sollalia.server";

    private BaseUrls() {
    }

    public static String rebase(String baseUrl) {
        String server = System.getProperty(PROPERTY);
        // An empty property counts as unset, and a null URL is returned as null.
        if (server == null || server.isEmpty() || baseUrl == null) {
            return baseUrl;
        }
        // Everything after the first "://" is kept, so the original scheme is dropped and the
        // server's own scheme is used instead.
        String hostAndPath = baseUrl.substring(baseUrl.indexOf("://") + 3);
        // "https://host" is "https://host/": the rebased URL keeps that last slash, which Retrofit needs
        return (server.endsWith("/") ? server : server + "/") + hostAndPath + (hostAndPath.contains("/") ? "" : "/");
    }
}
