/*
 * An Apache DefaultHttpClient that sends http traffic as plain connections on port 80 and https
 * traffic over TLS on port 443. For https it trusts only the certificates in a BKS keystore read
 * from the file at CommonValues.serverCertificate. The keystore is read each time the client
 * builds its connection manager. Because that manager is a SingleClientConnManager, each client
 * handles one connection at a time.
 */
package com.library.hdfclibrary.ssl;

import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class SSLHttpClient extends DefaultHttpClient {

    public SSLHttpClient() {
    }

    public SSLHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * Builds the https socket factory. Any failure, such as a missing file or a wrong keystore
     * password, is rethrown as AssertionError, which is an Error, so catch (Exception) blocks do
     * not stop it.
     */
    private SSLSocketFactory newSslSocketFactory()
    {
        try
        {
            KeyStore trusted = KeyStore.getInstance("BKS");
            // BKS certificate path
            String cert = CommonValues.serverCertificate;
            Log.e("cert path", cert);

            InputStream inputStream = new BufferedInputStream(new FileInputStream(cert));

            try
            {
                // password to the trustStore
                trusted.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            }
            finally
            {
                // Closed in finally so the file handle is released even when load throws.
                inputStream.close();
            }

            SSLSocketFactory s = new SSLSocketFactory(trusted);
            s.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            return s;
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        return new SingleClientConnManager(getParams(), registry);
    }
}
