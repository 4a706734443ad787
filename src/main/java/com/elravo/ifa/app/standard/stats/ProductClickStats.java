/*
 * Records a product click as one ProductClickCount event whose map holds a single entry, keyed by
 * a Chinese category label chosen from the product type code, with the product id as value.
 */
package com.elravo.ifa.app.standard.stats;

import android.content.Context;

import java.util.HashMap;

/**
 * 产品点击次数统计
 */
public class ProductClickStats {

    public static void recordProductClick(Context c, String productType, String productId) {
        HashMap<String, String> map = new HashMap<>();
        // Unknown codes fall under 其他, and a null productType throws NullPointerException in this
        // string switch.
        switch (productType) {
            case "1":
                map.put("类固收", productId);
                break;
            case "2":
                map.put("私募股权", productId);
                break;
            case "3":
                map.put("二级市场", productId);
                break;
            case "6":
                map.put("保障险", productId);
                break;
            case "999":
                map.put("短期理财", productId);
                break;
            default:
                map.put("其他", productId);
                break;
        }
        AnalyticsFacade.onEventWithMap(c,"ProductClickCount",map);
    }
}
