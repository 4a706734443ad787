/*
 * A product search screen: each edit of the input schedules a search 400 ms later, which runs only
 * if the text is still unchanged by then. The search is a JSON-RPC call made in the background,
 * and its callbacks post message 1500 (results) or 1501 (nothing found). handleOtherMessage
 * handles those messages on the UI thread and builds one section per result group, each with its
 * own list adapter. Opening a result saves the current keyword into a newest-first history of at
 * most 10 entries, which is stored as a JSON string in AppPrefs. The clear icon and the
 * clear-history button also go through the same message handler, as messages 1503 and 1502.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductSearchModel;
import com.elravo.ifa.app.standard.model.SearchBaseModel;
import com.elravo.ifa.app.standard.model.SearchModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SearchProductActivity extends BaseHeadActivity {

	
	/**
	 * Written by the search callback just before it sends 1500, and read by handleOtherMessage;
	 * each element carries a base JSON string and a product-list JSON string that are parsed per
	 * section.
	 */
	List<SearchModel> searchModels;
		
	//产品列表适配器
	private SimpleListAdapter<ProductSearchModel> productAdapter;
	/**
	 * Rebuilt on every call to showProductResults; each section's adapter keeps the provider it
	 * was created with.
	 */
	private MultiItemTypeSupport<ProductSearchModel> productTypeProvider;

	
	
	private SearchHistoryAdapter  historyAdapter;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
	 * older instance being destroyed does not clear a newer one.
	 */
	public static SearchProductActivity instance = null;
	/**
	 * The last non-empty trimmed text a search was scheduled for; it is used for highlighting,
	 * saved to history and passed to the "more" screen. It starts empty, so the first non-empty
	 * text always differs from it.
	 */
	private String searchKeyword = "";
	// 模块名称
	private String pageName;
	// 动作
	private String actionName;
	private EditText searchInput;
	private ImageView clearImage;
	private TextView cancelButton;
	private LinearLayout noProductLayout;
	
	private LinearLayout historyLayout;
	private TextView historyTitle;
	private ListViewInScrollView historyList;
	
	/**
	 * Cleared and refilled with one inflated section per SearchModel each time message 1500 is
	 * handled.
	 */
	private LinearLayout resultLayout;
	private TextView resultTitle;
	private ListViewInScrollView resultList;
	private LinearLayout clearLayout;
	
	//更多
	private LinearLayout moreLayout;
	
	//存放历史输入关键字的集合
	private LinkedList<String> historyKeywords = new LinkedList<String>();

	/**
	 * Reads the historyKeywords field on every call, so when loadSearchHistory replaces that list
	 * the adapter sees the new one without being rebuilt; getItem returns null past the end.
	 */
	public class SearchHistoryAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return historyKeywords == null ? 0 : historyKeywords.size();
		}

		@Override
		public Object getItem(int position) {
			return historyKeywords.size() > position ? historyKeywords.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions past the current list size produce no view; the list can shrink while the
			// adapter stays attached.
			if (position >= getCount()) {
				return null;
			}

			return getHistoryView(position, convertView, parent);
		}
	}

	/**
	 * Reuses a recycled row through its SearchItemHolder tag and inflates searchitem only when no
	 * row is recycled, so findViewById runs once per row view.
	 */
	private View getHistoryView(int position, View convertView, ViewGroup parent) {
		if (position >= historyKeywords.size()) {
			return null;
		}

		SearchItemHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.searchitem, null, false);
			holder = new SearchItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.search_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchItemHolder) convertView.getTag();
		}
		
		holder.nameText.setText(historyKeywords.get(position));
		return convertView;
	}

	private class SearchItemHolder {
		TextView nameText;
	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPageName("产品搜索");
		pageName = getIntent().getStringExtra("page");
		actionName = getIntent().getStringExtra("action");
		// When no "page" extra is given, both values fall back to invest/prdsearch, and any
		// "action" extra is replaced as well.
		if (TextUtils.isEmpty(pageName)) {
			pageName = "invest";
			actionName = "prdsearch";
		}

		instance = this;
		searchInput = (EditText) findViewById(R.id.search_productinput);
		clearImage = (ImageView) findViewById(R.id.clear_img);
		cancelButton = (TextView) findViewById(R.id.search_cancel);
		
		noProductLayout = (LinearLayout) findViewById(R.id.no_product);
		
		historyLayout = (LinearLayout) findViewById(R.id.search_layout);
		historyTitle = (TextView) findViewById(R.id.search_history);
		historyList = (ListViewInScrollView) findViewById(R.id.product_result_list);
		
		resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
		
		clearLayout = (LinearLayout) findViewById(R.id.search_clear);
		
		bindClickListener(R.id.clear_img);
		bindClickListener(R.id.search_cancel);
		bindClickListener(R.id.search_clear);
		
		// Fires once, 300 ms after creation, on the timer's own thread; it toggles the soft
		// keyboard open for the input and then cancels the timer so its thread ends.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				keyboardTimer.cancel();
			}}, 300);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the input hides the clear icon, the no-result panel and the history
				// panel, but leaves the result panel as it is.
				if (s.length() > 0) {
					clearImage.setVisibility(View.VISIBLE);
				} else {
					clearImage.setVisibility(View.GONE);
					//历史输入搜索也不显示
					noProductLayout.setVisibility(View.GONE);
					historyLayout.setVisibility(View.GONE);
				}
				
				String text = s.toString().trim();
				// A search is scheduled only for new non-empty trimmed text: typing "abc " right
				// after "abc" trims to "abc" and schedules nothing. Deleting the text by hand does
				// not reset searchKeyword, so retyping the same word also schedules nothing; only
				// message 1503 resets it.
				if (!searchKeyword.equals(text) && text.length() > 0) {
					searchKeyword = text;
					searchDelayed(searchKeyword, 400);
				}
			}
		});
		//监听焦点变化
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the input has focus and holds non-blank text.
				if (hasFocus) {
					if (searchInput.getText().toString().trim().length() > 0) {
						clearImage.setVisibility(View.VISIBLE);
					} else {
						clearImage.setVisibility(View.GONE);
					}
				} else {
					clearImage.setVisibility(View.GONE);
				}
			}
		});
		
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search action key is handled: it hides the keyboard and returns true to
				// consume the event, while the search itself is already triggered by the text
				// watcher. Every other action returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(SearchProductActivity.this.getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
					flag = true;
				}
				
				return flag;
			}
		});
		
		// Runs last, after historyList and historyLayout have been looked up, because loading
		// binds and shows them.
		loadSearchHistory();
	}

	
	@Override
	protected void handleOtherMessage(Message msg) {
		// The message codes are 1500 (results ready in searchModels), 1501 (empty or failed
		// search), 1502 (clear history) and 1503 (reset the input).
		if (msg.what == 1500) {
			if (searchModels.size() > 0) {
				resultLayout.setVisibility(View.VISIBLE);
				noProductLayout.setVisibility(View.GONE);
				historyLayout.setVisibility(View.GONE);
				
				
				ArrayList<ProductSearchModel> productSearchModels;
				View resultView;
				
				int size = searchModels.size();
				resultLayout.removeAllViews();
				// For each group the loop inflates a section, parses its products and base, binds
				// the list, then appends the section. resultTitle, resultList and moreLayout are
				// overwritten on each pass and end up referring to the last section.
				for (int i = 0; i < size; i++) {
					resultView = getLayoutInflater().inflate(R.layout.product_search_result, null, false);
					resultTitle = (TextView) resultView.findViewById(R.id.result_title);
					resultList = (ListViewInScrollView) resultView.findViewById(R.id.result_list);
					
					moreLayout = (LinearLayout) resultView.findViewById(R.id.search_more);				
					productSearchModels = JsonUtils.fromJsonArrayList(
							searchModels.get(i).getProductList(), ProductSearchModel.class);
					// Declared final so each section's click listener captures its own base.
					final SearchBaseModel base = JsonUtils.fromJson(searchModels.get(i).getBase(), SearchBaseModel.class);
					showProductResults(resultList, productSearchModels);
					
					if (base != null) {
						resultTitle.setText(base.getName());
						// Only "1" shows the "more" link. Its click opens SearchProductTwoActivity
						// with the group's category and reads searchKeyword at click time, not at
						// bind time.
						if (base.getIsMore().equals("1")) {
							moreLayout.setVisibility(View.VISIBLE);
							moreLayout.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									PiwikTracking.trackEvent("invest", "prdsearchm");
									Intent intent = new Intent(SearchProductActivity.this, SearchProductTwoActivity.class);
									intent.putExtra("PRODUCT_CATEGORY", base.getDisplayProductCategory());
									intent.putExtra("SEARCH_KEY_WORD", searchKeyword);
									startActivity(intent);
								}
							});
							
						} else {
							moreLayout.setVisibility(View.GONE);
						}
					}
					resultLayout.addView(resultView);
				}
			}
		} else if (msg.what == 1501) {
			// Shows the empty state and drops the sections of any earlier search.
			noProductLayout.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			resultLayout.removeAllViews();
		} else if (msg.what == 1502) {
			// Empties the in-memory history and then the stored string, so a later
			// loadSearchHistory finds nothing.
			historyLayout.setVisibility(View.GONE);
			historyKeywords.clear();
			clearSearchHistory();
		} else if (msg.what == 1503) {
			//edittext清空，产品列表隐藏，重新加载历史输入
			searchInput.setText("");
			searchKeyword = "";
			noProductLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			loadSearchHistory();
		} 
	}
	
	
	//绑定productlist
	public void showProductResults(ListView listView, ArrayList<ProductSearchModel> products) {
		// The view type is the product's type string parsed as an int. Types "1" and "2" use
		// search_productone_item and types "3" and "4" use search_producttwo_item; any other type
		// gets layout id 0.
		productTypeProvider = new MultiItemTypeSupport<ProductSearchModel>() {
			@Override
			public int getTypeCount() {
				return 4;
			}
			@Override
			public int getItemViewType(int position, ProductSearchModel productModel) {
				return parseType(position, productModel);
			}
			@Override
			public int getItemLayoutId(int position, ProductSearchModel productModel) {
				return resolveLayoutId(position, productModel);
			}
			public int parseType(int position, ProductSearchModel productModel) {
				return Integer.parseInt(productModel.getType());
			}
			public int resolveLayoutId(int position, ProductSearchModel product) {
				int layoutId = 0;
				switch (product.getType()) {
				case "1":
				case "2":
					layoutId = R.layout.search_productone_item;
					break;
				case "3":
				case "4":
					layoutId = R.layout.search_producttwo_item;
					break;
				default:
					layoutId = 0;
					break;
				}
				return layoutId;
			}
		};
		
		// Highlights the last occurrence of searchKeyword in the name in #457ae6. For the name
		// "ABC债A" and the keyword "A", lastIndexOf gives 4 and the span covers [4,5). A name
		// without the keyword is set as plain text. Any exception is caught per item, so one bad
		// row does not stop binding.
		productAdapter = new SimpleListAdapter<ProductSearchModel>(this, products, productTypeProvider) {
			@Override
			protected void convert(ViewHolder viewHolder, ProductSearchModel product) {
				try{
					int I =0;
					int J = 0;
					switch (viewHolder.layoutId) {
					case R.layout.search_productone_item:
						I =product.getName().lastIndexOf(searchKeyword);
						LogUtil.debug(TAG, "I=" + I);
						if (I > -1) {
							SpannableString productName = new SpannableString(product.getName());
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#457ae6"));
							productName.setSpan(fcs, I, I + searchKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.setText3(R.id.product_name, productName);
						} else {
							viewHolder.setText2(R.id.product_name, product.getName());
						}
						break;
					case R.layout.search_producttwo_item:
						J =product.getName().lastIndexOf(searchKeyword);
						LogUtil.debug(TAG, "J=" + J);
						if (J > -1) {
							SpannableString productName2 = new SpannableString(product.getName());
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#457ae6"));
							productName2.setSpan(fcs, J, J + searchKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.setText3(R.id.product_two_name, productName2);
						} else {
							viewHolder.setText2(R.id.product_two_name, product.getName());
						}
						break;
					default:
						break;
					}  
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		// Each section's list gets its own adapter, while every section uses the same
		// click-handling class.
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new ResultItemClickListener());
	}
	
	//产品列表点击事件
	private class ResultItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				// Every known type saves the keyword before opening a screen. Type 1 opens the
				// native detail by product id, types 2 and 4 open the web detail by URL, and type
				// 3 opens the public-offering screen by fund code when displayCategoryOne is "1",
				// otherwise the native detail. Unknown types neither open a screen nor save
				// anything.
				ProductSearchModel  product = (ProductSearchModel)parent.getAdapter().getItem(position);
				if (null != product) {
					switch (product.getType()) {
					case "1":
						//把关键字存起来
						saveSearchHistory(searchKeyword);
						Intent intentHandbook = new Intent(SearchProductActivity.this, ProductDetailNewActivity.class);
						intentHandbook.putExtra("id", product.getProductId());
						startActivity(intentHandbook);
						break;
					case "2":
							//把关键字存起来
						saveSearchHistory(searchKeyword);
						Intent intent = new Intent(SearchProductActivity.this, ProductDetailWebActivity.class);
						intent.putExtra("productweburl", product.getUrl());
						startActivity(intent);
						break;
					case "3":
							//把关键字存起来
						saveSearchHistory(searchKeyword);
						if("1".equals(product.getDisplayCategoryOne())){
							Intent intentfund = new Intent(SearchProductActivity.this, ProductPublicOfferingActivity.class);
							intentfund.putExtra("id", product.getFundCode());
							startActivity(intentfund);
						} else {
							Intent intentfunder = new Intent(SearchProductActivity.this, ProductDetailNewActivity.class);
							intentfunder.putExtra("id", product.getProductId());
							startActivity(intentfunder);
						}
						break;
					case "4":
						//把关键字存起来
						saveSearchHistory(searchKeyword);
						Intent intentbank = new Intent(SearchProductActivity.this, ProductDetailWebActivity.class);
						intentbank.putExtra("productweburl", product.getUrl());
						startActivity(intentbank);
						break;
					default:
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
	// 手机本地存储历史数据
	public void saveSearchHistory(String searchKeyword) {
		// Ends true when the scan found no equal entry, meaning the keyword still has to be added.
		boolean flag = false;
		// An empty keyword is ignored and nothing is persisted.
		if (StringUtils.isEmpty(searchKeyword)) {
			return;
		} else {
			// 如果集合为空，就直接添加到集合中
				LogUtil.debug("SearchProductActivity", "mHistoryString.size" + historyKeywords.size());
				if (historyKeywords.size() == 0) {
					historyKeywords.addFirst(searchKeyword);
				// 如果集合不为空，那么判断搜索关键字在 集合中是否存在，
				} else {
					// Below 10 entries, an existing keyword moves to the front and a new one is
					// added at the front, so the size grows by one. Removing and re-adding inside
					// the loop is followed at once by break, so the shifted indexes are never
					// read.
					if (historyKeywords.size() < 10) {
						for (int i = 0; i < historyKeywords.size(); i++) {
							// 如果搜索的关键字和集合元素一样
							if (searchKeyword.equals(historyKeywords.get(i))) {
								historyKeywords.remove(i);
								historyKeywords.addFirst(searchKeyword);
								flag = false;
								break;
							} else {
								flag = true;
							}
						}
						// 增加得到的关键字到顶部
						if (flag == true) {
							historyKeywords.addFirst(searchKeyword);
						}
					} else {
						// At 10 or more entries, a new keyword evicts index 9 first. For example,
						// [k0..k9] plus "x" becomes [x,k0..k8] and stays at 10; an existing
						// keyword only moves to the front.
						for (int i = 0; i < historyKeywords.size(); i++) {
							if (searchKeyword.equals(historyKeywords.get(i))) {
								historyKeywords.remove(i);
								historyKeywords.addFirst(searchKeyword);
								flag = false;
								break;
							} else {
								flag = true;
							}
						}
						//不存在
						if (flag == true) {
							//就删除集合中的最后一条，增加这条到搜索集合的顶部
							historyKeywords.remove(9);
							historyKeywords.addFirst(searchKeyword);
						}
					}
				}
				// The whole list is serialized as a JSON array and replaces the previously stored
				// string.
				Gson gson = new Gson();
				String strSearch = gson.toJson(historyKeywords);
				LogUtil.debug("SearchProductActivity", "mHistoryString=" + strSearch.toString());
				AppPrefs.setSearchForPhone(this, strSearch);
			}

	}

	// 搜索请求，rpc请求
	public void doSearch(String keyWord) {
		
		// The keyword is reported as a "search" custom dimension under this screen's page and
		// action before the request is sent.
		Map<String, String> customDimensions = new HashMap<String, String>();
		customDimensions.put("search", keyWord);
		PiwikTracking.trackPurchase(pageName, actionName, null, null, null, null, customDimensions);

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("q", keyWord);
		// The JSON-RPC request uses id "1", the method product.product_search_app and the single
		// parameter q.
		String content = JsonRpc.buildRequest("1", "product.product_search_app", params);
		runInBackground(new MapRequestTask(content, false) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				String productList ="";
				JSONObject object;
				try {
					// The response must hold "result", whose "items" value is taken as a string;
					// any parsing error is treated like an empty result.
					object = new JSONObject(result.get("result").toString());
					productList = object.getString("items");
				} catch(Exception e) {
					//搜索得到的产品为空
					sendEmptyMessage(1501);
					return;
				}
				// searchModels is assigned before message 1500 is sent, so the handler reads the
				// new groups.
				searchModels = JsonUtils.fromJsonList(productList, SearchModel.class);
				if (searchModels.size() > 0) {
					sendEmptyMessage(1500);
				} else {
					//搜索得到的产品为空
					sendEmptyMessage(1501);
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> result) {
				//搜索得到的产品为空
				sendEmptyMessage(1501);
				super.onFailure(result);
			}
			
		});
	}

	
	
	
	@Override
	public void onViewClicked(int viewId) {
		// The clear icon and the clear-history button only post messages, so their UI changes
		// happen in handleOtherMessage; cancel records an analytics event and closes the screen.
		switch (viewId) {
		case R.id.clear_img:
			sendEmptyMessage(1503);
			break;
		case R.id.search_cancel:
			PiwikTracking.trackEvent("invest", "prdsearchcal");
			finish();
			break;
		case R.id.search_clear:
			sendEmptyMessage(1502);
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {	
		super.finish();
	}
	
	// 加载本地保存的搜索历史
	public void loadSearchHistory() {
		// An empty stored string changes nothing, not even panel visibility. Otherwise the list
		// object is replaced by the parsed one, so the clear() call empties only the old list.
		String str = AppPrefs.getSearchForPhone(this);
		if (!StringUtils.isEmpty(str)) {
			historyKeywords.clear();
			// 集合赋值
			historyKeywords = JsonUtils.fromJsonLinkedList(str, String.class);

			// 如果历史集合不为空的话
			if (historyKeywords.size() > 0) {
				historyLayout.setVisibility(View.VISIBLE);
				// 得到了历史输入后，把这些数据赋值到历史输入的集合里面
				historyAdapter = new SearchHistoryAdapter();
				historyList.setAdapter(historyAdapter);
				historyList.setOnItemClickListener(new OnItemClickListener() {
					// 当点击时候
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						LogUtil.debug("SearchProductActivity", "I=" + position);
						LogUtil.debug("SearchProductActivity", "mHistoryKeyLists=" + historyKeywords.get(position));
						// searchKeyword is set before setText, so afterTextChanged sees equal text
						// and schedules no second search, and doSearch runs immediately instead.
						searchKeyword = historyKeywords.get(position);
						searchInput.setText(historyKeywords.get(position));
						LogUtil.debug("SearchProductActivity", "searchText=" + searchKeyword);
						searchInput.setSelection(searchKeyword.length());
						doSearch(searchKeyword);
						historyLayout.setVisibility(View.GONE);
					}
				});
			} else {
				historyLayout.setVisibility(View.GONE);
			}
		}
	}

	// 恢复默认
	public void clearSearchHistory() {
		// An empty string is what loadSearchHistory treats as "nothing saved".
		AppPrefs.setSearchForPhone(this, "");
	}

	
	private void searchDelayed(final String keyword, long delay) {
		// The runnable searches only if the trimmed input still equals the keyword when it fires.
		// Typing "ab" and then "abc" within 400 ms makes the "ab" runnable skip, so only "abc" is
		// searched.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (keyword != null && keyword.equals(searchInput.getText().toString().trim())) {
					doSearch(keyword);
				}
			}
		}, delay);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen's label is passed to AnalyticsFacade as the user id when the screen pauses.
		AnalyticsFacade.setUserId("产品搜索");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same label is passed as the channel when the screen resumes.
		AnalyticsFacade.setChannel("产品搜索");
	}

}
