/*
 * Builds the newborn exam report URL for one patient number: the number is the only input to the
 * access token, and String.format puts it, with that token, into a fixed query string.
 */
package com.solvarix.report;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyReportUrlGenerator
{
    private String babyPNO = "";
    public BabyReportUrlGenerator(String babyPNO){
        this.babyPNO = babyPNO;
    }
    public  String getUrl(){
        List<AccessTokenParam> params = new ArrayList();
        params.add(new AccessTokenParam("patientNo", babyPNO));
        String accessToken = TokenUtil.genAccessToken(params);

        String url_format = "https://app.clinic-service.example/ReportInfo/Baby/getNewbornExam.php?patientNo=%s&access_token=%s";
        return String.format(url_format, babyPNO, accessToken);
    }
}
