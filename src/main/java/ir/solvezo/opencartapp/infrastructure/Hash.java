package ir.solvezo.opencartapp.infrastructure;

import android.util.Log;

import java.security.MessageDigest;

/**
 * Helpers for hashing strings.
 */
public class Hash {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits, leading zeros kept.
     */
    public static String md5(String value) {
        StringBuilder hex = new StringBuilder();
        try {
            // On any failure, including a null value, the error is logged and "" is returned,
            // never a partial digest.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            for (byte b : digest)
                hex.append(String.format("%02x", b));
        } catch (Exception e) {
            Log.d("Hash_md5_Error", "" + e.getMessage());
        }
        return hex.toString();
    }
}
