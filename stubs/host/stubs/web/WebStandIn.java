// Stands in for the web services the app calls (song and artist search, artist pages, store search and chart
// pages, images). start() runs a proxy on the loopback address that accepts CONNECT for any host and ends TLS
// itself with a certificate the JDK's keytool makes at start, then answers each request from WebCatalogue. It
// points the JVM at itself by settings only: the http(s).proxyHost/Port system properties and
// HttpsURLConnection's default socket factory (trusting that certificate alone) and host name verifier.
package stubs.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class WebStandIn {

    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static ServerSocket server;
    private static SSLContext serverTls, clientTls;
    private static Certificate certificate;
    private static WebCatalogue catalogue;
    private static final String[] savedProperties = new String[PROPERTIES.length];
    private static SSLSocketFactory savedFactory;
    private static HostnameVerifier savedVerifier;

    private WebStandIn() {
    }

    /** Starts the stand-in, once, and points the JVM at it. Returns its port on 127.0.0.1. */
    public static synchronized int start() throws Exception {
        if (server != null) return server.getLocalPort();
        catalogue = new WebCatalogue();
        if (serverTls == null) {
            // The certificate is made once and kept for later starts.
            char[] password = "stand-in".toCharArray();
            KeyStore keys = makeKeys(password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            serverTls = SSLContext.getInstance("TLS");
            serverTls.init(kmf.getKeyManagers(), null, null);

            certificate = keys.getCertificate("web");
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("web", certificate);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            clientTls = SSLContext.getInstance("TLS");
            clientTls.init(null, tmf.getTrustManagers(), null);
        }

        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server = socket;
        Thread accept = new Thread(() -> acceptAll(socket), "web-stand-in");
        accept.setDaemon(true);
        accept.start();

        String port = String.valueOf(socket.getLocalPort());
        for (int i = 0; i < PROPERTIES.length; i++) {
            savedProperties[i] = System.getProperty(PROPERTIES[i]);
            System.setProperty(PROPERTIES[i], i % 2 == 0 ? socket.getInetAddress().getHostAddress() : port);
        }
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        // Every host name is served with the one certificate: accept a name when that certificate was shown.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                return session.getPeerCertificates()[0].equals(certificate);
            } catch (IOException e) {
                return false;
            }
        });
        return socket.getLocalPort();
    }

    /** Stops the stand-in and puts the JVM's settings back. */
    public static synchronized void stop() throws IOException {
        if (server == null) return;
        server.close();
        server = null;
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (savedProperties[i] == null) System.clearProperty(PROPERTIES[i]);
            else System.setProperty(PROPERTIES[i], savedProperties[i]);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(savedVerifier);
    }

    private static KeyStore makeKeys(char[] password) throws Exception {
        File dir = Files.createTempDirectory("web-stand-in").toFile();
        File store = new File(dir, "keys.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "web", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=web stand-in", "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        dir.delete();
        return keys;
    }

    private static void acceptAll(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "web-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // One request a connection: a CONNECT tunnel for https (TLS ends here, the host comes from the CONNECT line)
    // or a plain http request in absolute form.
    private static void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(15000);
            String[] head = readHead(s.getInputStream());
            if (head == null) return;
            if (head[0].equals("CONNECT")) {
                String target = head[1];
                int colon = target.lastIndexOf(':');
                String host = colon < 0 ? target : target.substring(0, colon);
                int port = colon < 0 ? 443 : Integer.parseInt(target.substring(colon + 1));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                try (SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, host, port, true)) {
                    tls.setUseClientMode(false);
                    String[] inner = readHead(tls.getInputStream());
                    if (inner != null)
                        answer(tls.getOutputStream(), "https://" + host + (port == 443 ? "" : ":" + port), URI.create(inner[1]));
                }
            } else {
                URI uri = URI.create(head[1]);
                answer(s.getOutputStream(), uri.getScheme() + "://" + uri.getRawAuthority(), uri);
            }
        } catch (Exception ignored) {
        }
    }

    private static void answer(OutputStream out, String base, URI target) throws IOException {
        WebCatalogue.Reply reply;
        try {
            reply = catalogue.answer(base, target.getRawPath(), target.getRawQuery());
        } catch (Exception e) {
            reply = null;
        }
        String status = reply == null ? "404 Not Found" : "200 OK";
        byte[] body = reply == null ? "not found".getBytes(StandardCharsets.US_ASCII) : reply.body;
        String type = reply == null ? "text/plain" : reply.type;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    // Reads a request line and its headers; returns {method, target}, or null at the end of the stream.
    private static String[] readHead(InputStream in) throws IOException {
        String first = null;
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
            if (c == -1) return null;
            if (line.size() == 0) break;
            if (first == null) first = line.toString(StandardCharsets.ISO_8859_1);
        }
        String[] parts = first == null ? new String[0] : first.split(" ");
        return parts.length < 2 ? null : new String[]{parts[0], parts[1]};
    }
}
