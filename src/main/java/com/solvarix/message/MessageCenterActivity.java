/*
 * Shows the user's message list in the shared web-app host and handles taps that open a message.
 * onCreate sets up the top bar, applies the web view settings and loads a signed list URL built
 * from the stored account. When the host passes in a detail URL, openWithMessageDetailPage decodes
 * the Base64 JSON after the marker. It then starts a background read-mark request if the message
 * is unread and shows the message in a dialog.
 */
package com.solvarix.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.model.AccessTokenParam;
import com.solvarix.model.PushMessageBean;
import com.solvarix.util.LoginUtil;
import com.solvarix.util.PushMessageUtil;
import com.solvarix.util.TokenUtil;

import nortador.pack.UserAccountPack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.com.brideren.R;
import tw.com.brideren.webapp.WebAppActivity;

public class MessageCenterActivity extends WebAppActivity {
    private View mTopBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopBar();

        WebViewParam param = new WebViewParam();
        param.enable_download = false;
        param.do_clear_cache_and_cookie = true;
        param.enable_zoom = false;
        param.is_wide_view = false;
        param.enable_java_scrpit = true;
        param.enable_url_call_phone = false;
        setupWebview(param);

        String url = genUrl();
        loadWebPage(url);
    }

    private String genUrl() {
        // Unlike markMessageAsRead, there is no null check here, so a stored account is assumed
        // when this activity opens.
        UserAccountPack accountInfo = LoginUtil.getLoginInfo(this);
        String mfm_serial = accountInfo.getMfm_serial();
        String twid = accountInfo.getTwid();

        // The token is computed over the same three pairs that go into the query, in the same
        // order.
        List<AccessTokenParam> list_param = new ArrayList<AccessTokenParam>();
        list_param.add(new AccessTokenParam("patientNo", mfm_serial));
        list_param.add(new AccessTokenParam("twid", twid));
        list_param.add(new AccessTokenParam("deviceType", "android"));
        String url = "https://app.clinic.example/MessageCenter/getMessageList.php?patientNo=" + mfm_serial
                + "&twid=" + twid + "&deviceType=android"
                + "&access_token=" + TokenUtil.genAccessToken(list_param);

        return url;
    }

    @Override
    protected void openWithMessageDetailPage(String url) {
        // Takes everything after the last "#interact#". If the marker is missing, lastIndexOf
        // gives -1 and the substring starts at -1 + 10 = 9.
        String info_content = url.substring(url.lastIndexOf("#interact#") + "#interact#".length());
        // Invalid Base64 throws IllegalArgumentException, which is caught below along with JSON
        // errors.
        byte[] values = Base64.decode(info_content, Base64.DEFAULT);
        try {
            String str = new String(values, "UTF-8");
            JSONObject joDef = new JSONObject(str);
            // A payload without a "data" object is ignored and no dialog is shown.
            if(joDef.has("data")){
                JSONObject joData = joDef.getJSONObject("data");

                PushMessageBean bean = PushMessageUtil.genPushMessageBean(joData.toString());

                // Mark message with 'is_read' to true
                if (!bean.isRead()) {
                    // Only unread messages cause a network call, and the dialog is shown either
                    // way.
                    markMessageAsRead(bean.getMessageID());
                }

                PushMessageUtil.showPushDialog(this, bean);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void markMessageAsRead(int messageId) {
        UserAccountPack accountInfo = LoginUtil.getLoginInfo(this);
        if (accountInfo != null) {
            String mfm_serial = accountInfo.getMfm_serial();
            String twid = accountInfo.getTwid();

            // Runs asynchronously, so the dialog below does not wait for it.
            new MarkMessageAsReadTask(this, mfm_serial, twid, ""+messageId).execute();
        }
    }

    private void setupTopBar() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the content view with attachToRoot false, so layout params resolve
        // without adding the bar to that view.
        mTopBarView = inflater.inflate(R.layout.top_bar_for_web_app_4, (ViewGroup) findViewById(android.R.id.content), false);
        ((LinearLayout) mTopBarView.findViewById(R.id.back_button)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        Button rightBtn = (Button)mTopBarView.findViewById(R.id.button_right);
        // GONE removes the right button from the layout entirely rather than just hiding it.
        rightBtn.setVisibility(View.GONE);

        TextView mTvTitle = (TextView)mTopBarView.findViewById(R.id.title_tv);
        mTvTitle.setText("訊息中心");

        //設定top bar
        setTopBar(mTopBarView);
    }

    /**
     * Adds nothing to the inherited behaviour.
     */
    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();
    }
}
