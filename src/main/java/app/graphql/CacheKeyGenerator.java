package app.graphql;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.user.session.SessionStore;

public class CacheKeyGenerator {
    private SessionStore session;

    public CacheKeyGenerator(SessionStore userSession) {
        this.session = userSession;
    }

    // MD5 hex of the key; the session value is appended when requested and available
    public String hashKey(String key, boolean includeSession) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (this.session == null || !includeSession) {
                digest.update(key.getBytes());
            } else {
                // The user id is appended straight after the key, with no separator.
                digest.update((key + this.session.getUserId()).getBytes());
            }
            byte[] hashedKey = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hashedKey.length; i++) {
                // Two digits a byte: 0x0a gives "0a", so every key has 32 characters.
                hexString.append(String.format("%02x", hashedKey[i] & 255));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Unhashed fallback: the raw key with spaces removed.
            return key.replace(" ", "");
        }
    }
}
