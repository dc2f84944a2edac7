/*
 * Produces a per-device identifier and a hashed form of it. getId returns the platform Android ID,
 * or a random UUID kept in private shared preferences when that ID is null, and caches the result
 * in a static field for the rest of the process. udidHashed strips dashes, decodes the hex digits
 * plus a fixed suffix into bytes in reverse order, and returns their SHA-256 digest as uppercase
 * hex.
 */
package com.melrerel.internal.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdProducer {

    /**
     * Filled on the first getId call; later calls return it without reading settings or
     * preferences, whatever Context they pass.
     */
    private static String DEVICE_ID;

    public static String getId(Context context) {
        if (DEVICE_ID == null) {
            DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (DEVICE_ID == null) {
                DEVICE_ID = createAndPersistRandomDeviceId(context);
            }
        }
        return DEVICE_ID;
    }

    private static String createAndPersistRandomDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DeviceIdProducer", Context.MODE_PRIVATE);
        // A stored UUID is reused so the fallback ID stays the same across launches; apply writes
        // in the background, so the new value is returned at once.
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static String udidHashed(String udid) {
        return sha256(hexStringToReverseBytesArray(removeDashes(udid))).toUpperCase();
    }

    /**
     * This method removes all occurrences of '-' character (Dash).
     *
     * @param udid string to remove '-' from.
     * @return the input from which all '-' was removed.
     */
    private static String removeDashes(String udid) {
        return udid.replace("-", "");
    }

    /**
     * Pads the hex string to an even length, appends a fixed hex suffix
     * and decodes the result into a byte array in reversed order.
     */
    private static byte[] hexStringToReverseBytesArray(String hexString) {
        if (isOddLength(hexString)) {
            // The leading zero keeps the last digit from being lost to len / 2; for example "abc"
            // becomes "0abc".
            hexString = "0" + hexString;
        }
        String hex = hexString + "3e92fa";
        int len = hex.length();
        byte[] data = new byte[len / 2];
        // Pairs are read left to right and stored right to left: "0abc3e92fa" gives the bytes fa,
        // 92, 3e, bc, 0a.
        for (int i = 0; i < len / 2; i++) {
            int index = (i << 1);
            // Integer.decode throws NumberFormatException if either character is not a hex digit.
            int value = hexStringToValueChar(hex.substring(index, index + 2));
            data[data.length - i - 1] = (byte) value;
        }
        return data;
    }

    private static boolean isOddLength(String hexString) {
        return hexString.length() % 2 != 0;
    }

    private static char hexStringToValueChar(String value) {
        return (char) Integer.decode("0x" + value).intValue();
    }

    private static String sha256(byte[] array) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            hash = bin2hex(digest.digest(array)).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // hash stays null
        }
        return hash;
    }

    private static String bin2hex(byte[] data) {
        // The signum 1 keeps high bytes unsigned, and the zero-padded width of two digits per byte
        // keeps leading zeros, so a 32-byte digest always gives 64 characters.
        return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
    }
}
