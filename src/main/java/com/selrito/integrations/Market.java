/*
 * Holds a process-wide store choice and maps each Store to its app-link and web prefixes. init
 * must run before getInstance, which throws otherwise, and a repeated init replaces the options on
 * the existing instance. Callers append the package name to a prefix. OPERA has no app-link
 * prefix, and its web address is built from options.url instead.
 */
package com.selrito.integrations;

/**
 * utility class to get store website or store market link
 */
public final class Market {
    private static Market instance;
    private MarketOptions options;

    public static class MarketOptions {
        protected final Store store;
        protected final String url;

        public MarketOptions(Store store, String url) {
            this.store = store;
            this.url = url;
        }
    }

    /**
     * Both init and getInstance are synchronized on the class, so creating the instance and
     * swapping options cannot interleave with a read.
     */
    public static synchronized Market init(MarketOptions options) {
        if (instance == null) {
            instance = new Market(options);
        } else {
            instance.options = options;
        }
        return instance;
    }

    public static synchronized Market getInstance() {
        if (instance == null) {
            throw new RuntimeException("Market getInstance() called before init()");
        }
        return instance;
    }

    /**
     * OPERA gets this as its app-link prefix, so AppRater's isEmpty check moves on to the web
     * link.
     */
    private final String noUrl = "";
    private final String operaUrl = "http://apps.opera.com/it_it/";
    private final String amazonMarketUrl = "amzn://apps/android?p=";
    private final String amazonWebUrl = "http://www.amazon.com/gp/mas/dl/android?p=";
    private final String googleMarketUrl = "market://details?id=";
    private final String googleWebUrl = "http://play.google.com/store/apps/details?id=";
    /**
     * These equal the Google values, so NOKIA links resolve the same way as GOOGLE links.
     */
    private final String nokiaMarketUrl = "market://details?id=";
    private final String nokiaWebUrl = "http://play.google.com/store/apps/details?id=";

    public enum Store {
            AMAZON, GOOGLE, OPERA, NOKIA
    }

    private Market(MarketOptions options) {
        this.options = options;
    }

    public String storeMarketUrl(Store store) {
        switch (store) {
            case AMAZON:
                return amazonMarketUrl;
            case GOOGLE:
                return googleMarketUrl;
            case OPERA:
                return noUrl;
            case NOKIA:
                return nokiaMarketUrl;
            default:
                return googleMarketUrl;
        }
    }

    public String storeWebUrl(Store store) {
        switch (store) {
            case AMAZON:
                return amazonWebUrl;
            case GOOGLE:
                return googleWebUrl;
            case OPERA:
                // For example, with a url of "myapp" the result is operaUrl followed by "myapp";
                // options must not be null here.
                return operaUrl + options.url;
            case NOKIA:
                return nokiaWebUrl;
            default:
                return googleWebUrl;
        }
    }

    /**
     * Returns the store from the most recent init.
     */
    public Store getStore() {
        return options.store;
    }

}
