/*
 * Shows the main screen with two underlined links that open GuideActivity and FAQActivity. On
 * creation it asks HMSAgent to connect and to check for an app update, and it only logs the result
 * codes.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.belvonix.nolohome.vrglass.R;

public class HuaweiMainActivity extends HuaweiBaseActivity {

    private TextView guideView;

    private TextView faqView;

    private void bindViews() {
        guideView = findViewById(R.id.tv_goGuide);
        faqView = findViewById(R.id.tv_goFAQ);
    }

    public void goFAQ(View view) {
        startActivity(new Intent(HuaweiMainActivity.this, FAQActivity.class));
    }

    public void goGuide(View view) {
        startActivity(new Intent(HuaweiMainActivity.this, GuideActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_huawei_main);
        bindViews();

        // setFlags replaces the paint's whole flag set with the underline flag, so antialiasing
        // has to be switched back on right after.
        guideView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        guideView.getPaint().setAntiAlias(true);
        faqView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        faqView.getPaint().setAntiAlias(true);

        // Both HMSAgent calls are made from onCreate with this activity; their result codes are
        // only logged and do not change the screen.
        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d("HuaweiMainActivity", "HMS connect end:" + rst);
            }
        });
        HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                Log.d("HuaweiMainActivity", "check app update end:" + rst);
            }
        });
    }
}
