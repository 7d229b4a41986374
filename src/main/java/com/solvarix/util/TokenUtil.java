/*
 * Produces date-based MD5 access tokens and query URLs that carry them. Parameters are sorted by
 * name and joined between fixed prefix and suffix strings with the device-local date. The result
 * is then hashed and written as lowercase hex, and buildGetRequestUrl appends it as access_token.
 */
package com.solvarix.util;

import android.net.Uri;

import com.solvarix.model.AccessTokenParam;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TokenUtil {
    /**
     * Changes the caller's list: it is sorted and gains an access_token entry, so a reused list
     * would feed the old token into the next hash. Uri.Builder percent-encodes each name and
     * value, and access_token comes last in the query.
     */
    public static String buildGetRequestUrl(String url, List<AccessTokenParam> params) {
        String accessToken = genAccessToken(params);
        params.add(new AccessTokenParam("access_token", accessToken));
        Uri.Builder builder = Uri.parse(url).buildUpon();

        for (AccessTokenParam param : params) {
            builder.appendQueryParameter(param.name, param.value);
        }

        return builder.build().toString();
    }

    // MD5 of the salted, name-sorted parameters followed by today's date
    public static String genAccessToken(List<AccessTokenParam> params) {
        params = sortParams(params);

        String date = getYYYYMMDD();

        String strToBeEncrypted = "";
        // With params [twid=B, patientNo=A], the sort puts patientNo first and gives
        // TOKEN_SALT_PREFIX&patientNo=A&twid=B&TOKEN_SALT_SUFFIX&<date> before hashing. An empty
        // list gives TOKEN_SALT_PREFIX&&TOKEN_SALT_SUFFIX&<date>.
        if (params.size() == 0) {
            strToBeEncrypted = "TOKEN_SALT_PREFIX" + "&";
        }
        else {
            strToBeEncrypted = "TOKEN_SALT_PREFIX";
            for (AccessTokenParam param : params) {
                strToBeEncrypted += "&";
                strToBeEncrypted += param.name;
                strToBeEncrypted += "=";
                strToBeEncrypted += param.value;
            }
        }

        strToBeEncrypted +=  "&" + "TOKEN_SALT_SUFFIX" + "&" + date;

        strToBeEncrypted = genMD5(strToBeEncrypted);

        return strToBeEncrypted;
    }

    public static String genMD5(String strToBeEncrypted) {
        String md5Str = "";

        try {
            MessageDigest md5Algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and any failure returns an empty string
            // instead of throwing.
            md5Algorithm.update(strToBeEncrypted.getBytes());
            byte[] md5Bytes = md5Algorithm.digest();

            md5Str = toHexString(md5Bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return md5Str;
    }

    private static String toHexString(byte[] hashBytes) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < hashBytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and a one-digit
            // result such as "a" is padded to "0a", so every byte yields exactly two characters.
            String hexStr = Integer.toHexString(0xFF & hashBytes[i]);

            if (hexStr.length() == 1) {
                sb.append('0');
            }

            sb.append(hexStr);
        }

        return sb.toString();
    }

    private static String getYYYYMMDD() {
        // Uses the device's default time zone, so tokens change at local midnight.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(calendar.getTime());
    }

    private static List<AccessTokenParam> sortParams(List<AccessTokenParam> params) {
        Collections.sort(params, new Comparator<AccessTokenParam>() {
            @Override
            public int compare(AccessTokenParam param1, AccessTokenParam param2) {
                return param1.name.compareToIgnoreCase(param2.name);
            }
        });

        return params;
    }
}
