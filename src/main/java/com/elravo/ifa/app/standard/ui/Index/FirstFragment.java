/*
 * Drives the client home screen. One batch JSON-RPC call fetches user info, user status, notices,
 * hot products, menu entries, banners and a novice section. The batch callback stores the results
 * in pendingResults and posts msgIndexReady, and onMessage then runs applyIndexResults, which
 * routes each result by its id into a child fragment placed in a fixed container. A second,
 * smaller batch updates only UserSession's user info and status. After user info loads, an alias
 * built from the user's uid is sent to JPush, and aliasCallback records the outcome in AppState.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elravo.ifa.app.standard.AppState;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.config.AppConfig;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private ImageView companyIcon;
    private TextView appTitle;
    /**
     * Assigned only in onCreateView; onMessage and isNetworkConnected dereference it, so both rely
     * on the view having been created.
     */
    private SwipeRefreshLayout refreshLayout = null;
    private FragmentTransaction fragmentTransaction;
    /**
     * Each child fragment is created the first time its result arrives and is then kept, so later
     * loads update the same instance in place.
     */
    private IndexHotProductFragment hotProductFragment;
    private IndexBinnerFragment binnerFragment;
    private IndexMenuFragment menuFragment;
    private IndexNoticeFragment noticeFragment;
    private IndexNoviceFragment noviceFragment;
    private IndexCompleteInfoFragment completeInfoFragment;
    private IndexUnPaysFragment unPaysFragment;
    private IndexProfessionalFragment professionalFragment;


    /**
     * Holds the results of the last successful batch, written by the request callback and read by
     * applyIndexResults when msgIndexReady is handled.
     */
    List<JSONObject> pendingResults;
    private final String pageTitle = "用户端首页";
    /**
     * Handler message ids: msgIndexReady applies pendingResults, while msgUserRefresh only
     * re-sends the push alias. onMessage also uses 6001 as the id for alias registration.
     */
    private final int msgIndexReady = 1002;
    private final int msgUserRefresh = 1001;
    /**
     * Filled by requestUserData from CommonUtil.parseResult. Index 0 is checked for login expiry,
     * index 1 holds an error message (empty on success) and index 2 is the code passed to
     * showMessageByCode. loadIndexData uses a local variable of the same name.
     */
    String[] resultParts;

    public FirstFragment() {
    }


    /**
     * Runs on the handler after msgIndexReady and needs pendingResults to be set. Any id not
     * listed in the switch is ignored. For example, on the first load the "1000" result builds
     * IndexBinnerFragment from its JSON, and on a pull-to-refresh the same instance gets
     * updateBanners instead.
     */
    private void applyIndexResults() {

        for (JSONObject jr : pendingResults) {

            // optString gives "" for a missing key, and "" matches no case, so such an entry is
            // skipped.
            String jid = jr.optString("id");
            String jresult = jr.optString("result");

            switch (jid) {
                case "1100":

                    // A failed parse leaves the session's user info in place and skips the
                    // follow-up work.
                    UserInfoModel userInfoModel = JsonUtils.fromJson(jresult, UserInfoModel.class);
                    //To Ensure the Request have been success !
                    if (userInfoModel != null) {
                        UserSession.userInfo = userInfoModel;
                        AppPrefs.setUserInfo(this.getActivity(), jresult);
                        // Clears the flag that onResume() checks, so after a successful user-info load
                        // onResume() reloads only on the selectedIndex condition.
                        if (AppPrefs.isNeedUserInfoAndStatus(getActivity())) {
                            AppPrefs.setNeedUserInfoAndStatus(getActivity(), false);
                        }
                        //Jpush
                        if (AppConfig.debugMode) {
                            // The alias is carried as the message object and handled by the 6001
                            // case in onMessage. For example, uid 42 gives "user_42", or
                            // "test_user_42" in debug mode.
                            postMessage(6001, "test_user_" + UserSession.userInfo.uid);
                        } else {
                            postMessage(6001, "user_" + UserSession.userInfo.uid);
                        }

                        // Exactly one of the logo and the text title is visible: the logo when a
                        // medium logo URL exists, otherwise the title text.
                        if (StringUtils.isEmpty(UserSession.userInfo.getLogoMedium())) {
                            companyIcon.setVisibility(View.GONE);
                            appTitle.setVisibility(View.VISIBLE);
                            appTitle.setText("首页");
                        } else {
                            companyIcon.setVisibility(View.VISIBLE);
                            appTitle.setVisibility(View.GONE);
                            ImageUtils.loadImage(companyIcon, UserSession.userInfo.getLogoMedium());
                        }


                    }
                    break;
                case "1000":
                    if (binnerFragment == null) {
                        binnerFragment = new IndexBinnerFragment(jresult);
                    } else {
                        binnerFragment.updateBanners(jresult);
                    }
                    break;
                case "1004":
                    String menuItems;

                    // If the result is not a JSON object or has no "items" key, get throws
                    // JSONException and the existing menu fragment, if any, is kept unchanged.
                    try {
                        JSONObject jso = new JSONObject(jresult);
                        menuItems = jso.get("items").toString();
                        if (menuFragment == null) {
                            menuFragment = new IndexMenuFragment(menuItems);
                        } else {
                            menuFragment.updateEntries(menuItems);
                        }
                    } catch (JSONException e1) {
                        // malformed menu data is skipped
                    }
                    break;
                case "1001":
                    if (noticeFragment == null) {
                        noticeFragment = new IndexNoticeFragment(jresult);

                    } else {
                        noticeFragment.updateNotices(jresult);
                    }
                    break;
                case "2405":
                    if (noviceFragment == null) {
                        noviceFragment = new IndexNoviceFragment(jresult);
                    } else {
                        noviceFragment.updateNovice(jresult);
                    }
                    break;
                case "1002":
                    if (hotProductFragment == null) {
                        hotProductFragment = new IndexHotProductFragment(jresult);
                    } else {
                        hotProductFragment.updateHotProducts(jresult);
                    }
                    break;
                case "2403":

                    try {
                        // Unlike the "1100" case, parse exceptions are caught and logged here. A
                        // null model keeps the previous status.
                        UserStatusModel statusModel = JsonUtils.fromJson(jresult, UserStatusModel.class);
                        //To Ensure the Request have been success !
                        if (statusModel != null) {
                            UserSession.userStatus = statusModel;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug("FirstFragment", "用户状态=" + e.toString());
                    }
                    break;
            }
        }
        // These three fragments receive no result of their own. They are created or refreshed
        // after the loop, so IndexCompleteInfoFragment reads the user info that "1100" has just
        // stored.
        if (completeInfoFragment == null) {
            completeInfoFragment = new IndexCompleteInfoFragment();
        } else {
            completeInfoFragment.refresh();
        }
        if (unPaysFragment == null) {
            unPaysFragment = new IndexUnPaysFragment();
        } else {
            unPaysFragment.refresh();
        }
        if (professionalFragment == null) {
            professionalFragment = new IndexProfessionalFragment();
        } else {
            professionalFragment.refresh();
        }
        // Every non-null child is passed to replace() with its container id on each call, including
        // refreshes that reused the same instance.
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (unPaysFragment != null) {
            fragmentTransaction.replace(R.id.index_pay, unPaysFragment);
        }
        if (professionalFragment != null) {
            fragmentTransaction.replace(R.id.index_professional, professionalFragment);
        }
        if (completeInfoFragment != null) {
            fragmentTransaction.replace(R.id.index_info, completeInfoFragment);
        }
        if (noticeFragment != null) {
            fragmentTransaction.replace(R.id.index_notice, noticeFragment);
        }
        if (hotProductFragment != null) {
            fragmentTransaction.replace(R.id.index_first, hotProductFragment);
        }
        if (binnerFragment != null) {
            fragmentTransaction.replace(R.id.index_binner, binnerFragment);
        }
        if (menuFragment != null) {
            fragmentTransaction.replace(R.id.index_menu, menuFragment);
        }
        if (noviceFragment != null) {
            fragmentTransaction.replace(R.id.index_novice, noviceFragment);
        }

        // commitAllowingStateLoss still commits when the host's state has already been saved, for
        // example when results arrive after the screen went to the background. The change can then
        // be lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Builds one batch call. methodIds, methods and params are kept aligned by position, so an
     * entry must be added to all three at the same index. For example, "1004" pairs with
     * common.fast_entry_list and fastEntryParams. The id is what applyIndexResults switches on.
     */
    private void loadIndexData() {
        List<String> methodIds = new ArrayList<>();
        methodIds.add("1100");
        methodIds.add("2403");

        //公司公告
        methodIds.add("1001");
        methodIds.add("1002");
        methodIds.add("1004");
        methodIds.add("1000");
        methodIds.add("2405");


        List<String> methods = new ArrayList<>();

        methods.add("user.get_user_info");
        methods.add("user.get_user_status");
        methods.add("common.notice_list");
        methods.add("product.home_public_product_list");


        methods.add("common.fast_entry_list");
        methods.add("common.ad_list");
        methods.add("product.home_first_p_f_only");

        List<Map<String, ?>> params = new ArrayList<>();

        Map<String, String> userParams = new HashMap<>(); //user
        Map<String, String> userStatusParams = new HashMap<>(); //user status
        final Map<String, String> noticeParams = new HashMap<>();  //公司公告

        final Map<String, String> productParams = new HashMap<>(); //产品
        final Map<String, String> fastEntryParams = new HashMap<>(); //快捷入口
        final Map<String, String> adParams = new HashMap<>(); //活动
        final Map<String, String> featuredParams = new HashMap<>(); //重磅

        // Only these three calls carry filters: notice type "2", product appType "3" and ad
        // position USER_INDEX. The other calls send empty maps.
        noticeParams.put("type", "2");
        productParams.put("appType", "3");
        adParams.put("position", "USER_INDEX");

        params.add(userParams);
        params.add(userStatusParams);
        //公司公告
        params.add(noticeParams);
        params.add(productParams);
        params.add(fastEntryParams);
        params.add(adParams);
        //重磅
        params.add(featuredParams);


        String request = JsonRpc.buildBatchRequest(methodIds, methods, params);
        execute(new JsonRequestTask(request, false) {
            @Override
            protected void onFailure() {

                // Posting msgUserRefresh on failure stops the spinner and re-sends the alias from
                // any user info already cached.
                sendEmptyMessage(msgUserRefresh);

                super.onFailure();
            }

            @Override
            protected void onResult(List<JSONObject> results) {
                super.onResult(results);
                String[] resultParts = CommonUtil.parseResult(results);
                // When handleLoginExpired reports expiry, no message is posted and the results are
                // dropped.
                boolean expired = handleLoginExpired(resultParts[0]);
                if (!expired) {
                    // print json response to the log -- ONLY ON DEBUG MODE!
                    if (AppConfig.debugMode) {
                        CommonUtil.logResults(results);
                    }
                    // A non-empty message means the server reported an error. The message is shown
                    // with its code and the results are discarded.
                    if (!StringUtils.isEmpty(resultParts[1])) {
                        showMessageByCode(resultParts[2], resultParts[1]);
                        sendEmptyMessage(msgUserRefresh);
                    } else {
                        pendingResults = results;
                        sendEmptyMessage(msgIndexReady);
                    }
                }
            }
        });


    }

    /**
     * Refreshes only UserSession.userInfo and userStatus and updates no views. On failure or a
     * server error, message 3 is posted only when both session fields already hold values.
     */
    private void requestUserData() {
        String request = buildUserRequest();
        execute(new JsonRequestTask(request, true) {

            @Override
            protected void onFailure() {
                if (UserSession.userInfo != null && UserSession.userStatus != null) {
                    sendEmptyMessage(3);
                }
                super.onFailure();
            }

            @Override
            protected void onResult(List<JSONObject> results) {
                hideProgressDialog();

                try {
                    resultParts = CommonUtil.parseResult(results);
                    boolean expired = handleLoginExpired(resultParts[0]);
                    if (!expired) {
                        if (!StringUtils.isEmpty(resultParts[1])) {
                            String message = resultParts[1];
                            if (UserSession.userInfo != null && UserSession.userStatus != null) {
                                sendEmptyMessage(3);
                            }
                            showMessageByCode(resultParts[2], message);

                        } else {
                            String jresult;
                            int jid;
                            for (JSONObject jr : results) {
                                // getInt throws JSONException when the id is missing or not
                                // numeric. That jumps to the catch, which posts message 5, and
                                // entries processed before it stay applied.
                                jid = jr.getInt("id");
                                jresult = jr.optString("result");
                                switch (jid) {
                                    // These ids match buildUserRequest: 6012 is user info and 6011
                                    // is user status.
                                    case 6012:
                                        hideProgressDialog();
                                        UserInfoModel userInfoModel = JsonUtils.fromJson(jresult, UserInfoModel.class);
                                        //To Ensure the Request have been success !
                                        if (userInfoModel != null) {
                                            UserSession.userInfo = userInfoModel;
                                            AppPrefs.setUserInfo(FirstFragment.this.getActivity(), jresult);
                                            if (AppPrefs.isNeedUserInfoAndStatus(FirstFragment.this.getActivity())) {
                                                AppPrefs.setNeedUserInfoAndStatus(FirstFragment.this.getActivity(), false);
                                            }

                                        }
                                        break;
                                    case 6011:

                                        UserStatusModel statusModel = JsonUtils.fromJson(jresult, UserStatusModel.class);
                                        //To Ensure the Request have been success !
                                        if (statusModel != null) {
                                            UserSession.userStatus = statusModel;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Ids, methods and params line up by position: 6011 is status and 6012 is info, both with
     * empty params. The list capacities are only sizing hints.
     */
    private String buildUserRequest() {
        List<String> methodIds = new ArrayList<>(2);
        methodIds.add("6011");
        methodIds.add("6012");

        List<String> methods = new ArrayList<>(2);
        methods.add("user.get_user_status");
        methods.add("user.get_user_info");

        List<Map<String, ?>> params = new ArrayList<>(2);

        Map<String, String> statusParams = new HashMap<>(1);
        Map<String, String> infoParams = new HashMap<>(4);

        params.add(statusParams);
        params.add(infoParams);

        return JsonRpc.buildBatchRequest(methodIds, methods, params);
    }


    @Override
    protected boolean isNetworkConnected() {
        // Stops the refresh spinner on each connectivity check, then returns the base result
        // unchanged.
        refreshLayout.setRefreshing(false);
        return super.isNetworkConnected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls. The initial loads therefore run
        // once per instance, and later reloads come from onRefresh or onResume().
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.firstfragment, container, false);
            companyIcon = (ImageView) rootView.findViewById(R.id.company_icon);
            appTitle = (TextView) rootView.findViewById(R.id.app_title);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipRefresh);
            SwipeRefreshStyler.applyStyle(refreshLayout);
            refreshLayout.setOnRefreshListener(this);
            // Posting defers the first load and setRefreshing(true) to the view's message queue,
            // while requestUserData starts at once.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadIndexData();
                    refreshLayout.setRefreshing(true);
                }
            });
            requestUserData();
        }
        return rootView;
    }

    /**
     * Called by a swipe and by onResume. It reloads the whole batch but does not call
     * requestUserData.
     */
    @Override
    public void onRefresh() {
        loadIndexData();
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // The spinner is stopped for every message, including 6001.
        refreshLayout.setRefreshing(false);
        switch (msg.what) {
            case msgUserRefresh:
                //Jpush
                if (UserSession.userInfo != null) {
                    if (AppConfig.debugMode) {
                        postMessage(6001, "test_user_" + UserSession.userInfo.uid);
                    } else {
                        postMessage(6001, "user_" + UserSession.userInfo.uid);
                    }
                }

                break;
            case msgIndexReady:
                applyIndexResults();
                break;


            case 6001://jpush

                LogUtil.debug("FirstFragment", "JPUSH==MSG_SET_ALISA!!!!!" + (String) msg.obj);
                // Registers the alias passed in msg.obj with no tags. The result is reported to
                // aliasCallback.
                JPushInterface.setAliasAndTags(this.getActivity().getApplicationContext(), (String) msg.obj, null, aliasCallback);
                break;

        }
    }

    //Jpush
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtil.debug("FirstFragment", "Set tag and alias success");
                    AppState.jpushAliasSet = true;
                    break;

                case 6002:
                    LogUtil.debug("FirstFragment", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    AppState.jpushAliasSet = false;
                    break;

                default:
                    LogUtil.debug("FirstFragment", "Failed with errorCode = " + code);
                    AppState.jpushAliasSet = false;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel(this.pageTitle);
        // Reloads when PhotoSelectionState.selectedIndex is 1001 or when the need-info flag is
        // set. A successful user-info load clears the flag.
        if (PhotoSelectionState.selectedIndex == 1001 || AppPrefs.isNeedUserInfoAndStatus(this.getActivity())) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same page title is passed here to setUserId.
        AnalyticsFacade.setUserId(this.pageTitle);
    }


}
