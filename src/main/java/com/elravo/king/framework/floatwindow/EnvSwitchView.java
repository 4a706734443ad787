/*
 * The big floating panel. It shows the current API base URL and the session user's uid, and offers
 * buttons that rewrite the global endpoint settings in AppConfig. Every click, including back or
 * an unmatched id, ends by hiding this panel and showing the small draggable window again. Later
 * requests then read the new AppConfig values, while the toast asks the user to log in again.
 */
package com.elravo.king.framework.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.util.ToastUtils;

public class EnvSwitchView extends LinearLayout implements View.OnClickListener {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    private Context context;

    public EnvSwitchView(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.float_window_big,
                this);
        View view = findViewById(R.id.big_window_layout);
        // Stored statically for FloatWindowManager, which reads them right after construction to
        // size and position the window.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        Button curEnvTxt = (Button) findViewById(R.id.txt);
        // Read once at construction. Hiding clears the manager's reference, so each later show
        // builds a new panel with the latest value.
        curEnvTxt.setText("当前环境:"+AppConfig.apiBaseUrl);

        Button uatABtn = (Button) findViewById(R.id.btn_uat_a);
        Button uatBBtn = (Button) findViewById(R.id.btn_uat_b);
        Button sitBtn = (Button) findViewById(R.id.btn_sit);
        Button sit2Btn = (Button) findViewById(R.id.btn_sit2);

        Button backBtn = (Button) findViewById(R.id.back);

        // Neither this button nor the current-environment button gets a click listener, so both
        // only display text.
        Button user = (Button) findViewById(R.id.user);
        // UserSession.userInfo must be non-null whenever this window is opened.
        user.setText("用户uid:"+ UserSession.userInfo.uid);
        // 点击事件
        uatABtn.setOnClickListener(this);
        uatBBtn.setOnClickListener(this);
        sitBtn.setOnClickListener(this);
        sit2Btn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back changes no setting and goes straight to the window swap after the switch.
            case R.id.back:
                // 点击返回的时候，移除大悬浮窗，创建小悬浮窗
                break;

            case R.id.btn_uat_a:
                // The UAT choices replace the API, web and static base URLs together.
                AppConfig.apiBaseUrl = "http://api.uat-a.example/";
                AppConfig.webUrl = "https://m.uat-a.example";
                AppConfig.staticUrl = "https://static.uat-a.example";
                ToastUtils.showToastTextWithDuration(this.context, "切换到UAT_A环境，请重新登录", Toast.LENGTH_LONG);
                break;

            case R.id.btn_uat_b:
                AppConfig.apiBaseUrl = "http://api.uat-b.example/";
                AppConfig.webUrl = "https://m.uat-b.example";
                AppConfig.staticUrl = "https://static.uat-b.example";
                ToastUtils.showToastTextWithDuration(this.context, "切换到切换到UAT_B环境环境，请重新登录", Toast.LENGTH_LONG);
                break;

            case R.id.btn_sit:
                // The SIT choices change only the API base URL; web and static URLs keep their
                // previous values.
                AppConfig.apiBaseUrl = "http://gw-master.sit.example";
                ToastUtils.showToastTextWithDuration(this.context, "切换到gw-master环境，请重新登录", Toast.LENGTH_LONG);
                break;
            case R.id.btn_sit2:
                AppConfig.apiBaseUrl = "http://gw-master2.sit.example";
                ToastUtils.showToastTextWithDuration(this.context, "切换到gw-master2环境，请重新登录", Toast.LENGTH_LONG);
                break;
            default:
                break;
        }

        // Runs after every branch. Hiding removes this panel and clears the reference, so the next
        // show constructs a fresh one.
        FloatWindowManager.hideBigWindow(context);
        FloatWindowManager.showSmallWindow(context);
    }

}
