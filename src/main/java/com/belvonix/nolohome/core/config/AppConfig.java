package com.belvonix.nolohome.core.config;

/**
 * Addresses of the PC link server and the order server. The system properties nolo.http.port and
 * nolo.base.url let a run pick its own.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /** Port the PC link HTTP server listens on. */
    public static final int PORT = Integer.getInteger("nolo.http.port", 28090);
    /**
     * Second port of the PC link; handed to HttpServerConfig.setReserved, which accepts it without
     * storing it.
     */
    public static final int RESERVED = PORT + 1;

    public static final String BASE_URL = System.getProperty("nolo.base.url", "https://pay.vendor.example/");
    /** Where the payment service reports a paid order. */
    public static final String PAY_PATH = "pay/notify";
    /** Where the app asks whether an order is paid. */
    public static final String VERIFY_PATH = "pay/verify";
}
