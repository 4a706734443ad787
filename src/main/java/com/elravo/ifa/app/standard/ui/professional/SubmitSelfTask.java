/*
 * Sends the self-assessment request as a map-result task. On success it flags in preferences that
 * user info and status need reloading and records the self-assessment marker. It then hands
 * navigation to SubmitSelfResultRunnable on the UI thread, while failure only defers to the base
 * task.
 */
package com.elravo.ifa.app.standard.ui.professional;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppPrefs;

import java.util.Map;

/**
 * submit investor self info
 */
class SubmitSelfTask extends BaseActivity.MapRequestTask {
    final ProfessionalSelfActivity activity;

    SubmitSelfTask(ProfessionalSelfActivity act, String jsonRequest, boolean block) {
        // MapRequestTask is an inner class of BaseActivity, so its constructor needs the activity
        // as enclosing instance through this qualified super call.
        act.super(jsonRequest, block);
        activity = act;
    }

    @Override
    protected void onSuccess(Map<?, ?> map) {
        super.onSuccess(map);
        AppPrefs.setNeedUserInfoAndStatus(activity, true);
        AppPrefs.setInvestorSelfForPhone(activity, "1");
        // Navigation is posted with runOnUiThread so starting activities and finishing happen on
        // the UI thread.
        activity.runOnUiThread(new SubmitSelfResultRunnable(this));
    }

    @Override
    protected void onFailure(Map<?, ?> map) {
        super.onFailure(map);
    }
}
