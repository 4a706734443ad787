/*
 * Shows the outcome of a redemption submission and sends the user on through one button. The
 * "type" extra chooses the outcome: 1 gives the success text, icon and the "orderId" extra, and 2
 * gives the failure look. The back key and back panel are disabled, so redeemAccept is the only
 * way to leave. It either opens the trade detail screen and returns RESULT_OK, or returns -200,
 * which PrivateRedeemActivity passes further back.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 提交成功后的页面
 *   赎回受理页面
 */

public class PrivateRedeemAcceptActivity extends BaseHeadActivity {
    private int type; // 1 预约赎回提交成功
                        //2 预约赎回提交失败
    private Button actionButton;
    private TextView messageView;// 提示语
    private ImageView iconView;
    private String orderId;

    @Override
    public void onBackPressed() {
        // 不和父类的返回一致,直接屏蔽用户按下了返回键的响应
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("赎回受理");
        setTitleText("赎回受理");

        // Defaults to 1, so a missing extra shows the success view.
        type = getIntent().getIntExtra("type", 1);
        showResult();
    }

    private void showResult() {
        backPanel.setVisibility(View.GONE);

        messageView = (TextView) findViewById(R.id.tv_message);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        actionButton = (Button) findViewById(R.id.btn_redeem_accept);

        // Any type other than 1 or 2 leaves the views as the layout defines them, and the button
        // then takes the non-success path.
        if (type == 1) {
            messageView.setText("您的赎回申请提交成功");
            messageView.setTextColor(getResources().getColor(R.color.common_green_2));
            iconView.setImageResource(R.drawable.trade_icon_2);
            actionButton.setText("完成");
            // Read only on success, because only redeemAccept's success path uses it as the
            // transaction id.
            orderId = getIntent().getStringExtra("orderId");
        } else if (type == 2) {
            messageView.setText("您的赎回申请提交失败");
            messageView.setTextColor(getResources().getColor(R.color.listview_textup_color));
            iconView.setImageResource(R.drawable.trade_icon_4);
            actionButton.setText("重新预约");
        }


    }

    /**
     * Takes a View so it can act as a click handler. It branches on the type read in onCreate.
     */
    public void redeemAccept(View view) {

        if (type == 1) {
            Intent intent = new Intent(this, TradeDetailActivity.class);
            intent.putExtra("transactionId", orderId);
            intent.putExtra("from_page", 0);
            startActivity(intent);
            // RESULT_OK makes PrivateRedeemActivity, which started this screen's parent with
            // request code 102, finish with RESULT_OK as well.
            setResult(RESULT_OK);
            finish();
        } else{
            // PrivateRedeemActivity sees -200 for request code 102, sets the same code and
            // finishes, so the code travels up the back stack.
            setResult(-200);
            finish(); // 重新预约 , 回到最上层
        }

    }

}
