// Stand-in for the platform's "AndroidKeyStore" JCA provider, which the JVM that hosts the tests
// lacks; this is its AES KeyGenerator. It must be given a KeyGenParameterSpec, and stores the new
// key under the spec's alias, replacing any key there.
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class AesKeyGeneratorSpi extends KeyGeneratorSpi {
    private static final int DEFAULT_KEY_SIZE = 256;

    private final Map<String, AndroidKeyStoreProvider.Entry> entries;
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    AesKeyGeneratorSpi(Map<String, AndroidKeyStoreProvider.Entry> entries) {
        this.entries = entries;
    }

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
        throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
        }
        KeyGenParameterSpec candidate = (KeyGenParameterSpec) params;
        int size = candidate.getKeySize();
        if (size != -1 && size != 128 && size != 192 && size != 256) {
            throw new InvalidAlgorithmParameterException("unsupported AES key size: " + size);
        }
        this.spec = candidate;
        this.random = random != null ? random : new SecureRandom();
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (spec == null) {
            throw new IllegalStateException("not initialized");
        }
        int size = spec.getKeySize() == -1 ? DEFAULT_KEY_SIZE : spec.getKeySize();
        byte[] material = new byte[size / 8];
        random.nextBytes(material);
        // Unlike the Android Keystore, whose keys stay inside the keystore and return null from
        // getEncoded(), this key is a plain SecretKeySpec that carries its raw bytes.
        SecretKey key = new SecretKeySpec(material, "AES");
        entries.put(spec.getKeystoreAlias(), new AndroidKeyStoreProvider.Entry(key, null));
        return key;
    }
}
