/*
 * Encrypts and decrypts strings with AES, using key bytes that FileManager.ReadByte loads under
 * the device pseudo-id from Lib. Encryption turns UTF-8 bytes into Base64 ciphertext, and
 * decryption reverses those steps. Both methods return null on any failure.
 */
package ir.solvezo.opencartapp.infrastructure;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt{

    /**
     * Static fields, so all instances share one key and one cipher pair, and every new MCrypt
     * replaces them.
     */
    private static Cipher ecipher;
    private static Cipher dcipher;
    private static SecretKey key;

    /**
     * Only the three listed checked exceptions are caught. If one occurs, the ciphers keep
     * whatever state they had before, possibly null, and encrypt and decrypt then return null.
     */
    public MCrypt() {

        try {
            byte[] keyStart=FileManager.ReadByte(Lib.getUniquePsuedoID());
            Log.d("EncryptDecryptStringWithDES", "key size: " + keyStart.length);
            key =  new SecretKeySpec(keyStart, "AES");
            ecipher = Cipher.getInstance("AES");
            dcipher = Cipher.getInstance("AES");
            ecipher.init(Cipher.ENCRYPT_MODE, key);
            dcipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e) {
            Log.d("EncryptDecryptStringWithDES_Error", "No Such Algorithm:" + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.d("EncryptDecryptStringWithDES_Error", "No Such Padding:" + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.d("EncryptDecryptStringWithDES_Error", "Invalid Key:" + e.getMessage());
        }

    }

    /**
     * The Base64 output may contain line breaks, which decrypt's Base64.decode accepts.
     */
    public String encrypt(String str) {
        try {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF8");
            // Encrypt
            byte[] enc = ecipher.doFinal(utf8);
            // Encode bytes to base64 to get a string
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String str) {
        try {
            // An empty input is returned as is. A null input throws inside the try and yields
            // null.
            if(str.equals("")) return str;
            // Decode base64 to get bytes
            byte[] dec = Base64.decode(str, Base64.DEFAULT);
            // Decrypt
            byte[] utf8 = dcipher.doFinal(dec);
            // Decode using utf-8
            return new String(utf8, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
