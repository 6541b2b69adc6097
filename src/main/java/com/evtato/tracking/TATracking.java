/*
 * Reports install, login, character and purchase events to a tracking server as JSON POST bodies.
 * Each public trace method builds a JSONObject of its fields, adding optional ones only when they
 * are non-empty. It then picks a production or development URL from FEATURES.SUPPORT_DEVLOPMODE
 * and passes both to postNetwork. postNetwork may swap the host using a system property, then
 * posts on a new background thread over HTTPS that trusts only the embedded certificate, so every
 * trace method returns before the request is sent.
 */
package com.evtato.tracking;

import android.os.Build;
import android.text.TextUtils;

import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.LOG;


import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TATracking {

    /**
     * Production endpoints, used when FEATURES.SUPPORT_DEVLOPMODE is false. Each trace method
     * sends to one path here or to its counterpart below.
     */
    private static final String TATRACKING_NETWORK_INSTALL = "https://api.tracking.example/install.tag";
    private static final String TATRACKING_NETWORK_LOGIN = "https://api.tracking.example/login.tag";
    private static final String TATRACKING_NETWORK_CHARACTER = "https://api.tracking.example/character.tag";
    private static final String TATRACKING_NETWORK_PURCHASE = "https://api.tracking.example/purchase.tag";
    private static final String TATRACKING_NETWORK_EVENT = "https://api.tracking.example/event.tag";

    /**
     * Development endpoints with the same paths as the production ones. Only the host differs,
     * which is also the only part the system property override in postNetwork replaces.
     */
    private static final String TATRACKING_NETWORK_INSTALL_DEV = "https://dev.tracking.example/install.tag";
    private static final String TATRACKING_NETWORK_LOGIN_DEV = "https://dev.tracking.example/login.tag";
    private static final String TATRACKING_NETWORK_CHARACTER_DEV = "https://dev.tracking.example/character.tag";
    private static final String TATRACKING_NETWORK_PURCHASE_DEV = "https://dev.tracking.example/purchase.tag";
    private static final String TATRACKING_NETWORK_EVENT_DEV = "https://dev.tracking.example/event.tag";

    /**
     * PEM text of the certificate placed alone in the HTTPS trust store. A server whose chain
     * cannot be validated against it fails the handshake, and postNetwork only logs that failure.
     */
    private static String certificateString = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFrjCCBJagAwIBAgIRALdFD4NzQyijxEUn7MgVqt4wDQYJKoZIhvcNAQELBQAw\n" +
            "gZAxCzAJBgNVBAYTAkdCMRswGQYDVQQIExJHcmVhdGVyIE1hbmNoZXN0ZXIxEDAO\n" +
            "BgNVBAcTB1NhbGZvcmQxGjAYBgNVBAoTEUNPTU9ETyBDQSBMaW1pdGVkMTYwNAYD\n" +
            "VQQDEy1DT01PRE8gUlNBIERvbWFpbiBWYWxpZGF0aW9uIFNlY3VyZSBTZXJ2ZXIg\n" +
            "Q0EwHhcNMTYwMjEyMDAwMDAwWhcNMTcwMjExMjM1OTU5WjCBnjEhMB8GA1UECxMY\n" +
            "RG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMUAwPgYDVQQLEzdIb3N0ZWQgYnkgS29y\n" +
            "ZWEgSW5mb3JtYXRpb24gQ2VydGlmaWNhdGUgQXV0aG9yaXR5LCBJbmMuMRUwEwYD\n" +
            "VQQLEwxFc3NlbnRpYWxTU0wxIDAeBgNVBAMTF3RhZ2FwaS50aGVhcHBzZ2FtZXMu\n" +
            "Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv/TNN+lS1rxUpRm7\n" +
            "e1CKRcwngFmdaGTbXlfneoWztg4yKz9EBGAK03ch8TxvAy/1uHz+ogNwtsIqcgR2\n" +
            "alG1NikXNy6WOdTF4r3nKdMrhw67In604r8nKQtVEfOQ9CTPHerClVHhPAmbHCRH\n" +
            "EIoHdrkUTpNqzehJjdNgeH4NewcaqpOnAI1xtOH3sg4LpzQKNHAKNzw6S/itMQsT\n" +
            "xA01iduYUdmVzvkqs85gdmZGV8dtLx93waJPpHbRLhpaHXDOvcnUnci59xYV/U2D\n" +
            "I8gFyQ9rJ11K6xnh6+OqysN5ypSnTWmZIuZAiY1eVDxJ3G4IjFUsyN+qrmL3CWFy\n" +
            "IMQThQIDAQABo4IB8TCCAe0wHwYDVR0jBBgwFoAUkK9qOpRaC9iQ6hJWc99DtDoo\n" +
            "2ucwHQYDVR0OBBYEFHtNFrJ/+h0hqBTmdP7CGaFQMbQLMA4GA1UdDwEB/wQEAwIF\n" +
            "oDAMBgNVHRMBAf8EAjAAMB0GA1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjBP\n" +
            "BgNVHSAESDBGMDoGCysGAQQBsjEBAgIHMCswKQYIKwYBBQUHAgEWHWh0dHBzOi8v\n" +
            "c2VjdXJlLmNvbW9kby5jb20vQ1BTMAgGBmeBDAECATBUBgNVHR8ETTBLMEmgR6BF\n" +
            "hkNodHRwOi8vY3JsLmNvbW9kb2NhLmNvbS9DT01PRE9SU0FEb21haW5WYWxpZGF0\n" +
            "aW9uU2VjdXJlU2VydmVyQ0EuY3JsMIGFBggrBgEFBQcBAQR5MHcwTwYIKwYBBQUH\n" +
            "MAKGQ2h0dHA6Ly9jcnQuY29tb2RvY2EuY29tL0NPTU9ET1JTQURvbWFpblZhbGlk\n" +
            "YXRpb25TZWN1cmVTZXJ2ZXJDQS5jcnQwJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3Nw\n" +
            "LmNvbW9kb2NhLmNvbTA/BgNVHREEODA2ghd0YWdhcGkudGhlYXBwc2dhbWVzLmNv\n" +
            "bYIbd3d3LnRhZ2FwaS50aGVhcHBzZ2FtZXMuY29tMA0GCSqGSIb3DQEBCwUAA4IB\n" +
            "AQBPXtTeAd4vdAdfizp48/+/M+yeYTr2IHF+NHsuu76KL0tAXW0UgPQBQY51e/dh\n" +
            "3oBlSuusuX3RpWgpcBHWTTdcy1ozdhBknMTy+4eBG+W1r14BCXoJuRk/ZRIZGRMw\n" +
            "MMp2+th98rgHrZg0dnm5fRSK671vvwVyAn0XUTDMHFUTqEVt0owh5wEzGMvdpebg\n" +
            "sQKl5y+/IT+v7Y4JMta86UtaUrmoDpfQcNzHqW02AMAx0/4lZP05+60jPlThxt6e\n" +
            "Zg1X9j401+Nn7LDxVvzdbu54pjZC4HepR1kxbtZGTjM43sjTrcm0cWxEE2PTezgg\n" +
            "Y7+H3yz5k6aSh2QajuzCoGik\n" +
            "-----END CERTIFICATE-----";


    /**
     * Builds the install payload and queues it for posting. Device fields (os, version, model) are
     * filled from android.os.Build, so the caller supplies only identifiers.
     */
    public static void traceInstall( String contentsid, String _referrer, String adid, String userkey ) {

        JSONObject json = new JSONObject( );
        // Seconds since the epoch, as a string. For example, 1234567890123 ms becomes
        // "1234567890".
        String time = String.valueOf( (System.currentTimeMillis( ) / 1000L) );
        try {
            json.put( "time", time );
            json.put( "contentsid", contentsid );
            json.put( "os", "android" );
            json.put( "version", Build.VERSION.RELEASE );
            json.put( "model", Build.MODEL );

            // An empty or null referrer leaves the key out entirely rather than sending an empty
            // value.
            if( !TextUtils.isEmpty( _referrer ) ) {
                json.put( "referrer", _referrer );
            }

            // adid takes priority, and whichever identifier wins fills both "adid" and "userkey".
            // For adid "A1" and userkey "U9", both fields are "A1". For an empty adid and "U9",
            // both are "U9". When both are empty, neither key is sent.
            if( !TextUtils.isEmpty( adid ) ) {
                json.put( "adid", adid );
                json.put( "userkey", adid );
            } else if( !TextUtils.isEmpty( userkey ) ) {
                json.put( "adid", userkey );
                json.put( "userkey", userkey );
            }

        } catch( JSONException e ) {
            // The object built so far is still posted after this, so a failed put yields a partial
            // payload rather than no request.
            e.printStackTrace( );
        }

        // The flag is read on every call, so the target follows its current value.
        if( FEATURES.SUPPORT_DEVLOPMODE ) {
            postNetwork( TATRACKING_NETWORK_INSTALL_DEV, json );
        } else {
            postNetwork( TATRACKING_NETWORK_INSTALL, json );
        }


    }


    /**
     * Same payload as traceInstall plus "userid", posted to the login endpoint.
     */
    public static void traceLogin( String contentsid, String userid, String _referrer, String adid, String userkey ) {

        JSONObject json = new JSONObject( );
        String time = String.valueOf( (System.currentTimeMillis( ) / 1000L) );
        try {
            json.put( "time", time );
            json.put( "contentsid", contentsid );
            json.put( "os", "android" );
            json.put( "version", Build.VERSION.RELEASE );
            json.put( "model", Build.MODEL );
            // userid is put unconditionally. With org.json, a null value removes the key instead
            // of storing null.
            json.put( "userid", userid );
            if( !TextUtils.isEmpty( _referrer ) ) {
                json.put( "referrer", _referrer );
            }

            if( !TextUtils.isEmpty( adid ) ) {
                json.put( "adid", adid );
                json.put( "userkey", adid );
            } else if( !TextUtils.isEmpty( userkey ) ) {
                json.put( "adid", userkey );
                json.put( "userkey", userkey );
            }

        } catch( JSONException e ) {
            e.printStackTrace( );
        }

        if( FEATURES.SUPPORT_DEVLOPMODE ) {
            postNetwork( TATRACKING_NETWORK_LOGIN_DEV, json );
        } else {
            postNetwork( TATRACKING_NETWORK_LOGIN, json );
        }

    }

    /**
     * Character payload. Unlike install and login, it has no device fields and no adid, and
     * userkey is sent only as given, with no fallback from another identifier.
     */
    public static void traceCharacter( String contentsid, String userid, String _referrer, String userkey, String serverid, String charid, String charlv, String viplv ) {
        JSONObject json = new JSONObject( );
        String time = String.valueOf( (System.currentTimeMillis( ) / 1000L) );
        try {
            json.put( "time", time );
            json.put( "contentsid", contentsid );
            json.put( "userid", userid );
            if( !TextUtils.isEmpty( _referrer ) ) {
                json.put( "referrer", _referrer );
            }
            // Every field after userid is optional and is omitted when null or empty.
            if( !TextUtils.isEmpty( userkey ) ) {
                json.put( "userkey", userkey );
            }

            if( !TextUtils.isEmpty( serverid ) ) {
                json.put( "serverid", serverid );
            }
            if( !TextUtils.isEmpty( charid ) ) {
                json.put( "charid", charid );
            }
            if( !TextUtils.isEmpty( charlv ) ) {
                json.put( "charlv", charlv );
            }
            if( !TextUtils.isEmpty( viplv ) ) {
                json.put( "viplv", viplv );
            }

        } catch( JSONException e ) {
            e.printStackTrace( );
        }

        if( FEATURES.SUPPORT_DEVLOPMODE ) {
            postNetwork( TATRACKING_NETWORK_CHARACTER_DEV, json );
        } else {
            postNetwork( TATRACKING_NETWORK_CHARACTER, json );
        }

    }

    /**
     * Purchase payload. It carries no referrer or user key, and only time, contentsid and userid
     * are put unconditionally.
     */
    public static void tracePurchase( String contentsid, String userid, String serverid, String charid, String charlv, String viplv, String productid, String producttitle, String productprice, String productpricecurrencycode ) {
        JSONObject json = new JSONObject( );
        String time = String.valueOf( (System.currentTimeMillis( ) / 1000L) );
        try {
            json.put( "time", time );
            json.put( "contentsid", contentsid );
            json.put( "userid", userid );

            if( !TextUtils.isEmpty( serverid ) ) {
                json.put( "serverid", serverid );
            }
            if( !TextUtils.isEmpty( charid ) ) {
                json.put( "charid", charid );
            }
            if( !TextUtils.isEmpty( charlv ) ) {
                json.put( "charlv", charlv );
            }
            if( !TextUtils.isEmpty( viplv ) ) {
                json.put( "viplv", viplv );
            }
            if( !TextUtils.isEmpty( productid ) ) {
                json.put( "productid", productid );
            }
            if( !TextUtils.isEmpty( producttitle ) ) {
                json.put( "producttitle", producttitle );
            }
            // Price and currency travel as the caller's strings, with no parsing or formatting
            // here.
            if( !TextUtils.isEmpty( productprice ) ) {
                json.put( "productprice", productprice );
            }
            if( !TextUtils.isEmpty( productpricecurrencycode ) ) {
                json.put( "productpricecurrencycode", productpricecurrencycode );
            }

        } catch( JSONException e ) {
            e.printStackTrace( );
        }

        if( FEATURES.SUPPORT_DEVLOPMODE ) {
            postNetwork( TATRACKING_NETWORK_PURCHASE_DEV, json );
        } else {
            postNetwork( TATRACKING_NETWORK_PURCHASE, json );
        }

    }

    /**
     * Logs the request and returns at once. The network work happens on a new thread, so callers
     * never learn whether the post succeeded.
     */
    private static void postNetwork( String postURL, final JSONObject json ) {
        // A setting (system property) may point the traces at another server: it takes the place of
        // the scheme and host, and the path stays.
        String server = System.getProperty( "tatracking.server" );
        if( server != null ) {
            postURL = server + postURL.substring( postURL.indexOf( '/', "https://".length( ) ) );
        }
        LOG.debug( ">> postNetwork" );
        LOG.debug( "++ postURL : " + postURL );
        LOG.debug( "++ json.toString() : " + json.toString( ) );
        // postURL may be reassigned above, so it cannot be captured by the anonymous Runnable.
        // This effectively final copy carries the chosen URL into the thread.
        final String finalPostURL = postURL;
        // A new thread is started for each post, so several traces fired together run concurrently
        // and may reach the server in any order.
        new Thread( new Runnable( ) {
            @Override
            public void run() {
                LOG.debug(">> TAG API Thread Run");
                ClientConnectionManager cm = null;
                try {
                    // The certificate is parsed again on every post, and the trust store and
                    // client are rebuilt from it each time.
                    ByteArrayInputStream derInputStream = new ByteArrayInputStream(certificateString.getBytes());
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(derInputStream);
                    // The subject's distinguished name serves only as the alias key inside the
                    // trust store.
                    String alias = cert.getSubjectX500Principal().getName();

                    // Trust store holding only the pinned server certificate
                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null input creates an empty store. A KeyStore must be loaded
                    // before setCertificateEntry accepts entries.
                    trustStore.load(null, null);

                    trustStore.setCertificateEntry(alias, cert);

                    HttpParams httpParams = new BasicHttpParams();
                    httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
                    httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
                    // The body goes out with the headers instead of waiting for a 100-Continue
                    // reply. Strings are encoded as UTF-8, matching the entity built below.
                    httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    // HTTPS connections are checked against the one-entry trust store, not the
                    // platform's default roots. Plain http on port 80 stays available for an
                    // overridden server URL that uses it.
                    schemeRegistry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
                    // A new connection manager and client are built for every post and shut down
                    // after it. Their pool limits of 30 therefore apply to this one request, not
                    // across calls.
                    cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                    HttpClient client = new DefaultHttpClient(cm, httpParams);

                    HttpPost post = new HttpPost(finalPostURL);
                    StringEntity stringEntity = new StringEntity(json.toString(), HTTP.UTF_8);

                    post.setEntity(stringEntity);

                    // Blocks this background thread until the server responds or the connection
                    // fails. The status code is not read.
                    HttpResponse response = client.execute(post);

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // Reading the body fully consumes the entity. The text is used only for
                        // debug logging.
                        String responseStr = EntityUtils.toString(resEntity);
                        LOG.debug("++ RESPONSE : " + responseStr);
                        LOG.debug("++ resEntity.getContentLength() : " + resEntity.getContentLength());
                    }

                } catch (Exception e) {
                    // Any failure, including certificate parsing, handshake or I/O errors, stops
                    // here. It is printed and logged, and nothing is retried.
                    e.printStackTrace();
                    LOG.debug("++ result : " + e.toString());
                } finally {
                    // cm stays null if setup failed before the manager was created. Otherwise
                    // shutdown closes its connections whether the post succeeded or not.
                    if (cm != null) {
                        cm.shutdown();
                    }
                }
            }
        }, "Thread-TAGAPI" ).start( );
    }
}
