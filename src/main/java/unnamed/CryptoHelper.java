package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for AES encryption of serializable objects.
 */
class CryptoHelper {
    /**
     * Generates a key.
     *
     * @param keySize Integer specifying the number of bits in the desired secret key
     * @return array of bytes specifying the secret key.
     */
    public byte[] generateKey(int keySize) {
        // Returns null if key generation fails, for example for a keySize AES does not support, so
        // callers must check before using the key; 256 bits gives 32 bytes.
        byte[] secretKey = null;

        try {
            secretKey = createSecretKey(keySize).getEncoded();
        } catch (Exception e) {
            Logger2.error("G2MCryptoHelper :: Exception in getSecretKey()", e);
        }

        return secretKey;
    }

    /**
     * Encrypts a given data object.
     *
     * @param data The object to be encrypted
     * @param secretKey The key used when encrypting the object.
     * @return Encrypted object in an array of bytes.
     * @throws Exception Exception thrown in the event that the data cannot be encrypted.
     */
    public <T> byte[] encrypt(T data, byte[] secretKey) throws Exception {
        byte[] returnValue = null;

        // A null object yields null without touching the key; a null key with non-null data throws
        // NullPointerException.
        if (data == null) {
            returnValue = null;
        } else {
            // "AES" alone uses the provider's default mode and padding, so data must be decrypted
            // with a provider that has the same default.
            Cipher cipher = Cipher.getInstance("AES");
            // The key must be 16, 24 or 32 bytes, or cipher.init throws InvalidKeyException.
            SecretKey key = new SecretKeySpec(secretKey, 0, secretKey.length, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // data must be Serializable, otherwise writeObject throws NotSerializableException.
            oos.writeObject(data);
            byte[] byteArray = baos.toByteArray();
            returnValue = cipher.doFinal(byteArray);
        }

        return returnValue;
    }

    /**
     * Decrypts a given data object.
     *
     * @param encryptedData The object to be decrypted
     * @param secretKey The key used when decrypting the object.
     * @return Decrypted object.
     * @throws Exception Exception thrown in the event that the data cannot be decrypted.
     */
    public <T> T decrypt(byte[] encryptedData, byte[] secretKey) throws Exception {
        T returnValue = null;

        // A null input yields null without checking the key.
        if (encryptedData == null) {
            returnValue = null;
        } else {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKey key = new SecretKeySpec(secretKey, 0, secretKey.length, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decryptedData));
            // The cast is unchecked, so a mismatched T shows up as ClassCastException at the
            // caller's assignment rather than here.
            returnValue = (T) ois.readObject();
        }

        return returnValue;
    }

    /**
     * Generate a secret key.
     *
     * @param keySize Integer specifying the number of bits in the desired secret key
     * @return key generated for encryption/decryption
     * @throws NoSuchAlgorithmException if AES is not available
     */
    private SecretKey createSecretKey(int keySize) throws NoSuchAlgorithmException {
        // A fresh SecureRandom seeds each key, so no generator state is shared between calls.
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(keySize, secureRandom);
        return keyGen.generateKey();
    }
}
