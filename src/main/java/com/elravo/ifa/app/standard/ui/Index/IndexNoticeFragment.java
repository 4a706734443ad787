/*
 * Shows the home-page company notices as one endlessly scrolling marquee line and opens the first
 * notice's URL when tapped. Notices are parsed from a JSON object's items array into the shared
 * notices list, at construction or through updateNotices. The marquee view is built once in
 * onCreateView and cached; showNotices writes the joined titles into it or hides it, and runs only
 * once that view exists.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.ifa.app.standard.model.NoticeListModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.view.AlwaysMarqueeTextView;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页公司公告滚动条（common.notice_list，type 2）
 */
public class IndexNoticeFragment extends BaseFragment {

    private AlwaysMarqueeTextView noticeText;
    private List<NoticeListModel> notices = new ArrayList<>();

    public IndexNoticeFragment() {
    }

    public IndexNoticeFragment(String result) {
        notices.addAll(parseNotices(result));
    }

    /**
     * Any JSONException, including a missing items key, is only logged, and a null from
     * fromJsonList is replaced, so callers always get a non-null, possibly empty, list.
     */
    private List<NoticeListModel> parseNotices(String result) {
        List<NoticeListModel> list = null;
        try {
            JSONObject jso = new JSONObject(result);
            list = JsonUtils.fromJsonList(jso.get("items").toString(), NoticeListModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<NoticeListModel>() : list;
    }

    /**
     * Before onCreateView only the list changes; onCreateView calls showNotices itself once the
     * view is built.
     */
    public void updateNotices(String result) {
        notices.clear();
        notices.addAll(parseNotices(result));
        if (noticeText != null) {
            showNotices();
        }
    }

    /**
     * 标题用空格连成一行滚动显示；没有公告时隐藏
     */
    private void showNotices() {
        // Titles are joined with a tab and two spaces, only between items: titles A, B and C give
        // "A\t  B\t  C".
        StringBuilder notice = new StringBuilder();
        for (int i = 0; i < notices.size(); i++) {
            notice.append(notices.get(i).getTitle());
            if (i < notices.size() - 1) {
                notice.append("\t  ");
            }
        }
        // No notices leave the builder empty, so the bar is hidden rather than showing a blank
        // strip.
        if (TextUtils.isEmpty(notice)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(notice);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only on the first call; later calls return the cached view.
        if (noticeText == null) {
            noticeText = new AlwaysMarqueeTextView(getActivity());
            noticeText.setSingleLine(true);
            noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 makes the marquee repeat without end.
            noticeText.setMarqueeRepeatLimit(-1);
            noticeText.setGravity(Gravity.CENTER_VERTICAL);
            noticeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            noticeText.setTextColor(Color.parseColor("#7f8298"));
            // 10 dp converted to pixels; at density 3.0 this is 30 px on each side.
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            noticeText.setPadding(padding, padding, padding, padding);
            noticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first notice's URL is opened, whichever title is on screen; when
                    // that URL is empty the tap does nothing and is not tracked.
                    if (notices.size() > 0 && StringUtils.isNotEmpty(notices.get(0).getUrl())) {
                        PiwikTracking.trackEvent("home", "notice");
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", notices.get(0).getUrl());
                        startActivity(intent);
                    }
                }
            });
            showNotices();
        }
        return noticeText;
    }
}
