/*
 * Searches products by keyword within a category taken from the intent, and shows paged results in
 * a pull-to-refresh list. loadProducts builds a JSON-RPC request from the paging fields, keyword
 * and category, runs it in the background and sends a message code. handleOtherMessage then
 * updates the adapter and the list's refresh and load-more state. A request counter discards
 * responses to superseded requests. A first page is prefixed with a synthetic title row carrying
 * the category name. Typing schedules a delayed reload, and opening a result records the keyword
 * in a most-recent-first history kept in preferences.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductSearchModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchProductTwoActivity extends BaseHeadActivity {
  /**
   * Zero-based page number. loadProducts resets it for an initial load or refresh and increments
   * it for load-more. It steps back when a load-more fails or returns no items, so the next
   * load-more retries the same offset.
   */
  int pageIndex = 0;
  int pageSize = 20;
  /**
   * Match count from the last accepted response's pager. It is compared with (page + 1) * pageSize
   * to decide whether more pages exist.
   */
  int totalCount = 0;
  /**
   * Incremented for every request. A response is handled only if its captured id still equals this
   * value, so an older search finishing late cannot overwrite newer results. It is volatile so
   * that reads on any thread see the latest increment.
   */
  private volatile int requestSeq = 0;
  private XListView resultList;
  private EditText searchInput;
  private ImageView clearImage;
  private TextView cancelButton;
  private SimpleListAdapter<ProductSearchModel> resultAdapter;
  private MultiItemTypeSupport<ProductSearchModel> itemTypeResolver;
  /**
   * searchKeyword is sent as the "q" parameter and also drives the highlight in result names.
   * onCreate overwrites both fields with intent extras.
   */
  private String productCategory="";
  private String searchKeyword="";
  /**
   * Taken from the response's category block and used as the text of the title row placed at the
   * head of first-page results.
   */
  String categoryName = "";

  /**
   * Passed to resultAdapter at construction. First-page handlers rebuild it and hand it to
   * replaceAll, while next-page handlers call resultAdapter.addAll instead of adding here.
   */
  private ArrayList<ProductSearchModel> products = new ArrayList<ProductSearchModel>(1);
  /**
   * Ordered most recent first. saveSearchHistory writes it to preferences as JSON, and
   * loadSearchHistory replaces it with the stored list.
   */
  private LinkedList<String> searchHistory = new LinkedList<String>();

  private LinearLayout noProductLayout;
  private LinearLayout searchLayout;
  private TextView historyText;

  /**
   * Codes 3008 and 3009 rebuild the list from a first page with a title row. Codes 3005 and 3006
   * append a further page. 3007 covers a failed or empty response, and 2203 clears the search.
   * Load-more is enabled only by the codes that report more pages remaining.
   */
  @Override
  protected void handleOtherMessage(Message msg) {
    if (msg.what == 3005) { // next page loaded, more pages follow
      resultList.stopRefresh();
      resultList.stopLoadMore();

      final List<ProductSearchModel> objects = (List<ProductSearchModel>) msg.obj;

      resultAdapter.addAll(objects);

      // 设置可更新
      resultList.setPullRefreshEnable(true);
      resultList.setPullLoadEnable(true);
      hideLoading();
    } else if (msg.what == 3006) { // next page loaded, it was the last one
      resultList.stopRefresh();
      resultList.stopLoadMore();

      final List<ProductSearchModel> objects = (List<ProductSearchModel>) msg.obj;

      resultAdapter.addAll(objects);

      resultList.setPullRefreshEnable(true);
      resultList.setPullLoadEnable(false);
      hideLoading();
    } else if (msg.what == 3007) { // nothing loaded
      // If rows are still present, as after a failed load-more, the indicators stop and the
      // results stay. If products was emptied by an initial load or refresh, the no-product view
      // replaces the result layout.
      LogUtil.debug("SearchProductTwoActivity","mObjects="+products.size());
      if(products.size()>0){
        resultList.stopRefresh();
        resultList.stopLoadMore();

        resultList.setPullRefreshEnable(true);
        resultList.setPullLoadEnable(true);
      }else{
        noProductLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
      }
      hideLoading();
    } else if (msg.what == 3008) { // first page loaded, no more pages
      noProductLayout.setVisibility(View.GONE);
      searchLayout.setVisibility(View.VISIBLE);

      resultList.stopRefresh();
      resultList.stopLoadMore();

      // Cleared first so the title row lands at index 0 ahead of the page. For example, a first
      // page of 20 items yields 21 rows.
      products.clear();

      ProductSearchModel model = new ProductSearchModel();
      model.setFundCode("");
      model.setName(categoryName);
      // Type "5" selects the title layout in getItemLayoutId and has no case in ItemClickHandler,
      // so tapping this row does nothing.
      model.setType("5");
      model.setProductId("");
      model.setUrl("");
      products.add(model);

      products.addAll((List<ProductSearchModel>) msg.obj);
      LogUtil.debug("SearchProductTwoActivity", "mObjects=" + products.size());

      resultAdapter.replaceAll(products);

      resultList.setPullRefreshEnable(true);
      resultList.setPullLoadEnable(false);
      hideLoading();
    } else if (msg.what == 3009) { // first page loaded, more pages follow
      noProductLayout.setVisibility(View.GONE);
      searchLayout.setVisibility(View.VISIBLE);

      resultList.stopRefresh();
      resultList.stopLoadMore();

      products.clear();

      ProductSearchModel model = new ProductSearchModel();
      model.setFundCode("");
      model.setName(categoryName);
      model.setType("5");
      model.setProductId("");
      model.setUrl("");
      products.add(model);

      products.addAll((List<ProductSearchModel>) msg.obj);
      resultAdapter.replaceAll(products);

      resultList.setPullRefreshEnable(true);
      resultList.setPullLoadEnable(true);
      hideLoading();
    } else if (msg.what == 2203) { // clear the search input
      // Clearing the text runs afterTextChanged right away, which hides the clear icon and both
      // layouts but schedules no load for empty text. The keyword is reset afterwards.
      searchInput.setText("");
      searchKeyword="";
      products.clear();
    }
  }

  /**
   * Moves str to the front if it is already present, or inserts it at the front if not, then
   * writes the whole list to preferences. Input that StringUtils.isEmpty reports as empty is
   * ignored. Example: ["b","a"] plus "a" becomes ["a","b"], while ["b","a"] plus "c" becomes
   * ["c","b","a"].
   */
  public void saveSearchHistory(String str) {
    if (StringUtils.isEmpty(str)) {
      return;
    }
    // Stays true until a duplicate is found and moved; only then is the plain front insertion
    // skipped.
    boolean isChu = true;
    LogUtil.debug("SearchProductTwoActivity", "mHistoryString.size" + searchHistory.size());
    if (searchHistory.size() == 0) {
      searchHistory.addFirst(str);
    } else {
      if (searchHistory.size() < 10) {
        for (int i = 0; i < searchHistory.size(); i++) {
          if (str.equals(searchHistory.get(i))) {
            searchHistory.remove(i);
            searchHistory.addFirst(str);
            isChu = false;
            break;
          }
        }
        if (isChu) {
          searchHistory.addFirst(str);
        }
      } else {
        for (int i = 0; i < searchHistory.size(); i++) {
          if (str.equals(searchHistory.get(i))) {
            searchHistory.remove(i);
            searchHistory.addFirst(str);
            isChu = false;
            break;
          }
        }
        if (isChu) {
          // With ten entries, this drops the one at index 9 before the new keyword is added at the
          // front, so the size stays at ten.
          searchHistory.remove(9);
          searchHistory.addFirst(str);
        }
      }
    }

    AppPrefs.setSearchForPhone(SearchProductTwoActivity.this, new Gson().toJson(searchHistory));
  }

  @Override
  public void onViewClicked(int viewId) {
    switch (viewId) {
      case R.id.go_back:
        finish();
        break;
      case R.id.clear_img:
        sendEmptyMessage(2203);
        break;
      // Also closes the SearchProductActivity held in its static instance field, when set, before
      // closing this screen.
      case R.id.search_cancel:
        if (SearchProductActivity.instance != null) {
          SearchProductActivity.instance.finish();
        }
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Sets paging state for the given mode, sends one product.product_search_detail_app request and
   * turns the response into a message code for handleOtherMessage.
   */
  public void loadProducts(final int method) {

    // 2200: initial load, 2201: pull to refresh, 2202: load next page
    if (method == 2200) {
      // An initial load and a refresh both restart at page 0 and empty the backing list. Only the
      // initial load shows the loading indicator.
      pageIndex = 0;
      showLoading();
      if (products.size() > 0) {
        products.clear();
      }
    } else if (method == 2201) {
      pageIndex = 0;
      if (products.size() > 0) {
        products.clear();
      }
    } else if (method == 2202) {
      pageIndex++;
    }
    // Both values are captured because pageIndex and requestSeq can change before this response
    // arrives, whether through a newer request or a rollback.
    final int requestId = ++requestSeq;
    final int page = pageIndex;
    final Map<String, String> parameters = new HashMap<String, String>(4);
    // Offset example: pageIndex 2 with pageSize 20 sends start=40 and limit=20.
    parameters.put("start", "" + (pageIndex * pageSize));
    parameters.put("limit", "" + pageSize);
    parameters.put("q", searchKeyword);
    parameters.put("displayProductCategory", productCategory);

    String request = JsonRpc.buildRequest("1", "product.product_search_detail_app", parameters);
    runInBackground(new BaseActivity.MapRequestTask(request, false) {

      @Override
      protected void onSuccess(final Map<?, ?> result) {
        // A response superseded by a later loadProducts call is dropped without sending any
        // message.
        if (requestId != requestSeq) {
          return;
        }
        String itemsStr;
        // A missing key or an unparsable count lands in the catch, which treats the response as
        // empty. A load-more rolls pageIndex back, and 3007 is sent.
        try {
          final JSONObject jsonObject = new JSONObject(result.get("result").toString());
          final JSONObject page = jsonObject.getJSONObject("pager");
          final JSONObject category = jsonObject.getJSONObject("category");
          itemsStr = jsonObject.getString("items");
          totalCount = Integer.parseInt(page.get("count").toString());
          categoryName = category.getString("displayCategoryName");
        } catch (final Exception e) {
          if (method == 2202) {
            pageIndex--;
          }
          sendEmptyMessage(3007);
          return;
        }
        LogUtil.debug("SearchProductTwoActivity", "itemsStr=" + itemsStr);
        final List<ProductSearchModel> models = JsonUtils.fromJsonList(itemsStr,
            ProductSearchModel.class);
        LogUtil.debug("SearchProductTwoActivity", "models=" + models.size());
        if (models.size() > 0) {
          // Uses the captured page, not pageIndex. With pageSize 20 and totalCount 35, page 0
          // gives 20 < 35, so 3009 is sent, or 3005 for a load-more. Page 1 gives 40 >= 35, so
          // 3008 is sent, or 3006 for a load-more.
          if ((page + 1) * pageSize >= totalCount) {// 没有更多了
            if (method == 2200 || method == 2201) {
              sendMessageWithObject(3008,
                  models);
            } else {
              sendMessageWithObject(3006, models);
            }
          } else {// 还有更多
            if (method == 2200 || method == 2201) {
              sendMessageWithObject(3009,
                  models);
            } else {
              sendMessageWithObject(3005, models);
            }
          }
        } else {
          // When no items come back, a load-more rolls back so the next attempt requests the same
          // offset.
          if (method == 2202) {
            pageIndex--;
          }
          sendEmptyMessage(3007);
        }
      }

      @Override
      protected void onFailure(Map<?, ?> result) {
        // Only the current request rolls back and reports, while the base failure handling runs in
        // every case.
        if (requestId == requestSeq) {
          if (method == 2202) {
            pageIndex--;
          }
          sendEmptyMessage(3007);
        }
        super.onFailure(result);
      }

    });
  }

  @Override
  public void finish() {
    super.finish();

  }

  /**
   * 初始化适配器
   */
  public void initAdapters() {
    // Type strings "1" and "2" use the first product layout, "3" and "4" use the second, and "5"
    // uses the category title layout.
    itemTypeResolver = new MultiItemTypeSupport<ProductSearchModel>() {

      @Override
      public int getTypeCount() {
        return 5;
      }

      @Override
      public int getItemLayoutId(final int position, final ProductSearchModel item) {
        int layoutId = 0;
        switch (item.getType()) {
          case "1":
            layoutId = R.layout.search_productone_item;
            break;
          case "2":
            layoutId = R.layout.search_productone_item;
            break;
          case "3":
            layoutId = R.layout.search_producttwo_item;
            break;
          case "4":
            layoutId = R.layout.search_producttwo_item;
            break;
          case "5": // category title row
            layoutId = R.layout.search_product_title_item;
            break;
          default:
            break;
        }
        return layoutId;
      }

      @Override
      public int getItemViewType(int position, ProductSearchModel item) {
        // Parses the type string, so a non-numeric type throws NumberFormatException here.
        return Integer.parseInt(item.getType());
      }

    };
    resultAdapter = new SimpleListAdapter<ProductSearchModel>(this, products, itemTypeResolver) {

      @Override
      protected void convert(ViewHolder holder, final ProductSearchModel model) {
        try {
          switch (holder.layoutId) {
            case R.layout.search_productone_item:
              // lastIndexOf colors the final occurrence of the keyword. For example, the name
              // "Alpha Fund Alpha" with keyword "Alpha" colors the range from 11 to 16, end
              // exclusive. Any exception, such as one caused by a null name, is printed and leaves
              // the row as bound so far.
              int indexone = model.getName().lastIndexOf(searchKeyword);
              if (indexone > -1) {
                final SpannableString ss = new SpannableString(model.getName());
                ss.setSpan(
                    new ForegroundColorSpan(Color
                        .parseColor("#457ae6")), indexone, indexone
                        + searchKeyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText3(R.id.product_name, ss);
              } else {
                holder.setText2(R.id.product_name, model.getName());
              }

              break;
            case R.layout.search_producttwo_item:

              int indextwo = model.getName().lastIndexOf(searchKeyword);
              if (indextwo > -1) {
                final SpannableString ss = new SpannableString(model.getName());
                ss.setSpan(
                    new ForegroundColorSpan(Color
                        .parseColor("#457ae6")), indextwo, indextwo
                        + searchKeyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText3(R.id.product_two_name, ss);
              } else {
                holder.setText2(R.id.product_two_name, model.getName());
              }
              break;
            case R.layout.search_product_title_item:

              holder.setText2(R.id.result_title, model.getName());

              break;
            default:
              break;
          }
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }

    };
  }

  /**
   * 读取搜索历史
   */
  public void loadSearchHistory() {
    // The in-memory history is replaced only when the stored JSON is non-empty; otherwise the
    // current list stays. The clear empties the old list object before the parsed list takes its
    // place.
    final String historyCatchJson = AppPrefs.getSearchForPhone(SearchProductTwoActivity.this);
    if (!StringUtils.isEmpty(historyCatchJson)) {
      searchHistory.clear();
      searchHistory = JsonUtils.fromJsonLinkedList(historyCatchJson, String.class);

    }
  }

  /**
   * 初始化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageName("产品搜索");
    // Extras are read only when an intent exists; otherwise both fields keep their "" defaults.
    if (getIntent() != null) {
      productCategory = getIntent().getStringExtra("PRODUCT_CATEGORY");
      searchKeyword=getIntent().getStringExtra("SEARCH_KEY_WORD");
    }
    searchInput = (EditText) findViewById(R.id.search_productinput);
    clearImage = (ImageView) findViewById(R.id.clear_img);
    cancelButton = (TextView) findViewById(R.id.search_cancel);

    noProductLayout = (LinearLayout) findViewById(R.id.no_product);
    searchLayout = (LinearLayout) findViewById(R.id.search_layout);
    historyText = (TextView) findViewById(R.id.search_history);

    // The adapter is created here so that setAdapter below receives a non-null adapter.
    initAdapters();

    resultList = (XListView) findViewById(R.id.product_result_list);
    resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    resultList.setAdapter(resultAdapter);
    // Load-more stays off until a first-page response reports more pages.
    resultList.setPullLoadEnable(false);
    resultList.setOnItemClickListener(new ItemClickHandler());

    resultList.setXListViewListener(new XListView.IXListViewListener() {

      @Override
      public void onRefresh() {
        loadProducts(2201);
      }

      @Override
      public void onLoadMore() {
        loadProducts(2202);
      }

    });

    bindClickListener(R.id.go_back);
    bindClickListener(R.id.clear_img);
    bindClickListener(R.id.search_cancel);

    searchInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          clearImage.setVisibility(View.VISIBLE);
        } else {
          clearImage.setVisibility(View.GONE);
          noProductLayout.setVisibility(View.GONE);
          searchLayout.setVisibility(View.GONE);
        }
        final String text = s.toString().trim();
        // A reload is scheduled only when the trimmed text is non-empty and differs from the
        // current keyword. Earlier delayed loads are not cancelled, but each one reads
        // searchKeyword when it runs, and requestSeq keeps only the newest response. For example,
        // typing "ab" quickly runs two loads that both search "ab".
        if (!searchKeyword.equals(text)) {
          if (text.length() > 0) {
            searchKeyword = text;
            scheduleReload(400);
          }
        }
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count,
          final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before,
          final int count) {
      }

    });

    searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus && searchInput.getText().toString().trim().length() > 0) {
          clearImage.setVisibility(View.VISIBLE);
        } else {
          clearImage.setVisibility(View.GONE);
        }
      }
    });
    // This runs afterTextChanged. When the keyword has no surrounding spaces it equals the trimmed
    // text, so no extra reload is scheduled. setSelection then puts the cursor at the end.
    searchInput.setText(searchKeyword);
    searchInput.setSelection(searchKeyword.length());
    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action only hides the keyboard and consumes the event, because searching is
        // driven by the text watcher.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          ((InputMethodManager) searchInput.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
              getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          return true;
        }
        return false;
      }
    });

    // The first search uses the keyword from the intent; the stored history is loaded afterwards.
    loadProducts(2200);
    loadSearchHistory();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Each call posts a separate runnable to uiHandler, and nothing removes earlier ones.
   */
  private void scheduleReload(long delay) {
    uiHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        loadProducts(2200);
      }
    }, delay);
  }

  /**
   * Types "1" and "4" open the native detail screen by product id. Type "3" does the same unless
   * its first display category is "1", in which case it opens the public offering screen by fund
   * code. Type "2" opens the web detail screen at the model's URL. Each of these saves the current
   * keyword first, while other types do nothing.
   */
  private class ItemClickHandler implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
        final ProductSearchModel model =
            (ProductSearchModel) parent.getAdapter().getItem(position);
        if (model != null) {
          switch (model.getType()) {
            case "1":
              saveSearchHistory(searchKeyword);
              final Intent intent = new Intent(SearchProductTwoActivity.this, ProductDetailNewActivity.class);
              intent.putExtra("id", model.getProductId());
              startActivity(intent);
              break;
            case "2":
              saveSearchHistory(searchKeyword);
              final Intent h5Intent =
                  new Intent(SearchProductTwoActivity.this, ProductDetailWebActivity.class);
              h5Intent.putExtra("productweburl", model.getUrl());
              startActivity(h5Intent);
              break;
            case "3":
              saveSearchHistory(searchKeyword);
              if ("1".equals(model.getDisplayCategoryOne())) {
                final Intent intent2 =
                    new Intent(SearchProductTwoActivity.this, ProductPublicOfferingActivity.class);
                intent2.putExtra("id", model.getFundCode());
                startActivity(intent2);
              } else {
                final Intent intent2 =
                    new Intent(SearchProductTwoActivity.this, ProductDetailNewActivity.class);
                intent2.putExtra("id", model.getProductId());
                startActivity(intent2);
              }
              break;
            case "4":
              saveSearchHistory(searchKeyword);
              final Intent intent2 = new Intent(SearchProductTwoActivity.this,ProductDetailNewActivity.class);
              intent2.putExtra("id", model.getProductId());
              startActivity(intent2);
              break;
            default:
              break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    AnalyticsFacade.setUserId("产品搜索");
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsFacade.setChannel("产品搜索");
  }
}
