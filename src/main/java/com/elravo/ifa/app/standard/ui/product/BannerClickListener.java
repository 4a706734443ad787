/*
 * Maps a banner tap to the ad at the same index in the fragment's adList. Its target URL opens
 * either through the fragment's scheme handler or as a web page titled with the ad's title.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.text.TextUtils;

import com.elravo.ifa.app.standard.model.ADModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.view.BannerView;

/**
 * 点击轮播图：ifastd:// 链接按scheme跳转，其余链接在网页中打开
 */
class BannerClickListener implements BannerView.BannerClickListener {

    private final FirstFragment fragment;

    BannerClickListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBannerClick(int position) {
        // Positions outside adList are ignored, so get() cannot throw IndexOutOfBoundsException
        // when the banner and the list disagree.
        if (position < 0 || position >= fragment.adList.size()) {
            return;
        }
        ADModel ad = fragment.adList.get(position);
        String url = ad.getTargetUrl();
        // Ads with a null or empty target URL do nothing on tap.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("ifastd://")) {
            FirstFragment.handleSchemeUrl(fragment.getActivity(), url);
        } else {
            Intent intent = new Intent(fragment.getActivity(), CommonWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", ad.getTitle());
            fragment.startActivity(intent);
        }
    }
}
