package com.garvidex.mytalkingdog2.util;

/**
 * Holds the game's base64 licence key from the Play Console, which purchases are verified against.
 * The key is not in the project: until it is put here, no purchase verifies.
 */
public class SecurePublicKeyHelper {
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public String returnSecurekey() {
        return base64EncodedPublicKey;
    }
}
