/*
 * Shows a paged list of notices for one asset and product, filtered by a main class category that
 * the user picks in a ProClassDialog. onCreate restores the ids, onCreateView inflates the view
 * once, initViews wires the list, the scroll listener and the click listener, and
 * loadClassesAndShow then fetches the class list before the first notice page. Paging shares
 * page.currentPage and hasMore between the scroll listener and loadNotices, and replies update the
 * views through runOnUiThread. A tapped notice either opens its url in a web page, or resolves to
 * a PDF that is cached in the pdfFile field, downloaded or decoded from Base64 when it is missing,
 * and then opened.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.NoticeDetailModel;
import com.elravo.ifa.app.standard.model.NoticeListModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.ProClassListModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.view.EmptyRecyclerView;
import com.elravo.ifa.app.standard.ui.view.EndlessRecyclerOnScrollListener;
import com.elravo.ifa.app.standard.ui.view.HeaderAndFooterRecyclerViewAdapter;
import com.elravo.ifa.app.standard.ui.view.HeaderSpanSizeLookup;
import com.elravo.ifa.app.standard.ui.view.RecyclerLoadingFooter;
import com.elravo.ifa.app.standard.ui.view.RecyclerViewStateUtils;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestProductDynamicListFragment extends BaseFragment {
    private HeaderAndFooterRecyclerViewAdapter adapter;
    EmptyRecyclerView recyclerView;
    private NoticeListAdapter noticeAdapter;
    private List<NoticeListModel> noticeList = new ArrayList<>();
    /**
     * currentPage counts pages from 0; it is stepped up for each next-page request and back down
     * when that request fails, and its getStart value is sent as the start offset.
     */
    PageModel page = new PageModel();
    /**
     * The category sent with every notice request; it is replaced by the value of the first class
     * once classes arrive, and by the pick the user makes in the class dialog.
     */
    String mainClassCategory = "0";
    /**
     * Set from whether the last page returned any items; once false, scrolling to the end shows
     * the end footer instead of sending a request.
     */
    boolean hasMore = true;
    /**
     * The PDF for the last tapped notice, shared by the click handler, the detail request and
     * onDownloadFailed, which opens it.
     */
    File pdfFile;
    /**
     * Null until the class list request succeeds; while it is null or empty, a tap on the selector
     * fetches it again.
     */
    List<ProClassListModel> classList;
    private String assetId;
    private View rootView;
    private ProClassDialog classPicker;
    private TextView titleView;
    private LinearLayout selectLayout;
    TextView emptyText;
    private String productId;
    private LinearLayout dynamicClassContainer;

    public InvestProductDynamicListFragment() {
    }

    /**
     * The ids are also put into the arguments, so onCreate can restore them when the fragment is
     * recreated through the no-argument constructor.
     */
    public InvestProductDynamicListFragment(String assetId, String productId) {
        this.assetId = assetId;
        this.productId = productId;
        Bundle bundle = new Bundle();
        bundle.putString("assetId", assetId);
        bundle.putString("productId", productId);
        setArguments(bundle);
    }

    //初始化视图
    private void initViews() {
        dynamicClassContainer = (LinearLayout) rootView.findViewById(R.id.dynamic_class);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        selectLayout = (LinearLayout) rootView.findViewById(R.id.ll_select);
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassesAndShow(true);
            }
        });
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerview);
        noticeAdapter = new NoticeListAdapter(getActivity(), noticeList);
        adapter = new HeaderAndFooterRecyclerViewAdapter(noticeAdapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(rootView.findViewById(R.id.id_empty_view));
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), manager.getSpanCount()));
        recyclerView.setLayoutManager(manager);
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                RecyclerLoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
                // A request already in flight leaves the footer in Loading, so repeated scroll
                // events do not send the same page twice.
                if (state.equals(RecyclerLoadingFooter.State.Loading)) {
                    return;
                }
                if (hasMore) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 1, RecyclerLoadingFooter.State.Loading, null);
                    // The page is advanced before the request; loadNotices steps it back if the
                    // request fails or its reply cannot be parsed.
                    page.currentPage++;
                    loadNotices(false, false);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.TheEnd);
                }
            }
        });
        noticeAdapter.setListener(new NoticeListAdapter.NoticeItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                NoticeListModel obj = noticeList.get(position);
                // Items of data type "1" carry a url: with isDown "1" the PDF is shown from the
                // local cache or downloaded first, and otherwise the url opens in
                // CommonWebActivity; items of type "2" fetch their PDF through openNotice, and
                // other types do nothing.
                if ("1".equals(obj.getDataType())) {
                    if ("1".equals(obj.isDown)) {
                        if (!StringUtils.isEmpty(obj.url)) {
                            // The cache file name is derived from the url, so the same url maps to
                            // the same file, and a file that already exists is not fetched again.
                            String value = FileUtil.getFileName(obj.url, "pdf");
                            pdfFile = FileUtil.getFile(getActivity(), "invest_pdf", value);
                            if (pdfFile.exists()) {
                                sendEmptyMessage(14);
                            } else {
                                execute(new FileDownloadTask(pdfFile, obj.url));
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", obj.url);
                        intent.putExtra("encrypt", false);
                        startActivity(intent);
                    }

                } else if ("2".equals(obj.getDataType())) {
                    openNotice(obj.getNoticeId(), obj.getFundType(), obj.getDocRecordId(), obj.getDataType());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Caches the notice PDF under a name built from id + docRecordId. When that file is absent, it
     * asks order.notice_detail, whose result carries the PDF as Base64 text, and saveBase64File
     * writes that text to the pdfFile path as it stands when the reply arrives.
     */
    private void openNotice(String id, String fundType, String docRecordId, final String dataType) {
        String value = FileUtil.getFileName(id + docRecordId, "pdf");
        pdfFile = FileUtil.getFile(getActivity(), "invest_pdf", value);
        if (pdfFile.exists()) {
            sendEmptyMessage(14);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("noticeId", id);
            params.put("fundType", fundType);
            params.put("docRecordId", docRecordId);
            params.put("dataType", dataType);
            String requestStr = JsonRpc.buildRequestWithSession("1", "order.notice_detail", params);
            execute(new MapRequestTask(requestStr, true) {
                @Override
                protected void onResult(Map<?, ?> data) {
                    super.onResult(data);
                    NoticeDetailModel model = JsonUtils.fromJson(data.get("result").toString(), NoticeDetailModel.class);
                    saveBase64File(pdfFile.getPath(), model.getPdfBitFlow());
                }

                @Override
                protected void onError(Map<?, ?> error) {
                    super.onError(error);
                }
            });
        }
    }

    /**
     * Appends a fetched page to the shown list rather than replacing it; on a refresh, loadNotices
     * clears the list before the first page is requested.
     */
    private void showNotices(List<NoticeListModel> noticeList) {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
        emptyText.setText("暂无数据");
        // An items field that is not an array reads as null, an empty page.
        if (noticeList != null) {
            this.noticeList.addAll(noticeList);
        }
        noticeAdapter.notifyDataSetChanged();
        // The class selector row becomes visible once any notice has been shown, and nothing in
        // this class hides it again.
        if (dynamicClassContainer.getVisibility() == View.GONE && this.noticeList.size() > 0) {
            dynamicClassContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is created once from classList as it stands at the first call and is reused
     * afterwards; picking a class updates the title and the category and reloads from page 0.
     */
    private void showClassPicker(boolean shown) {
        if (classPicker == null) {
            classPicker = new ProClassDialog(getActivity(), this.classList);
            classPicker.setNoticeAdapter(new ProClassDialog.ProClassSelectedListener() {
                @Override
                public void onProClassSelected(ProClassListModel obj) {
                    titleView.setText(obj.getName());
                    mainClassCategory = obj.getValue();
                    loadNotices(true, false);
                }
            });
        }
        if (shown) {
            classPicker.show();
        }
    }

    @Override
    protected boolean isNetworkConnected() {
        // Runs when a request could not reach the server, which calls neither onResult nor
        // onError. It resets the empty text, and a next page that was loading is stepped back so
        // that the next scroll to the end asks for the same page again.
        emptyText.setText("暂无数据");
        if (RecyclerViewStateUtils.getFooterViewState(recyclerView).equals(RecyclerLoadingFooter.State.Loading)) {
            page.currentPage--;
            RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
        }
        return super.isNetworkConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its first requests are made once; when the view is created again, rootView
        // is reused and keeps the loaded list and the scroll listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invest_product_dynamiclist_fragment, container, false);
            initViews();
            // Passing false fetches the classes and the first page without opening the picker.
            loadClassesAndShow(false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the ids that the two-argument constructor stored, which covers a fragment
        // recreated with no arguments passed to its constructor.
        if (getArguments() != null) {
            assetId = getArguments().getString("assetId");
            productId = getArguments().getString("productId");
        }
    }

    @Override
    protected void onDownloadFailed(File localFile) {
        FileUtil.openFile(getActivity(), pdfFile);
    }

    public void saveBase64File(final String path, String pdfBitFlow) {
        try {
            // Base64.DEFAULT decodes standard Base64 text, with or without line breaks.
            byte[] bytes = Base64.decode(pdfBitFlow, Base64.DEFAULT);
            new String(bytes);
            // The file at path is overwritten with the decoded bytes; an IOException on open or
            // write shows a parse-error toast instead of opening the file.
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(bytes);
            fos.close();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFailed(new File(path));
                }
            });
        } catch (IOException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastText(getActivity(), "文件解析有误");
                }
            });
        }

    }

    /**
     * Fetches the class list only while none is held; the first class becomes the default
     * category, the first page is loaded, and the picker opens if shown is true. When classes are
     * already held, it only builds or shows the picker.
     */
    void loadClassesAndShow(final boolean shown) {
        if (this.classList == null || this.classList.size() == 0) {
            emptyText.setText("加载中...");
            String requestStr = JsonRpc.buildRequestWithSession("1", "order.notice_main_class_list", new HashMap<String, Object>());
            execute(new MapRequestTask(requestStr, false) {
                @Override
                protected void onResult(Map<?, ?> data) {
                    try {
                        JSONArray jsarr = new JSONArray(data.get("result").toString());
                        classList = JsonUtils.fromJsonList(jsarr, ProClassListModel.class);
                        // An empty result throws here at get(0); the catch below only logs it, so
                        // no notice page is requested.
                        mainClassCategory = classList.get(0).getValue();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadNotices(true, false);
                                if (shown) {
                                    showClassPicker(shown);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onError(Map<?, ?> data) {
                    super.onError(data);
                    // A failed class request resets the footer so that the list can still page.
                    RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
                }
            });
        } else {
            showClassPicker(shown);
        }
    }

    /**
     * refresh restarts from page 0 and empties the adapter before the request; check skips the
     * request when the adapter already shows items, and every call in this class passes check as
     * false.
     */
    public void loadNotices(boolean refresh, boolean check) {
        emptyText.setText("加载中...");
        if (refresh) {
            page.currentPage = 0;
            noticeAdapter.notices.clear();
            noticeAdapter.notifyDataSetChanged();
        }
        if (check) {
            if (noticeAdapter.getItemCount() > 0) {
                return;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        // start and limit select the page on the server; assetId and productId come from the
        // constructor or the arguments, and dataType is always "2".
        params.put("start", page.getStart());
        params.put("limit", page.limit);
        params.put("assetId", assetId);
        params.put("productId", productId);
        params.put("mainClassCategory", mainClassCategory);
        params.put("dataType", "2");
        String requestStr = JsonRpc.buildRequestWithSession("1", "order.notice_list", params);
        execute(new MapRequestTask(requestStr, false) {
            @Override
            protected void onResult(Map<?, ?> data) {
                try {
                    JSONObject obj = new JSONObject(data.get("result").toString());
                    if (obj != null) {
                        obj.getJSONObject("pager");
                        final List<NoticeListModel> noticeList = JsonUtils.fromJsonList(obj.getString("items"), NoticeListModel.class);
                        // An empty or missing items list marks the end: when pages 0 and 1 hold
                        // items and page 2 is empty, hasMore becomes false, the next scroll to the
                        // end shows the end footer, and currentPage stays 2.
                        if (noticeList == null || noticeList.size() == 0) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotices(noticeList);
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Only a next-page request advanced currentPage, so only that case steps it
                    // back; a refresh stays at page 0.
                    if (!refresh) {
                        page.currentPage--;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyText.setText("暂无数据");
                            RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
                        }
                    });
                }
            }

            @Override
            protected void onError(Map<?, ?> data) {
                super.onError(data);
                // Same step-back as for an unparsable reply, so the next scroll to the end asks
                // for the failed page again.
                if (!refresh) {
                    page.currentPage--;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setText("暂无数据");
                        RecyclerViewStateUtils.setFooterViewState(recyclerView, RecyclerLoadingFooter.State.Normal);
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // destroyed is cleared after super.onResume().
        destroyed = false;
    }
}
