/*
 * Shows one fund manager. onCreate takes the manager model from the intent, fills the header views
 * from it, then loads the funds listed for that manager. The background request passes the parsed
 * rows to handleOtherMessage as message 3000, which refills products in place and refreshes
 * FundManagerAdapter. Without a manager in the intent, the activity finishes at once.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundDetailManagerModel;
import com.elravo.ifa.app.standard.model.FundManagerProductModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金经理详情：简介与其管理过的基金（FundManagerAdapter），由 FundManagerItemFragment 进入，
 * extra: fund_code，Serializable "fund_manger"（FundDetailManagerModel）
 */
public class FundMangersActivity extends BaseHeadActivity {

    private String fundCode = "";

    /**
     * Set once in onCreate; loadProducts reads its name, so it must be non-null before loading,
     * which the early finish ensures.
     */
    private FundDetailManagerModel manager;

    private ArrayList<FundManagerProductModel> products = new ArrayList<FundManagerProductModel>();

    private FundManagerAdapter productAdapter;

    private void loadProducts() {
        Map<String, String> args = new HashMap<String, String>(3);
        args.put("fundCode", fundCode);
        // The request is keyed by the same manager name that is shown in the header.
        args.put("fundManager", manager.getFundManager());
        args.put("javaMethod", "");
        String url = JsonRpc.buildRequest("1", "product.fund_need_login_pass", args);
        runInBackground(new MapRequestTask(url, false) {

            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                    // productList must be a string field inside the result object; any parse error
                    // is only printed, so the current rows stay.
                    String dataString = new JSONObject(result.get("result").toString()).getString("productList");
                    List<FundManagerProductModel> list = JsonUtils.fromJsonList(dataString, FundManagerProductModel.class);
                    // A null parse sends nothing, leaving the list unchanged.
                    if (list != null) {
                        sendMessageWithObject(3000, list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == 3000) {
            // Clearing and refilling the same products list keeps the adapter bound to one list
            // object.
            products.clear();
            products.addAll((List<FundManagerProductModel>) msg.obj);
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("基金经理");
        setPageName("基金经理");
        fundCode = getIntent().getStringExtra("fund_code");
        manager = (FundDetailManagerModel) getIntent().getSerializableExtra("fund_manger");
        // Without the serialized manager nothing can be shown or requested, so the activity
        // finishes and onCreate returns before touching any view.
        if (manager == null) {
            finish();
            return;
        }
        ImageView photo = (ImageView) findViewById(R.id.manager_photo);
        // R.drawable.fundmanager_male is passed as the default image for the photo.
        ImageUtils.loadImage(photo, manager.getImageurl(), R.drawable.fundmanager_male);
        ((TextView) findViewById(R.id.manager_name)).setText(manager.getFundManager());
        ((TextView) findViewById(R.id.manager_office_date)).setText(manager.getOfficeDate());
        ((TextView) findViewById(R.id.manager_return_rate)).setText(manager.getReturnRate());
        ((TextView) findViewById(R.id.manager_intro)).setText(manager.getFundMg());
        ListView productList = (ListView) findViewById(R.id.manager_product_list);
        // The adapter is built before loadProducts, so message 3000 always has an adapter to
        // notify.
        productAdapter = new FundManagerAdapter(this, products);
        productList.setAdapter(productAdapter);
        loadProducts();
    }
}
