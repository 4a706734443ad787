/*
 * Runs on the UI thread after a successful submission and picks the next screen from the
 * submitting activity's fields. A "productfirst" origin only closes the form. Level "2" sends
 * institutions to material upload, while individuals either close or go to the private index
 * depending on accreditation and the session's gap value. Any other level opens the questionnaire
 * web page.
 */
package com.elravo.ifa.app.standard.ui.professional;

import android.content.Intent;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.VisitWebActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.professional.institution.InstitutionIndexActivity;

/**
 * submit task result ui runnable
 */
class SubmitSelfResultRunnable implements Runnable {
    final SubmitSelfTask task;

    SubmitSelfResultRunnable(SubmitSelfTask target) {
        this.task = target;
    }

    @Override
    public void run() {
        // Checked first, so this origin skips all level-based navigation.
        if("productfirst".equals(task.activity.fromPage)){
            task.activity.finish();
            return;
        }
        if("2".equals(task.activity.investorLevel)) {
            if(task.activity.institutionAccount) {
                Intent intent = new Intent(task.activity, InstitutionIndexActivity.class);
                // The target screen receives review flag "0" and a fixed title through these
                // extras.
                intent.putExtra("isReview", "0");
                intent.putExtra("title", "上传资料");
                task.activity.startActivity(intent);
            } else {
                if(task.activity.accreditedInvestor) {
                    task.activity.finish();
                } else {
                    // Integer.parseInt throws NumberFormatException if the session gap value is
                    // null or not a whole number.
                    int gap = Integer.parseInt(UserSession.userInfo.getGapValue());
                    // A gap of "0" or "-5" closes the form; a gap of "3" opens
                    // PrivateIndexActivity first.
                    if(gap <= 0) {
                        task.activity.finish();
                    } else {
                        Intent intent = new Intent(task.activity, PrivateIndexActivity.class);
                        task.activity.startActivity(intent);
                    }
                }
            }
        } else {
            Intent intent = new Intent(task.activity, VisitWebActivity.class);
            // A configured questionnaire address gets the fromapp query appended; an empty setting
            // falls back to the built-in address with the same query.
            if(!"".equals(AppConfig.questionnaireUrl)) {
                intent.putExtra("url", AppConfig.questionnaireUrl+"?fromapp=funduser");
            } else {
                intent.putExtra("url", "https://static.advisor-hub.example/static/authcenter/quest.html?fromapp=funduser");
            }
            task.activity.startActivity(intent);
        }
        // Every path except the "productfirst" one reaches here, so the form closes after the next
        // screen has been started.
        task.activity.finish();
    }
}
