// Stand-in for the platform's "AndroidKeyStore" JCA provider, which the JVM that hosts the tests
// lacks; this is its KeyStore: entries in the provider's map, nothing loaded or stored.
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import javax.crypto.SecretKey;

final class InMemoryKeyStoreSpi extends KeyStoreSpi {
    private final Map<String, AndroidKeyStoreProvider.Entry> entries;

    InMemoryKeyStoreSpi(Map<String, AndroidKeyStoreProvider.Entry> entries) {
        this.entries = entries;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        AndroidKeyStoreProvider.Entry entry = entries.get(alias);
        return entry == null ? null : entry.key;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        AndroidKeyStoreProvider.Entry entry = entries.get(alias);
        return entry == null || entry.chain == null ? null : entry.chain.clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Certificate[] chain = engineGetCertificateChain(alias);
        return chain == null || chain.length == 0 ? null : chain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        AndroidKeyStoreProvider.Entry entry = entries.get(alias);
        return entry == null ? null : new Date(entry.created.getTime());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        if (key instanceof SecretKey) {
            entries.put(alias, new AndroidKeyStoreProvider.Entry(key, null));
        } else if (key instanceof PrivateKey && chain != null && chain.length > 0) {
            entries.put(alias, new AndroidKeyStoreProvider.Entry(key, chain.clone()));
        } else {
            throw new KeyStoreException("a secret key, or a private key with its certificate chain, is required");
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("encoded keys are not accepted");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // Unlike the Android Keystore, which stores a trusted certificate under its alias, this
        // stub refuses certificate entries, so engineIsCertificateEntry answers false for every
        // alias.
        throw new KeyStoreException("certificate entries are not kept");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        entries.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entries.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, AndroidKeyStoreProvider.Entry> entry : entries.entrySet()) {
            Certificate[] chain = entry.getValue().chain;
            if (chain != null && chain.length > 0 && chain[0].equals(cert)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("the Android Keystore cannot be exported");
    }

    /** Only load(null) is meaningful: there is nothing to read. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("the Android Keystore is not loaded from a stream");
        }
    }
}
