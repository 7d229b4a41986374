/*
 * Builds the web addresses for several features, most carrying the logged-in patient number and a
 * matching access token from TokenUtil. A missing login record or serial becomes an empty
 * patientNo, so these methods still return a URL when nobody is logged in. Most go through genUrl,
 * which encodes values; getEyeReportUrl concatenates them raw, and the two postpartum addresses
 * are constants with no parameters.
 */
package com.solvarix.util;

import android.content.Context;
import android.net.Uri;

import com.solvarix.model.AccessTokenParam;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

public class UrlUtil {
    // eye report url with access token
    public static String getEyeReportUrl(Context context) {
        UserAccountPack user = LoginUtil.getLoginInfo(context);
        // Unlike the genUrl-based methods, the values are concatenated without percent-encoding,
        // with patientNo first and access_token second.
        String patientNo = user != null && user.getMfm_serial() != null ? user.getMfm_serial() : "";

        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();
        list.add(new AccessTokenParam("patientNo", patientNo));

        String accessToken = TokenUtil.genAccessToken(list);

        return "https://app.clinic.example/EyeReport/webOverview.php"
            + "?patientNo=" + patientNo
            + "&access_token=" + accessToken;
    }

    public static String getVaccinationRecordsUrl(Context context) {
        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();

        UserAccountPack user = LoginUtil.getLoginInfo(context);
        String patientNoStr = "";
        if (user != null) {
            patientNoStr = user.getMfm_serial();
        }

        // A logged-in user with a null serial also ends up as an empty string, so the token hashes
        // "patientNo=" with nothing after it.
        String patientNo = patientNoStr != null ? patientNoStr : "";
        list.add(new AccessTokenParam("patientNo", patientNo));

        return genUrl("https://app.clinic.example/VaccineRecord/webRecords.php", list);
    }

    public static String getMedicalImageUrl(Context context) {
        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();

        UserAccountPack user = LoginUtil.getLoginInfo(context);
        String patientNoStr = "";
        if (user != null) {
            patientNoStr = user.getMfm_serial();
        }

        String patientNo = patientNoStr != null ? patientNoStr : "";
        // "app" sorts before "patientNo" case-insensitively, so the hashed string is
        // TOKEN_SALT_PREFIX&app=RIBMD&patientNo=<serial>&TOKEN_SALT_SUFFIX&<date>. The query then
        // lists app, patientNo and access_token in that order.
        list.add(new AccessTokenParam("app", "RIBMD"));
        list.add(new AccessTokenParam("patientNo", patientNo));

        return genUrl("https://app.clinic.example/MedicalImage/webOptPatient.php", list);
    }

    public static String getPostpartumCenterUrl() {
        return "https://app.clinic.example/PostpartumCenter/webIntro.php";
    }

    public static String getPostpartumCenterNourishmentUrl() {
        return "https://app.clinic.example/PostpartumCenter/webNourishment.php";
    }

    public static String getAdvertisementListUrl(Context context) {
        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();

        UserAccountPack user = LoginUtil.getLoginInfo(context);
        String patientNoStr = "";
        if (user != null) {
            patientNoStr = user.getMfm_serial();
        }

        String patientNo = patientNoStr != null ? patientNoStr : "";
        list.add(new AccessTokenParam("patientNo", patientNo));

        return genUrl("https://app.clinic.example/AdPopUp/apiAdList.php", list);
    }

    public static String getBindBabyUrl(Context context) {
        List<AccessTokenParam> list = new ArrayList<AccessTokenParam>();

        UserAccountPack user = LoginUtil.getLoginInfo(context);
        String patientNoStr = "";
        if (user != null) {
            patientNoStr = user.getMfm_serial();
        }

        String patientNo = patientNoStr != null ? patientNoStr : "";
        list.add(new AccessTokenParam("patientNo", patientNo));

        return genUrl("https://app.clinic.example/BindChild/webRegister.php", list);
    }

    /**
     * Mutates the list passed in: genAccessToken sorts it in place and access_token is then
     * appended, so the query shows the sorted parameters followed by the token. Each caller here
     * builds a fresh list, and any new caller must do the same. Uri.Builder percent-encodes each
     * name and value, while the token is computed on the raw values.
     */
    public static String genUrl(String preUrl, List<AccessTokenParam> list) {
        String accessToken = TokenUtil.genAccessToken(list);

        list.add(new AccessTokenParam("access_token", accessToken));

        Uri.Builder builder = Uri.parse(preUrl).buildUpon();

        for (AccessTokenParam param : list) {
            builder.appendQueryParameter(param.name, param.value);
        }

        return builder.build().toString();
    }
}
