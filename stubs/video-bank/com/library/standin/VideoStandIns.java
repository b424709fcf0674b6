/*
 * Starts the video banking stand-ins together on 127.0.0.1 (the portal, the socket server, the
 * bank's web service) and writes the truststore file that the library's SSLHttpClient loads
 * (BKS, password as the client has it). What to pass to LibraryMain.initLibrary:
 * baseUrl(), socketUrl(), any name, truststorePath().
 */
package com.library.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

public class VideoStandIns {

    public final VideoPortalStandIn portal;
    public final SocketStandIn socket;
    public final BankServiceStandIn bank;
    private final File truststore;

    private VideoStandIns(VideoPortalStandIn portal, SocketStandIn socket, BankServiceStandIn bank,
            File truststore) {
        this.portal = portal;
        this.socket = socket;
        this.bank = bank;
        this.truststore = truststore;
    }

    /** Starts the three servers; the truststore is written into dir. */
    public static VideoStandIns start(File dir) throws IOException {
        File truststore = new File(dir, "serverCertificate.bks");
        writeTruststore(truststore);
        VideoPortalStandIn portal = new VideoPortalStandIn().start();
        SocketStandIn socket = new SocketStandIn().start();
        BankServiceStandIn bank = new BankServiceStandIn(portal, socket).start();
        return new VideoStandIns(portal, socket, bank, truststore);
    }

    public void stop() {
        bank.stop();
        socket.stop();
        portal.stop();
    }

    public String baseUrl() {
        return bank.baseUrl();
    }

    public String socketUrl() {
        return socket.url();
    }

    public String truststorePath() {
        return truststore.getAbsolutePath();
    }

    /** The servers here speak plain HTTP, so the store holds no certificate. */
    private static void writeTruststore(File file) throws IOException {
        try {
            if (Security.getProvider("BC") == null) {
                // Android and Robolectric have it registered; a plain JVM may only have it on the class path
                Security.addProvider((Provider) Class.forName(
                        "org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());
            }
            KeyStore store = KeyStore.getInstance("BKS");
            store.load(null, null);
            OutputStream out = new FileOutputStream(file);
            try {
                store.store(out, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot write the truststore", e);
        }
    }
}
