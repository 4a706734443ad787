package com.elravo.ifa.app.standard.ui.product;

/**
 * 绑定银行卡前的提示框“风险测试”：打开风险评测，与私募投资者认定提示框的相同
 */
class RiskTestPromptListener extends RiskTestDialogListener {

    RiskTestPromptListener(FirstFragment fragment) {
        super(fragment);
    }
}
