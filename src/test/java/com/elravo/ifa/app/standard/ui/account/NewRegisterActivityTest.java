package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;

public class NewRegisterActivityTest extends BackendTestBase {

    /** 基本信息页填了校验位不对的身份证号：显示提示文字，下一步不可点 */
    @Test
    public void badIdNumberShowsItsTip() {
        NewRegisterActivity reg = start(NewRegisterActivity.class, new Intent().putExtra("newRegisterFLag", 7176));
        type(reg, R.id.account_name, "赵六");
        type(reg, R.id.account_idCard, "110105198808081019");
        TextView tip = (TextView) reg.findViewById(R.id.txt_idTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("身份证号码格式不正确", tip.getText().toString());
        assertFalse(reg.findViewById(R.id.btn_next).isEnabled());
    }
}
