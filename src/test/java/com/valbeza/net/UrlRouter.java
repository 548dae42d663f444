package com.valbeza.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Routes every http/https URL of the JVM to a local MockWebServer:
 *   https://www.boi.org.il/currency.xml  ->  http://127.0.0.1:PORT/www.boi.org.il/currency.xml
 * plus headers X-Original-Url / X-Original-Host.  URL.setURLStreamHandlerFactory may be called once per JVM
 * (java.net.URL is a bootstrap class, shared by all Robolectric sandboxes), so the "installed" flag and the
 * port live in System properties, not in statics of the (per-sandbox) class loader.
 */
public final class UrlRouter {
    public static final String PORT = "valbeza.mockwebserver.port";
    private static final String INSTALLED = "valbeza.urlrouter.installed";

    private UrlRouter() {}

    /** Call before each test with server.getPort(). */
    public static synchronized void routeTo(int port) {
        System.setProperty(PORT, Integer.toString(port));
        if (System.getProperty(INSTALLED) != null) return;
        try {
            // Created BEFORE the factory: this URL keeps the JDK's own http handler, and
            // new URL(direct, "http://...") inherits it (same protocol -> context handler is used).
            final URL direct = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol ->
                "http".equals(protocol) || "https".equals(protocol) ? new Handler(direct) : null);
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
        // Set only after the factory is in place, so if installing fails, a later call tries
        // again.
        System.setProperty(INSTALLED, "true");
    }

    static final class Handler extends URLStreamHandler {
        private final URL direct;
        Handler(URL direct) { this.direct = direct; }

        @Override protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
        }

        @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            String port = System.getProperty(PORT);
            // With no port set, the connection fails with IOException rather than reaching the
            // network.
            if (port == null) throw new IOException("UrlRouter: no mock server for " + u);
            // getFile keeps the query, so host h with file /a?b=1 goes to /h/a?b=1 on the mock
            // server, and an empty file goes to /.
            String file = u.getFile().isEmpty() ? "/" : u.getFile();
            if (!file.startsWith("/")) file = "/" + file;
            URL target = new URL(direct, "http://127.0.0.1:" + port + "/" + u.getHost() + file);
            // The proxy argument is not used; the mock server is always reached directly.
            HttpURLConnection c = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
            c.setRequestProperty("X-Original-Url", u.toExternalForm());
            c.setRequestProperty("X-Original-Host", u.getHost());
            return new RoutedConnection(u, c);
        }
    }
}
