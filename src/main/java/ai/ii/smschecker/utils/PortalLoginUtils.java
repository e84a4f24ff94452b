/*
 * Encrypts a portal password by passing it, with a fixed hex-encoded key, to SimpleSM2Util.encrypt
 * and returning that method's result.
 */
package ai.ii.smschecker.utils;

public class PortalLoginUtils {

      private static String sm2PublicKey = "041a14c4b8d0b24d8d41e91ef4d91692e1c67aae99d78c0e2a6e596820c87b25df95d1dca9d3a344b39597bbdde2c9c03d077995b90595d37e00770cf4500752d6";

    public static String portalPasswordEncrypt(String clearText) {
        return SimpleSM2Util.encrypt(sm2PublicKey, clearText);
    }
}
