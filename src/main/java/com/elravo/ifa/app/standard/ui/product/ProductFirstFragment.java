/*
 * Builds a product home screen with a banner carousel, a grid of category buttons and a list of
 * mixed row layouts, all filled from one batched JSON-RPC request of three calls. loadData sends
 * the batch from buildBatchRequest, and its result callback routes each response by id into the
 * shared fields adList, productItems and homeDisplayList, then posts a message code. onMessage
 * reads those same fields to update the banner, grid and list adapter, and every message also
 * hides the progress dialog. Product sections are flattened into one row list with added title
 * rows (style "10") and empty-section rows (style "11"), and the adapter picks a layout per row
 * from its style. Clicks on banners, categories and rows open detail or list activities, and
 * banner targets go through openDeepLink.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ADModel;
import com.elravo.ifa.app.standard.model.HomeDisplayModel;
import com.elravo.ifa.app.standard.model.ProductFirstListItemModel;
import com.elravo.ifa.app.standard.model.ProductFirstListModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalSelfActivity;
import com.elravo.ifa.app.standard.ui.view.BannerView;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.SwipeRefreshStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品首页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("ValidFragment")
public class ProductFirstFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Passed to AnalyticsFacade as both channel in onResume and user id in onPause.
	 */
	private final String pageTitle = "产品首页"; // 页面标题
	/**
	 * Filled with one column per entry of homeDisplayList when message 2002 arrives.
	 */
	private GridView categoryGrid;							// 分类标题
	/**
	 * Built once in onCreateView and returned again on later calls, so the inflated views and the
	 * loaded data outlive view recreation.
	 */
	private View rootView;
	private View bannerContainer;
	/**
	 * Taken from the activity's layout inflater service; convert uses it to inflate one tag view
	 * per label in each row.
	 */
	private LayoutInflater inflater;
	private BannerView bannerView;
	private ListViewInScrollView productListView;
	private LinearLayout searchLayout;

	/**
	 * Backed by productItemBuffer; rows reach it only through addAll on message 2001 and
	 * replaceAll on message 2004.
	 */
	private SimpleListAdapter<ProductFirstListItemModel> productListAdapter;
	private MultiItemTypeSupport<ProductFirstListItemModel> itemViewTypeProvider;


	List<ADModel> adList = new ArrayList<ADModel>();						//广告轮播模块
	/**
	 * Backing list handed to the adapter when it is constructed; it starts empty.
	 */
	private ArrayList<ProductFirstListItemModel> productItemBuffer = new ArrayList<ProductFirstListItemModel>(
			1);
	/**
	 * Flattened rows built from the "2402" result. The builder appends to this list, so it keeps
	 * growing unless a 451 load clears it first.
	 */
	List<ProductFirstListItemModel> productItems = new ArrayList<ProductFirstListItemModel>();
	/**
	 * Raw section list, replaced by each "2402" result before being flattened into productItems.
	 */
	List<ProductFirstListModel> productLists = new ArrayList<ProductFirstListModel>();
	/**
	 * Category entries that drive the grid, its click handling, and the lookup done when a section
	 * title row is clicked.
	 */
	List<HomeDisplayModel> homeDisplayList = new ArrayList<HomeDisplayModel>();				//首页分类显示模块
	private SwipeRefreshLayout refreshLayout;

	@Override
	protected boolean isNetworkConnected() {
		return false;
	}


	/**
	 * httpType 450 is the first load: it shows the progress dialog, and the product rows are later
	 * appended with message 2001. 451 is a refresh: it clears the four cached lists first, and the
	 * rows later replace the adapter contents with message 2004. Any other value sends the request
	 * with neither step, and the "2402" branch then posts no list message.
	 */
	private void loadData(final int httpType){

		if(httpType==450){ //加载提示
			showProgressDialog();
		}
		// Clearing is needed because the "2402" branch appends to productItems; without it, a
		// refresh would put every row into the list twice before replaceAll.
		if(httpType==451){  //清理缓存
			if(productItems!=null){
				productItems.clear();
			}
			if(productLists!=null){
				productLists.clear();
			}
			if(homeDisplayList!=null){
				homeDisplayList.clear();
			}
			if(adList!=null){
				adList.clear();
			}
		}

        // Sends all three calls in one batch. A failed request or a server error message posts
        // 2003, which onMessage only answers by hiding the progress dialog.
        execute(new JsonRequestTask(buildBatchRequest(), false) {
            @Override
            protected void onFailure() {
                // Code 2003 has no branch of its own in onMessage, so it falls through to
                // hideProgressDialog and ends the loading spinner.
                sendEmptyMessage(2003);
                super.onFailure();
            }

            @Override
            protected void onResult(List <JSONObject> results) {
                super.onResult(results);
                // The code checks items[0] for login expiry. When items[1] is non-empty, it treats
                // it as an error message shown together with the code in items[2], and no result
                // is applied.
                String[] items = CommonUtil.parseResult(results);
                if (!handleLoginExpired(items[0])) { // 处理登录超时
                    if (AppConfig.debugMode) {
                        CommonUtil.logResults(results);
                    }
                    if (!StringUtils.isEmpty(items[1])) {
                    	String message = items[1];
                    	showMessageByCode(items[2],message);
                        sendEmptyMessage(2003);
                    } else {
                        // Each response carries the id it was requested with in buildBatchRequest,
                        // so results are routed by id rather than by their order in the array.
                        for (JSONObject json : results) { // 数组形式返回的结果
                            String id = json.optString("id"); // 获得id值
                            String result = json.optString("result"); // 获得result值
                            // The ad result is a JSON object whose "items" array maps to ADModel.
                            // A parse failure is only logged, leaving adList unchanged and posting
                            // no 2000, so the banner keeps its previous state.
                            if ("2401".equals(id)) {
                                try {
                                    JSONObject jsonobject=new JSONObject(result);
                                    adList = JsonUtils.fromJsonList(jsonobject.get("items"), ADModel.class);
                                    sendEmptyMessage(2000);
                                } catch (JSONException e) {
                                    LogUtil.debug("FirstFragment","="+e.toString());
                                }
                            }else if("2402".equals(id)){
								// Each section yields one title row (style "10", carrying the
								// section title and category id). It is followed by a single
								// placeholder row (style "11") when isFilter is not "0", or else
								// by the section's own items. Example: section A has isFilter "0"
								// and 3 items, section B has isFilter "1"; this gives title A, 3
								// items, title B and placeholder, so 6 rows.
								productLists=JsonUtils.fromJsonList(result, ProductFirstListModel.class);
                                if(productLists.size()>0) {
                                    for (int i = 0; i < productLists.size(); i++) {
                                        ProductFirstListItemModel tits = new ProductFirstListItemModel();
                                        tits.setRightOne(productLists.get(i).getTitle());
                                        tits.setStyle("10");
                                        tits.setDisplayCategoryOne(productLists.get(i).getCategoryId());
                                        productItems.add(tits);
                                        // Because the literal is compared against the value, a
                                        // null isFilter also counts as filtered and produces the
                                        // placeholder row.
                                        if(!"0".equals(productLists.get(i).getIsFilter())){
                                            ProductFirstListItemModel nodata = new ProductFirstListItemModel();
                                            nodata.setStyle("11");
                                            productItems.add(nodata);
                                        }else{
                                            // A section with an empty item list contributes only
                                            // its title row.
                                            if (productLists.get(i).getLists().size() > 0) {
                                                productItems.addAll(productLists.get(i).getLists());
                                            }
                                        }
                                    }
                                }
                                // The message code follows the load type, so a first load appends
                                // rows and a refresh replaces them.
                                if (httpType == 450) { // 首次加载
                                    sendEmptyMessage(2001);
                                } else if (httpType == 451) { // 刷新
                                    sendEmptyMessage(2004);
                                }
                                LogUtil.debug("FirstFragment", "productList.size()" + productItems.size());
                            }else if("2403".equals(id)){
                                try {
                                    JSONObject jsonobject=new JSONObject(result);
                                    homeDisplayList = JsonUtils.fromJsonList(jsonobject.get("items"), HomeDisplayModel.class);
                                    sendEmptyMessage(2002);
                                } catch (JSONException e) {
                                    LogUtil.debug("FirstFragment","="+e.toString());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The ids, methods and parameter maps are matched by index, so "2401" pairs with the ad list
     * call, "2402" with the product list and "2403" with the category list. A new call needs an
     * entry in all three lists and a matching branch in onResult. The first two calls send appType
     * "3" and the category call sends an empty map.
     */
    private String buildBatchRequest() {
        List<String> ids = new ArrayList<String>();
        ids.add("2401");
        ids.add("2402");
        ids.add("2403");
        List<String> methods = new ArrayList<String>();
        methods.add("product.sub_home_ad_list");
        methods.add("product.sub_home_product_list");
        methods.add("product.sub_home_display_category_list");
        List<Map<String, String>> paramsMapList = new ArrayList<Map<String, String>>(3);
        Map<String, String> param0 = new HashMap<String, String>();
        param0.put("appType","3");
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("appType","3");
        Map<String, String> param2 = new HashMap<String, String>();
        paramsMapList.add(param0);
        paramsMapList.add(param1);
        paramsMapList.add(param2);
        return JsonRpc.buildBatchRequest(ids, methods, paramsMapList);
    }


	// 处理深度链接跳转
	public static void openDeepLink(Context context, String uri) {
		LogUtil.debug("FirstFragment", "start" + uri);
		DeepLinkParams deepLinkParams = new DeepLinkParams();
		deepLinkParams.parse(Uri.parse(uri));

		if (uri.startsWith("ifastd")) {
			if ("home".equals(deepLinkParams.host)) {
				LogUtil.debug("FirstFragment", "home=" + deepLinkParams.getValue());
				// The "home" host casts context to MainActivity, so it must only be called with
				// that activity. "product" selects tab 1 and "invest" selects tab 2.
				if ("product".equals(deepLinkParams.getValue())) {
					((MainActivity) context).selectTab(1);
				} else if ("invest".equals(deepLinkParams.getValue())) {
					((MainActivity) context).selectTab(2);
				}
			} else if ("prddetail".equals(deepLinkParams.host)) {
				// A title of "1" opens the public offering screen. Any other title, including an
				// empty one, opens ProductDetailNewActivity; both screens receive the value under
				// "id".
				if (!StringUtils.isEmpty(deepLinkParams.getTitle()) && "1".equals(deepLinkParams.getTitle())) {
					Intent intent = new Intent();
					intent.setClass(context, ProductPublicOfferingActivity.class);
					intent.putExtra("id", deepLinkParams.value);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ProductDetailNewActivity.class);
					intent.putExtra("id", deepLinkParams.value);
					context.startActivity(intent);
				}
			} else if ("secdetail".equals(deepLinkParams.host)) {
				// For "secdetail" the value is treated as a page address and passed as
				// "productweburl".
				Intent intent = new Intent();
				intent.setClass(context, ProductDetailWebActivity.class);
				intent.putExtra("productweburl", deepLinkParams.value);
				context.startActivity(intent);
			} else if ("web".equals(deepLinkParams.host)) {
				Intent intent = new Intent();
				intent.setClass(context, CommonWebActivity.class);
				intent.putExtra("url", deepLinkParams.value);
				context.startActivity(intent);
			}else if ("cashtreasure".equals(deepLinkParams.host)) {

				// The cash product screen reads its id under "productId", not "id" as the product
				// detail screens do.
				Intent intent = new Intent();
				intent.setClass(context, CashPurseDetailsActivity.class);
				intent.putExtra("productId", deepLinkParams.value);
				context.startActivity(intent);
			}
		}
	}

    /**
     * 初始化列表的多类型适配器
     */

    public void initListAdapter() {
            //判断列表数据类型
            itemViewTypeProvider = new MultiItemTypeSupport<ProductFirstListItemModel>() {
                // getItemViewType returns the numeric style itself, so the view types in use are
                // 1, 2, 3, 10 and 11.
                @Override
                public int getTypeCount() {
                    return 11;
                }

                @Override
                public int getItemLayoutId(int position, ProductFirstListItemModel item) {
                    // A style not listed below leaves layoutId at 0.
                    int layoutId = 0;

                    switch (item.getStyle()) {
                        case "1":
                            layoutId = R.layout.product_list_item;
                            break;
                        case "2":
                            layoutId = R.layout.product_listimage_item;
                            break;
                        case "3":
                        	layoutId = R.layout.list_product_security;
                        	break;
                        case "10":
                            layoutId = R.layout.product_listtitle_item;                     //大列表标题
                            break;
                        case "11":
                            layoutId = R.layout.product_list_nodata;                        //大列表无产品提示
                            break;
                        default:
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemViewType(int position, ProductFirstListItemModel item) {
                    // Integer.parseInt throws NumberFormatException when the style is not a plain
                    // integer.
                    return Integer.parseInt(item.getStyle());
                }
            };

            // convert switches on the layout id the holder was built with, so each row is bound by
            // the branch matching the layout chosen from its style. The outer try prints any
            // binding exception instead of letting it escape.
            productListAdapter = new SimpleListAdapter<ProductFirstListItemModel>(getActivity(), productItemBuffer, itemViewTypeProvider) {
                @Override
                protected void convert(ViewHolder viewHolder, ProductFirstListItemModel item) {
                	try{
						switch (viewHolder.layoutId) {
							case R.layout.list_product_security:
								// leftOne holds a JSON object whose "one", "two" and "three" fill
								// the amount, the percentage number and its sign. If parsing
								// fails, the fields not yet read stay empty strings.
								String wan="";
								String securityNumber="";										//百分比数字
								String securitysign="";     									//百分号
								if(!"".equals(item.getLeftOne())){
									try{
										JSONObject jo=new JSONObject(item.getLeftOne());
										wan=jo.getString("one");
										securityNumber=jo.getString("two");
										securitysign=jo.getString("three");
									}catch(Exception e){
										LogUtil.debug("firstfragment","左侧数据解析错误！！！！！！");
									}
								}
								viewHolder.setImageUrl(R.id.security_icon, item.getBackgroundImage());		//图片
								viewHolder.setText2(R.id.product_name, item.getRightOne());				  //产品名称
								viewHolder.setText2(R.id.product_price, wan);
								viewHolder.setText2(R.id.product_pricenumber, securityNumber);		 	//百分比数字
								viewHolder.setText2(R.id.product_pricesign, securitysign);				//百分比
								viewHolder.setText2(R.id.product_bright, item.getRecommend());			//推荐
								// rightThree holds a JSON array of tag labels, and each label
								// becomes one inflated tag view. The first tag uses tab_shape and
								// later ones tab_shape_red; for example, ["A","B","C"] gives A
								// plain and B and C red.
								if(!StringUtils.isEmpty(item.getRightThree())) {
									try {
										JSONArray array = new JSONArray(item.getRightThree());
										int arraynumber = array.length();//标签数量
										if (arraynumber > 0) {
											viewHolder.setVisible(R.id.product_tab, true);
										} else {
											viewHolder.setVisible(R.id.product_tab, false);
										}
										// Rows are recycled views, so tags from the previous item
										// are removed before the new ones are added; without this,
										// tags would pile up as the list scrolls.
										viewHolder.removeAllViews2(R.id.product_tab);
										for (int j = 0; j < arraynumber; j++) {
											View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
											((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
											if (j >= 1) {
												((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
											} else {
												((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
											}
											viewHolder.addView2(R.id.product_tab, view);
										}
									} catch (Exception e) {

									}//数组解析
								}else{
									// An empty or missing tag string hides the tag container.
									viewHolder.setVisible(R.id.product_tab,false);
								}
								break;
							case R.layout.product_list_item:
								// For this layout, "isUp" picks the number colour and "one" and
								// "two" give the number and its sign. "three" is read but not
								// kept, so if it is missing the catch is reached after the other
								// three are already set.
								String upDown = "";				//浮动
								String numberleft = "";     //百分比数字
								String numbersign = "";     //百分比被分割后的符号
								if (!"".equals(item.getLeftOne())) {
									try {
										JSONObject jo = new JSONObject(item.getLeftOne());
										upDown = jo.getString("isUp");
										numberleft = jo.getString("one");
										numbersign = jo.getString("two");
										jo.getString("three");
									} catch (Exception e) {
										LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
									}
								}
								viewHolder.setText2(R.id.product_number, numberleft);					//百分比数字去符号
								viewHolder.setText2(R.id.product_number_sign, numbersign);				//百分比符号
								viewHolder.setText2(R.id.product_number_desc, item.getLeftTwo());		//百分比说明
								viewHolder.setText2(R.id.product_item_name, item.getRightOne());		//名字
								if(StringUtils.isNotEmpty(item.getRightTwo())){
									viewHolder.setText2(R.id.product_item_first, item.getRightTwo());		//首推内容
								}else {
									viewHolder.setText2(R.id.product_item_first, item.getRecommend());	 //推荐内容可能是空，可能是有内容
								}

								// On-sell state "3" turns every text grey (#cccddc), shows the
								// state badge, hides the first-user sign and draws all tags with
								// tab_shape_gray. getIsOnsell returning null makes
								// equalsIgnoreCase throw, which the outer catch absorbs.
								if (item.getIsOnsell().equalsIgnoreCase("3")) { // 灰色状态
									viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#cccddc"));
									viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#cccddc"));
									viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#cccddc"));
									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));
									viewHolder.setVisible(R.id.state, true);
									viewHolder.setVisible(R.id.first_user_sign, false);
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}

								} else if (item.getIsOnsell().equalsIgnoreCase("2")) {

									// States "2" and any other value are handled the same way: the
									// badge is hidden, and the first-user sign shows only when
									// activeFlag is "2".
									viewHolder.setVisible(R.id.state, false);
									if (item.getActiveFlag().equals("2")) {
										viewHolder.setVisible(R.id.first_user_sign, true);
									} else {
										viewHolder.setVisible(R.id.first_user_sign, false);
									}
									// Only upDown "2" gives #59b07e. "1", "3" and any other value,
									// including an empty one from a failed parse, give #ee6666.
									if ("1".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									} else if ("2".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#59b07e"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#59b07e"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#59b07e"));
									} else if ("3".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									} else {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									}
									// Name and recommendation text use #3f4254 outside the grey
									// state.
									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
									// Outside the grey state, tags use the same plain-first,
									// red-after styling as the security row.
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												if (j >= 1) {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
												} else {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
												}
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}
								} else {
									viewHolder.setVisible(R.id.state, false);
									if (item.getActiveFlag().equals("2")) {
										viewHolder.setVisible(R.id.first_user_sign, true);
									} else {
										viewHolder.setVisible(R.id.first_user_sign, false);
									}
									if ("1".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									} else if ("2".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#59b07e"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#59b07e"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#59b07e"));
									} else if ("3".equals(upDown)) {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									} else {
										viewHolder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
										viewHolder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
									}
									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												if (j >= 1) {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
												} else {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
												}
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}
								}

								break;

							// The image row has no number fields. State "3" greys the name and
							// recommendation text and uses grey tags; other states use #3f4254
							// text and plain-first, red-after tags.
							case R.layout.product_listimage_item:
								viewHolder.setText2(R.id.product_item_name, item.getRightOne());			//名字
								// A non-empty rightTwo takes priority over recommend for the
								// second text line.
								if(StringUtils.isNotEmpty(item.getRightTwo())){
									viewHolder.setText2(R.id.product_item_first, item.getRightTwo());		//首推内容
								}else{
									viewHolder.setText2(R.id.product_item_first, item.getRecommend());		//推荐内容可能是空，可能是有内容
								}
								viewHolder.setImageUrl(R.id.left_image, item.getBackgroundImage());																//图片
								if (item.getIsOnsell().equalsIgnoreCase("3")) { //灰色状态

									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}


								} else if (item.getIsOnsell().equalsIgnoreCase("2")) {
									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												if (j >= 1) {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
												} else {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
												}
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}
								} else {

									viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
									viewHolder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
									if (!"".equals(item.getRightThree())) {
										try {
											JSONArray array = new JSONArray(item.getRightThree());
											int arraynumber = array.length();//标签数量
											if (arraynumber > 0) {
												viewHolder.setVisible(R.id.product_tab, true);
											} else {
												viewHolder.setVisible(R.id.product_tab, false);
											}
											viewHolder.removeAllViews2(R.id.product_tab);
											for (int j = 0; j < arraynumber; j++) {
												View view = inflater.inflate(R.layout.productdlist_tabsign, null, false);
												((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));   //标签文字
												if (j >= 1) {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
												} else {
													((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
												}
												viewHolder.addView2(R.id.product_tab, view);
											}
										} catch (Exception e) {

										}//数组解析
									} else {
										viewHolder.setVisible(R.id.product_tab, false);
									}
								}
								break;
							// A title row shows only the section title. Placeholder rows of style
							// "11" have no case here, so their layout is shown as inflated.
							case R.layout.product_listtitle_item:
								viewHolder.setText2(R.id.first_title_name, item.getRightOne());   			//标题
								break;
							default:
								break;

						}
					}catch(Exception e){
						e.printStackTrace();
					}

                }
            };

    }


		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

			// The first call builds everything; later calls skip to the detach step and return the
			// same view.
			if (rootView == null) {
				// Stores the activity's inflater for convert; the parameter named inflater shadows
				// this field and is the one used on the next line.
				this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rootView = inflater.inflate(R.layout.productfirstfragment, container, false);
				RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.first_relativelayout);
				categoryGrid=(GridView)rootView.findViewById(R.id.first_title);
				categoryGrid.setOnItemClickListener(new CategoryItemClickListener());
				searchLayout = (LinearLayout) rootView.findViewById(R.id.go_search);
				searchLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SearchProductActivity.class);
						startActivity(intent);
					}
				});

				// The adapter must exist before it is set on the list view.
				initListAdapter();// 初始化列表适配器
				LogUtil.debug("product","ifa"+ UserSession.userInfo.getNoahCustomerType());
				productListView = (ListViewInScrollView) rootView.findViewById(R.id.product_first_listview);
                productListView.setAdapter(productListAdapter);
				productListView.setOnItemClickListener(new ProductItemClickListener());								//设置监听子模块点击事件

				refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.resh_layout);
				SwipeRefreshStyler.applyStyle(refreshLayout);
				// A pull-to-refresh reloads with 451, so the rows are cleared and then replaced.
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData(451);
					}
				});

				refreshLayout.setDistanceToTriggerSync(100);
				refreshLayout.setProgressViewEndTarget(false, 200);
				
				//轮播模块
				bannerView = (BannerView) rootView.findViewById(R.id.bannerView);
				bannerContainer = rootView.findViewById(R.id.banner_view);
				// The banner height is the screen width divided by 3.57, truncated: a width of
				// 1080 px gives 302.52, which becomes 302.
				int win_width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				int widgetHeight = Float.valueOf(win_width/3.57f).intValue();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widgetHeight);
				bannerView.setLayoutParams(layoutParams);
				// The first load runs only after every view is assigned, because onMessage uses
				// refreshLayout, bannerView, bannerContainer and categoryGrid.
				loadData(450);
				
			}
			// A view can have only one parent, so the reused root is detached from its old
			// container; adding it again would otherwise throw IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each code updates one part of the screen from the field the request callback filled. Every
	 * message, including 2003, ends with hideProgressDialog.
	 */
	@Override
	protected void onMessage(Message msg) {

		if (msg.what == 2001) {
            refreshLayout.setRefreshing(false);   //首次加载隐藏
			// On a first load the rows are appended; on a refresh, replaceAll makes the adapter
			// match productItems exactly.
			productListAdapter.addAll(productItems);
		// 下拉刷新
		} else if (msg.what == 2004) {
            refreshLayout.setRefreshing(false);
			productListAdapter.replaceAll(productItems);
			
			// 广告轮播
		} else if (msg.what == 2000) {
			// With ads present, the old banner bitmaps are recycled, the page count is set to the
			// ad count and each page gets its image. With none, both the banner and its container
			// are hidden.
			if (null != adList && adList.size() > 0) {
				bannerContainer.setVisibility(View.VISIBLE);
				bannerView.setVisibility(View.VISIBLE);
				bannerView.recycledBannerBitmap();
				bannerView.setPagerLayout(adList.size());

				for (int i = 0; i < adList.size(); i++) {
					final String title = adList.get(i).getTitle();
					final String target = adList.get(i).getTarget();
					final String targetUrl = adList.get(i).getTargetUrl();
					final int bannerIndex = i;

					bannerView.setBannerImage(i, adList.get(i).getImageUrl());
					// The tracking call uses the title, target and index captured in this
					// iteration, while the deep link uses the index the banner reports when
					// clicked.
					bannerView.setBannerClickListener(new BannerView.BannerClickListener() {
						@Override
						public void onBannerClick(int index) {
							// piwik跟踪统计
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", targetUrl);
							PiwikTracking.trackPurchase("invest", "banner", bannerIndex+"", title, target, null, map);
							openDeepLink(getActivity(), adList.get(index).getTarget());
						}
					});
				}
			} else {
				bannerView.setVisibility(View.GONE);
				bannerContainer.setVisibility(View.GONE);
			}
		} else if (msg.what == 2002) {
			//分类按钮的图标
			categoryGrid.setNumColumns(homeDisplayList.size());
			categoryGrid.setAdapter(new CategoryGridAdapter());
        }
		hideProgressDialog();
	}

	//点击跳转
	class CategoryItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,						//点击产品分类
				long id) {
			// Known image keys each send a tracking event. Category id "1" opens the fund list and
			// every other id opens the general product list; both receive the chosen entry as
			// "home_display".
			if("productList_icon_private".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				PiwikTracking.trackEvent("invest", "prienter");
			}else if("productList_icon_money".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				PiwikTracking.trackEvent("invest", "finanenter");
			}else if("productList_icon_insurance".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				PiwikTracking.trackEvent("invest", "insurenter");
			}else if("productList_icon_public".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				PiwikTracking.trackEvent("invest", "pubernter");
			}
			if("1".equals(homeDisplayList.get(position).getCategoryId())){										//基金唯一id
				Intent intent=new Intent(getActivity(),ProductFundListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("home_display", homeDisplayList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),ProductListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("home_display", homeDisplayList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart and onStop start and stop the banner's auto scrolling, so both depend on
		// bannerView having been set in onCreateView.
		bannerView.startBannerAutoRun();
	}

	@Override
	public void onStop() {
		super.onStop();
		bannerView.stopBannerAutoRun();
	}

	


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** Called whenever a view is clicked */
	public void onClick(View v) {
		// No id has a case, so every click falls to default.
		switch (v.getId()) {
		default:
			break;
		}
	}

	
	
	//分类按钮的适配器
	 private class CategoryGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is read from the field each time, so it reflects whichever list the last
			// "2403" result assigned.
			return homeDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a model; click handling reads
			// homeDisplayList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CategoryViewHolder holder = null;
			// A new row builds its views and stores the holder as the tag; a recycled row gets its
			// holder back from that tag.
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = createItemView(holder);
			} else {
				Object obj = convertView.getTag();
				if (obj instanceof CategoryViewHolder) {
					holder = (CategoryViewHolder) obj;
				}
			}
			holder.textView.setText(homeDisplayList.get(position).getCategoryName());
			//分类示意图
			if("productList_icon_private".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				holder.imageView.setImageResource(R.drawable.productfirstone);
			}else if("productList_icon_money".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				holder.imageView.setImageResource(R.drawable.productfirsttwo);
			}else if("productList_icon_insurance".equals(homeDisplayList.get(position).getCategoryImageUrl())){
				holder.imageView.setImageResource(R.drawable.productfirstfour);
			}else if ("productList_icon_public".equals(homeDisplayList.get(position).getCategoryImageUrl())) {
				holder.imageView.setImageResource(R.drawable.productfirstthree);

			} else {
				ImageUtils.loadImage(holder.imageView, homeDisplayList.get(position).getCategoryImageUrl());
			}

			return convertView;
		}

		
		private View createItemView(CategoryViewHolder holder) {

			View itemView = getActivity().getLayoutInflater().inflate(R.layout.firstfragmentitem, null);
			holder.textView = (TextView) itemView.findViewById(R.id.text_one);
			holder.imageView = (ImageView) itemView.findViewById(R.id.image_one);
			itemView.setTag(holder);

			return itemView;
		}

		class CategoryViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}

	//产品点击监听事件
	private class ProductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The item is taken from the adapter, so the position indexes the flattened rows,
				// title and placeholder rows included.
				ProductFirstListItemModel itemModel = (ProductFirstListItemModel) parent.getAdapter().getItem(position);
				if (itemModel != null) {
					switch (itemModel.getStyle()) {
						case "1":

							// For a style "1" row, a category of "1" opens the public offering
							// screen. Otherwise, belong "7" opens the cash product screen under
							// "productId", and anything else opens the product detail screen under
							// "id".
							if ("1".equals(itemModel.getDisplayCategoryOne())) {
								Intent intent = new Intent(getActivity(), ProductPublicOfferingActivity.class);
								intent.putExtra("id", itemModel.getProductId());
								startActivity(intent);
							}else {
								if("7".equals(itemModel.getBelong())){
									Intent intent = new Intent(getActivity(), CashPurseDetailsActivity.class);
									intent.putExtra("productId", itemModel.getProductId());
									startActivity(intent);

								}else {
									Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
									intent.putExtra("id", itemModel.getProductId());
									startActivity(intent);
								}
							}
							break;
						// Styles "2" and "3" both open the web detail screen with the row's
						// detailUrl.
						case "2":
							Intent intent = new Intent(getActivity(), ProductDetailWebActivity.class);
							intent.putExtra("productweburl", itemModel.getDetailUrl());
							startActivity(intent);
							break;
						case "3":
							intent = new Intent(getActivity(), ProductDetailWebActivity.class);
							intent.putExtra("productweburl", itemModel.getDetailUrl());
							startActivity(intent);
							break;
						// A title row looks for the category entry whose id matches its own. If
						// several match, the last one's "home_display" overwrites the earlier
						// ones; if none match, the screen starts without that extra.
						case "10":
							if ("1".equals(itemModel.getDisplayCategoryOne())) {
								intent = new Intent(getActivity(), ProductFundListActivity.class);
								for (int i = 0; i < homeDisplayList.size(); i++) {
									if (itemModel.getDisplayCategoryOne().equals(homeDisplayList.get(i).getCategoryId())) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("home_display", homeDisplayList.get(i));
										intent.putExtras(bundle);
									}
								}
								startActivity(intent);
							} else {

								intent = new Intent(getActivity(), ProductListActivity.class);
								for (int i = 0; i < homeDisplayList.size(); i++) {
									if (itemModel.getDisplayCategoryOne().equals(homeDisplayList.get(i).getCategoryId())) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("home_display", homeDisplayList.get(i));
										intent.putExtras(bundle);
									}
								}
								startActivity(intent);
							}
							break;
						// A placeholder row sends customer type "9" to identity confirmation.
						// Every other type goes to the professional self screen, tagged with
						// from_page "productfirst".
						case "11":
							if("9".equals(UserSession.userInfo.getNoahCustomerType())) {
								intent = new Intent(getActivity(), IdCardConfirmActivity.class);
								startActivity(intent);
							}else {
								intent = new Intent(getActivity(), ProfessionalSelfActivity.class);
								intent.putExtra("from_page","productfirst");
								startActivity(intent);

							}
							break;

						default:
							break;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFacade.setChannel(pageTitle);
		// The page reloads on resume when the stored investor value is non-empty or the session
		// flag is set. Both are reset before loadData, so each request causes a single refresh.
		if(!"".equals(AppPrefs.getInvestorSelfForPhone(getActivity())) || UserSession.needRefresh) {

			UserSession.needRefresh = false;
			AppPrefs.setInvestorSelfForPhone(getActivity(), "");
			loadData(451);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh spinner when the page is left, so it is not still showing on return.
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
		AnalyticsFacade.setUserId(pageTitle);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
