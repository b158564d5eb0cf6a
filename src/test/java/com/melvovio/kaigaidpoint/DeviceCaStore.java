/*
 * Provides a read-only KeyStore of type AndroidCAStore for JVM tests. install registers a provider
 * that maps that type to this class, so KeyStore.getInstance creates it through its public
 * no-argument constructor. load then fills a default-type inner keystore with the PEM certificates
 * listed in CERTIFICATES, read from the classpath under /cacerts/, and every read is passed to
 * that inner store. install must run before getInstance, and load before any read; every write
 * throws.
 */
package com.melvovio.kaigaidpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;

/**
 * Test helper: the device's system CA store, which Android offers as the KeyStore type
 * "AndroidCAStore" and the JVM under Robolectric lacks. Installed as a security provider for a
 * test, it lists the root certificates of src/test/resources/cacerts (the public DigiCert Global
 * Root CA as the OS ships it, valid until 2031), read-only like the device's.
 */
public final class DeviceCaStore extends KeyStoreSpi {
    private static final String PROVIDER = "DeviceCaStore";
    /**
     * Resource names under /cacerts/; each one becomes the certificate entry system:<name>.
     */
    private static final String[] CERTIFICATES = {"DigiCert_Global_Root_CA.pem"};

    private final KeyStore store;

    public DeviceCaStore() throws KeyStoreException {
        store = KeyStore.getInstance(KeyStore.getDefaultType());
    }

    /** Makes KeyStore.getInstance("AndroidCAStore") give the device's CA store. */
    public static void install() {
        // Removing first makes a repeated install replace the earlier provider, since addProvider
        // refuses a name that is already present.
        Security.removeProvider(PROVIDER);
        // An anonymous subclass, because Provider's constructors are protected.
        Provider provider = new Provider(PROVIDER, "1", "the device's system CA store") {
        };
        provider.put("KeyStore.AndroidCAStore", DeviceCaStore.class.getName());
        Security.addProvider(provider);
    }

    public static void uninstall() {
        Security.removeProvider(PROVIDER);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // The given stream and password are ignored. The inner store is initialised empty, as it
        // must be before entries can be set, and is then filled from resources.
        store.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (String name : CERTIFICATES) {
            try (InputStream in = DeviceCaStore.class.getResourceAsStream("/cacerts/" + name)) {
                store.setCertificateEntry("system:" + name, factory.generateCertificate(in));
            } catch (KeyStoreException e) {
                // engineLoad cannot declare KeyStoreException, so a rejected entry is reported as
                // an IOException.
                throw new IOException(e);
            }
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        try {
            return store.aliases();
        } catch (KeyStoreException e) {
            // The inner store throws only when it is not loaded, and this SPI method cannot throw
            // a checked exception, so the error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        try {
            return store.getCertificate(alias);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        // Every entry is a certificate entry, so an alias exists exactly when it has a
        // certificate.
        return engineGetCertificate(alias) != null;
    }

    @Override
    public int engineSize() {
        try {
            return store.size();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        try {
            return store.getCertificateAlias(cert);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The store holds no keys, so key lookups, chains and creation dates have nothing to return.
     */
    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        // Writes are refused; the entries come only from CERTIFICATES when the store is loaded.
        throw new KeyStoreException("read-only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("read-only");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("read-only");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("read-only");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("read-only");
    }
}
