/*
 * Static, stateless helpers. The first builds a lowercase hex HMAC digest of a string, the second
 * gives an ImageView a fixed color tint, and the third builds an Intent aimed at
 * AlarmBroadcastReceiver that carries alarm settings under the NOTI_* keys declared here.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.veldaza.v2020.ldgengvoca.AlarmBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    public static final String NOTI_ID = "NOTI_ID";
    public static final String NOTI_HOUR = "NOTI_HOUR";
    public static final String NOTI_MINUTE = "NOTI_MINUTE";
    public static final String NOTI_NUM = "NOTI_NUM";

    /**
     * Returns null instead of throwing when the charset, key or algorithm is rejected. A null msg
     * or keyString is not caught and throws.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("ASCII"));

            StringBuilder hash = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF turns each signed byte into 0..255, so byte -5 becomes 251 and
                // prints "fb". A single-digit result such as 10 -> "a" gets a leading zero, giving
                // exactly two hex characters per byte.
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    public static void imageViewFilter(ImageView imageView) {
        imageView.setColorFilter(Color.parseColor("#5ac9a5"));
    }

    public static Intent getIntentAlarmExtra(Context context, int id, int hour, int min, int dayOfWeekBit) {
        return new Intent(context, AlarmBroadcastReceiver.class)
                .putExtra(NOTI_ID, id)
                .putExtra(NOTI_HOUR, hour)
                .putExtra(NOTI_MINUTE, min)
                .putExtra(NOTI_NUM, dayOfWeekBit);
    }
}
