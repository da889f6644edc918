// Stand-in for the platform's "AndroidKeyStore" JCA provider, which the JVM that hosts the tests
// lacks; keys live in memory only, for the life of the installed provider. It offers the key store
// and an AES KeyGenerator that takes android.security.keystore.KeyGenParameterSpec; ciphers
// stay the JDK's. Tests and the start command call install() before the app touches keys.
package stubs.keystore;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final long serialVersionUID = 1L;

    /** The store's entries by alias: a secret key, or a private key with its certificate chain. */
    final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        putService(new Service(this, "KeyStore", NAME, InMemoryKeyStoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new InMemoryKeyStoreSpi(entries);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGeneratorSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesKeyGeneratorSpi(entries);
            }
        });
    }

    /**
     * Adds the provider, unless one of this class is already there. A provider of that name from
     * elsewhere (such as another class loader's copy) is replaced, and its keys with it.
     */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present instanceof AndroidKeyStoreProvider) {
            return;
        }
        if (present != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }
}
