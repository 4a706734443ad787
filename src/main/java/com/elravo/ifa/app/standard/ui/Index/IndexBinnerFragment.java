/*
 * Shows a carousel of banners parsed from the "items" array of an ad-list result and opens the
 * target of a tapped banner. The list can be given at construction and replaced later through
 * updateBanners, which compares an MD5 of the serialized list with lastDataKey to skip redraws
 * when the data has not changed. The static openBannerTarget maps "ifastd" links by host to a tab
 * switch in MainActivity or to a detail or web activity. Auto-scrolling starts in onStart and
 * stops in onStop.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.IndexBinnerModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.product.DeepLinkParams;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.ifa.app.standard.ui.view.BannerView;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexBinnerFragment extends BaseFragment {

    private LayoutInflater layoutInflater;
    private View bannerRoot;
    private BannerView bannerView;
    /**
     * The click listener reads this list by index at tap time, so replacing its contents also
     * changes what a tap opens.
     */
    private List<IndexBinnerModel> binners = new ArrayList<>();
    /**
     * MD5 of the list last drawn. A null value means the next non-empty update always redraws.
     */
    private String lastDataKey;

    public IndexBinnerFragment() {
    }

    /**
     * Parses the data before any view exists. The banners are drawn later, when onCreateView calls
     * showBanners.
     */
    public IndexBinnerFragment(String cachedData) {
        binners.addAll(parseBinners(cachedData));
    }

    /**
     * Needs bannerRoot and bannerView, so it works only after onCreateView. Old bitmaps are
     * recycled before the pager is resized to the list size.
     */
    private void showBanners() {
        if (binners.size() > 0) {
            lastDataKey = Md5Util.md5(GsonUtil.toJsonList(binners));
            bannerRoot.setVisibility(View.VISIBLE);
            bannerView.recycledBannerBitmap();
            bannerView.setPagerLayout(binners.size());
            for (int i = 0; i < binners.size(); i++) {
                bannerView.setBannerImage(i, binners.get(i).getImageUrl());
                // Each pass of the loop replaces the previous listener. The one left looks up the
                // clicked index in binners when the tap happens.
                bannerView.setBannerClickListener(new BannerView.BannerClickListener() {
                    @Override
                    public void onBannerClick(int index) {
                        Map<String, String> variable = new HashMap<String, String>();
                        variable.put("url", binners.get(index).getTargetUrl());
                        PiwikTracking.trackPurchase("home", "banner", "" + index, null, null, null, variable);
                        openBannerTarget(getActivity(), binners.get(index).getTargetUrl());
                    }
                });
            }
        } else {
            bannerRoot.setVisibility(View.GONE);
        }


    }

    /**
     * Returns an empty list when the input is not a JSON object or has no "items" key, so bad data
     * hides the carousel instead of throwing.
     */
    private List<IndexBinnerModel> parseBinners(String jresult) {
        List<IndexBinnerModel> iblist;
        try {
            JSONObject jso = new JSONObject(jresult);
            jresult = jso.get("items").toString();
            iblist = JsonUtils.fromJsonList(jresult, IndexBinnerModel.class);

        } catch (JSONException e) {
            iblist = new ArrayList<>();
        }
        return iblist;
    }

    public static void openBannerTarget(Context context, String url) {
        LogUtil.debug("IndexBinnerFragment", "start" + url);
        DeepLinkParams deepLinkSchemeParams = new DeepLinkParams();
        deepLinkSchemeParams.parse(Uri.parse(url));


        // URLs that do not start with "ifastd" are only logged. For host "home", "product" selects
        // tab 1 and "invest" selects tab 2, and the context must then be a MainActivity. The other
        // hosts pass the parsed value to the activity they start.
        if (url.startsWith("ifastd")) {
            if ("home".equals(deepLinkSchemeParams.host)) {
                LogUtil.debug("IndexBinnerFragment", "home=" + deepLinkSchemeParams.getValue());
                if ("product".equals(deepLinkSchemeParams.getValue())) {
                    ((MainActivity) context).selectTab(1);
                } else if ("invest".equals(deepLinkSchemeParams.getValue())) {
                    ((MainActivity) context).selectTab(2);
                }
            } else if ("prddetail".equals(deepLinkSchemeParams.host)) {
                Intent intent = new Intent();
                intent.setClass(context, ProductDetailNewActivity.class);
                intent.putExtra("id", deepLinkSchemeParams.value);
                context.startActivity(intent);
            } else if ("secdetail".equals(deepLinkSchemeParams.host)) {

                Intent intent = new Intent();
                intent.setClass(context, ProductDetailWebActivity.class);
                intent.putExtra("productweburl", deepLinkSchemeParams.value);
                context.startActivity(intent);
            } else if ("web".equals(deepLinkSchemeParams.host)) {
                Intent intent = new Intent();
                intent.setClass(context, CommonWebActivity.class);
                intent.putExtra("url", deepLinkSchemeParams.value);
                context.startActivity(intent);
            } else if ("cashtreasure".equals(deepLinkSchemeParams.host)) {
                Intent intent = new Intent();
                intent.setClass(context, CashPurseDetailsActivity.class);
                intent.putExtra("productId", deepLinkSchemeParams.value);
                context.startActivity(intent);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (bannerRoot == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bannerRoot = inflater.inflate(R.layout.index_banner_fragment, container, false);
            bannerView = (BannerView) bannerRoot.findViewById(R.id.bannerView);
            // Height is screen width / 75 * 37, with the integer division done first. For example,
            // a width of 1080 gives 1080 / 75 = 14, and 14 * 37 = 518 pixels.
            bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 75) * 37));
            showBanners();
        }

        return bannerRoot;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Needs an attached activity. Non-empty data is applied only when its MD5 differs from
     * lastDataKey. Empty data hides the carousel and clears the key but keeps the old list.
     */
    public void updateBanners(String jresult) {
        final List<IndexBinnerModel> changes = parseBinners(jresult);
        if (changes != null) {
            if (changes.size() > 0) {
                String newKey = Md5Util.md5(GsonUtil.toJsonList(changes));
                if (!newKey.equals(lastDataKey)) {
                    // The list is swapped and redrawn on the UI thread. Passing the same list
                    // twice gives the same hash, so the second call changes nothing.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binners.clear();
                            binners.addAll(changes);
                            showBanners();
                        }
                    });
                }
            } else {
                //不显示广告
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the key means the same list is drawn again if it returns later.
                        lastDataKey = null;
                        bannerRoot.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        // bannerView is null until onCreateView, hence the check here and in onStop().
        super.onStart();
        if(bannerView!=null){
            bannerView.startBannerAutoRun();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(bannerView!=null){
            // bannerView is null until onCreateView, so auto-run is stopped only when the view
            // exists.
            bannerView.stopBannerAutoRun();
        }
    }

}
