/*
 * Walks the user through a four-step guide, keeping the position in currentStep and redrawing the
 * title, text, image, buttons and "n/4" counter through refreshUI on each move. goNext and goBack
 * change the step and redraw. Pressing next on step 4 stores the VR_GLASS_GUIDE flag, opens
 * HuaweiMainActivity and closes this screen. Steps 1 to 3 have Chinese and English images chosen
 * from displayLanguage.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonix.nolohome.core.utils.OrientationUtils;
import com.belvonix.nolohome.vrglass.R;

/**
 * 引导页面
 */
public class GuideActivity extends HuaweiBaseActivity {

    /**
     * Stays between 1 and 4: goBack stops at 1, and goNext only increments while the step is below
     * 4.
     */
    private int currentStep = 1;

    /**
     * Used only for the counter text; goNext compares against the literal 4, so changing this
     * alone adds no steps.
     */
    private int totalSteps = 4;

    private TextView stepTitle;
    private TextView stepInfo;
    private TextView stepContent;
    private ImageView stepImage;
    private Button nextButton;
    private Button backButton;

    private void bindViews() {
        stepTitle = findViewById(R.id.tv_stepTitle);
        stepInfo = findViewById(R.id.tv_stepInfo);
        stepContent = findViewById(R.id.tv_stepContent);
        stepImage = findViewById(R.id.iv_stepImage);
        nextButton = findViewById(R.id.btn_goNext);
        backButton = findViewById(R.id.btn_goBack);
    }

    /**
     * Redraws everything for currentStep. Cases 1 and 2 reset button margins but cases 3 and 4 do
     * not, so they keep the margins step 2 left in the shared LayoutParams; any path from the
     * start reaches step 3 through step 2.
     */
    private void refreshUI(String localeLanguage) {
        Log.d("GuideActivity", "freshUI: localeLanguage=" + localeLanguage);
        // Example: on step 2 this shows "2/4".
        stepInfo.setText(currentStep + "/" + totalSteps);
        LinearLayout.LayoutParams layoutParams;
        switch (currentStep) {
            case 1:
                //按钮更改
                layoutParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
                // Step 1 hides the back button, so next gets equal 30 dp sides. From step 2 on,
                // the inner sides become 10 dp and the outer sides stay 30 dp.
                layoutParams.setMargins(OrientationUtils.dp2px(this, 30f), OrientationUtils.dp2px(this, 20f), OrientationUtils.dp2px(this, 30f), OrientationUtils.dp2px(this, 20f));
                nextButton.setLayoutParams(layoutParams);
                backButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next_step);
                //文字更改
                stepTitle.setText(R.string.step_one_title);
                stepContent.setText(R.string.step_one_content);
                //图片更改
                if ("zh".equals(localeLanguage)) {
                    stepImage.setImageResource(R.mipmap.guide_1);
                } else {
                    stepImage.setImageResource(R.mipmap.guide_1_en);
                }
                break;
            case 2:
                //按钮更改
                layoutParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
                layoutParams.setMargins(OrientationUtils.dp2px(this, 10f), OrientationUtils.dp2px(this, 20f), OrientationUtils.dp2px(this, 30f), OrientationUtils.dp2px(this, 20f));
                nextButton.setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) backButton.getLayoutParams();
                layoutParams.setMargins(OrientationUtils.dp2px(this, 30f), OrientationUtils.dp2px(this, 20f), OrientationUtils.dp2px(this, 10f), OrientationUtils.dp2px(this, 20f));
                backButton.setLayoutParams(layoutParams);

                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next_step);
                //文字更改
                stepTitle.setText(R.string.step_two_title);
                stepContent.setText(R.string.step_two_content);
                //图片更改
                if ("zh".equals(localeLanguage)) {
                    stepImage.setImageResource(R.mipmap.guide_2);
                } else {
                    stepImage.setImageResource(R.mipmap.guide_2_en);
                }

                break;
            case 3:
                //按钮更改
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next_step);
                //文字更改
                stepTitle.setText(R.string.step_three_title);
                stepContent.setText(R.string.step_three_content);
                //图片更改
                if ("zh".equals(localeLanguage)) {
                    stepImage.setImageResource(R.mipmap.guide_3);
                } else {
                    stepImage.setImageResource(R.mipmap.guide_3_en);
                }
                break;
            case 4:
                //按钮更改
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.step_finish);
                //文字更改
                stepTitle.setText(R.string.step_four_title);
                stepContent.setText(R.string.step_four_content);
                //图片更改
                stepImage.setImageResource(R.mipmap.guide_4);
                break;
            default:
                break;
        }
    }

    public void goBack(View v) {
        // Does nothing on step 1, so the counter never drops below 1.
        if (currentStep != 1) {
            currentStep = currentStep - 1;
            Log.d("GuideActivity", "freshUI03");
            refreshUI(displayLanguage);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        bindViews();
        Log.d("GuideActivity", "freshUI01");
        // displayLanguage is already filled, because super.onCreate runs
        // HuaweiBaseActivity.onCreate before this line.
        refreshUI(displayLanguage);
    }

    public void goNext(View v) {

        // Steps 1 to 3 advance and step 4 finishes the guide. Example: step 3 becomes 4 and the
        // button reads step_finish; the next press then calls completeGuide.
        if (currentStep < 4 && currentStep >= 1) {
            currentStep = currentStep + 1;
            Log.d("GuideActivity", "freshUI02");
            refreshUI(displayLanguage);
        } else {
            if (currentStep == 4) {
                completeGuide();
                // finish runs after startActivity, so the main screen opens and the guide leaves
                // the back stack.
                finish();
            }
        }
    }

    /**
     * commit writes synchronously, so the flag is stored before the main screen starts and the
     * read-back log below sees true.
     */
    private void completeGuide() {
        //持久化
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("VR_GLASS_GUIDE", true).commit();
        Log.d("GuideActivity", "goHome: 持久化引导数据");
        //跳转
        Intent intent = new Intent(GuideActivity.this, HuaweiMainActivity.class);
        startActivity(intent);
        Log.d("GuideActivity", "onCreate: 立刻查询是否引导： " + PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("VR_GLASS_GUIDE", false));
    }
}
