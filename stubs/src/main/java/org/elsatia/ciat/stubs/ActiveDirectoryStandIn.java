/*
 * Stand-in for Microsoft Active Directory, which can't be had here. It is not Active Directory: an
 * UnboundID in-memory directory server that serves DC=CGIARAD,DC=ORG and DC=ad,DC=example from
 * ad-standin.ldif, listens on loopback only (global catalog over LDAP on port 3268 and over LDAPS
 * on port 3269, LDAPS on port 636, with a self-signed certificate made at start) and binds as AD
 * does: login@domain, with AD's "data CODE" diagnostics on a failed bind.
 */
package org.elsatia.ciat.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.NullOutputStream;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

public final class ActiveDirectoryStandIn extends InMemoryOperationInterceptor {

    public static final int GLOBAL_CATALOG_PORT = 3268;
    public static final int GLOBAL_CATALOG_LDAPS_PORT = 3269;
    public static final int LDAPS_PORT = 636;
    /** The names the code reaches over LDAPS (the external controllers and 001_ciat's), which the certificate must carry. */
    private static final String[] LDAPS_HOSTS = {"dc3.ad.example", "dc4.ad.example", "dc5.ad.example", "dc1.directory.example", "localhost"};
    private static final String DEFAULT_TRUST_STORE = "stubs/target/ad-standin-truststore.jks";
    // userAccountControl flags that refuse a bind with the right password
    private static final long ACCOUNTDISABLE = 0x2L;
    private static final long LOCKOUT = 0x10L;
    private static final long PASSWORD_EXPIRED = 0x800000L;

    private static InMemoryDirectoryServer running;
    private InMemoryDirectoryServer directory;

    private ActiveDirectoryStandIn() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Active Directory stand-in listening on localhost:" + GLOBAL_CATALOG_PORT
                + " (LDAP) and localhost:" + GLOBAL_CATALOG_LDAPS_PORT + ", localhost:" + LDAPS_PORT + " (LDAPS); trust store " + trustStore());
    }

    /**
     * Starts the stand-in once per JVM and writes the trust store that holds its certificate where
     * javax.net.ssl.trustStore points (stubs/target/ad-standin-truststore.jks when unset).
     */
    public static synchronized InMemoryDirectoryServer start() throws Exception {
        if (running != null) {
            return running;
        }
        // the trust store is written before anything starts SSL, which reads it once per JVM
        KeyStoreKeyManager serverKeys = serverKeys();
        ActiveDirectoryStandIn binds = new ActiveDirectoryStandIn();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=CGIARAD,DC=ORG", "DC=ad,DC=example");
        // AD's attribute names load as they are
        config.setSchema(null);
        config.addInMemoryOperationInterceptor(binds);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SSLUtil ssl = new SSLUtil(serverKeys, null);
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("global-catalog", loopback, GLOBAL_CATALOG_PORT, null),
                InMemoryListenerConfig.createLDAPSConfig("global-catalog-ldaps", loopback, GLOBAL_CATALOG_LDAPS_PORT, ssl.createSSLServerSocketFactory(), null),
                InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, LDAPS_PORT, ssl.createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        try (InputStream data = ActiveDirectoryStandIn.class.getResourceAsStream("/ad-standin.ldif")) {
            server.importFromLDIF(true, new LDIFReader(data));
        }
        binds.directory = server;
        server.startListening();
        running = server;
        return server;
    }

    private static File trustStore() {
        return new File(System.getProperty("javax.net.ssl.trustStore", DEFAULT_TRUST_STORE));
    }

    /**
     * Makes a self-signed certificate for the LDAPS host names in a key store of its
     * own, with a random password, and writes the certificate alone to the trust store.
     */
    private static KeyStoreKeyManager serverKeys() throws Exception {
        File keyStore = File.createTempFile("ad-standin-keys", ".jks");
        keyStore.delete();
        keyStore.deleteOnExit();
        String password = UUID.randomUUID().toString();
        List<String> args = new ArrayList<>(List.of("generate-self-signed-certificate", "--keystore", keyStore.getPath(),
                "--keystore-password", password, "--keystore-type", "JKS", "--alias", "server-cert",
                "--subject-dn", "CN=" + LDAPS_HOSTS[0], "--days-valid", "30"));
        for (String name : LDAPS_HOSTS) {
            args.add("--subject-alternative-name-dns");
            args.add(name);
        }
        ResultCode result = ManageCertificates.main(null, NullOutputStream.getInstance(), System.err, args.toArray(new String[0]));
        if (result != ResultCode.SUCCESS) {
            throw new IllegalStateException("could not make the stand-in's certificate: " + result);
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("ad-standin", keys.getCertificate("server-cert"));
        File trustFile = trustStore();
        trustFile.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, password.toCharArray());
        }
        return new KeyStoreKeyManager(keyStore, password.toCharArray(), "JKS", "server-cert");
    }

    /**
     * A bind as login@domain finds the account whose sAMAccountName is login in that domain and
     * checks the password and userAccountControl as AD does; the bind then goes on as the account's
     * own DN. Other bind names are left to the server.
     */
    @Override
    public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
        SimpleBindRequest bind = request.getRequest();
        String name = bind.getBindDN();
        int at = name.lastIndexOf('@');
        if (at < 0) {
            return;
        }
        String login = name.substring(0, at);
        String domain = name.substring(at + 1);
        SearchResultEntry account = findAccount(login, domain);
        if (account == null) {
            throw refused("525");
        }
        if (!bind.getPassword().stringValue().equals(account.getAttributeValue("userPassword"))) {
            throw refused("52e");
        }
        Long control = account.getAttributeValueAsLong("userAccountControl");
        long flags = (control == null) ? 0L : control.longValue();
        if ((flags & ACCOUNTDISABLE) != 0) {
            throw refused("533");
        }
        if ((flags & LOCKOUT) != 0) {
            throw refused("775");
        }
        if ((flags & PASSWORD_EXPIRED) != 0) {
            throw refused("532");
        }
        request.setRequest(new SimpleBindRequest(account.getDN(), bind.getPassword().getValue(), bind.getControls()));
    }

    /** The account with that sAMAccountName whose own domain (the DC parts of its DN) is domain. */
    private SearchResultEntry findAccount(String login, String domain) throws LDAPException {
        String base = "DC=" + domain.replace(".", ",DC=");
        try {
            for (SearchResultEntry entry : directory.search(base, SearchScope.SUB, Filter.createEqualityFilter("sAMAccountName", login)).getSearchEntries()) {
                if (domainOf(entry.getParsedDN()).equalsIgnoreCase(domain)) {
                    return entry;
                }
            }
        } catch (LDAPException e) {
            if (e.getResultCode() != ResultCode.NO_SUCH_OBJECT) {
                throw e;
            }
        }
        return null;
    }

    private static String domainOf(DN dn) {
        StringBuilder domain = new StringBuilder();
        for (RDN rdn : dn.getRDNs()) {
            if (rdn.hasAttribute("DC")) {
                domain.append(domain.length() == 0 ? "" : ".").append(rdn.getAttributeValues()[0]);
            }
        }
        return domain.toString();
    }

    private static LDAPException refused(String code) {
        return new LDAPException(ResultCode.INVALID_CREDENTIALS,
                "80090308: LdapErr: DSID-0C09042F, comment: AcceptSecurityContext error, data " + code + ", v2580");
    }
}
