/*
 * A bottom share sheet that offers four actions for one link: a webpage share through
 * WxShareManager, the same share with the timeline flag, an SMS draft, and copying the link to the
 * clipboard. The constructors only store the texts and flags. onCreate inflates the layout, wires
 * every button and then applies those flags to the views, so values must be passed in before the
 * dialog is first shown. Each action ends by dismissing the dialog.
 */
package com.elravo.ifa.app.standard.ui.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.share.ShareWebpage;
import com.elravo.ifa.app.standard.share.WxShareManager;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

public class ShareDialog extends AlertDialog {

	/**
	 * Replaced with a fresh manager on every share click, so it only ever holds the manager for
	 * the latest share.
	 */
	WxShareManager shareSender = null;
	
	private String title = null;
	private String content = null;
	private String link;
	private String phone;
	private String smsBody;
	private String description;
	private String shareTitle;
	/**
	 * Defaults to true, so the first constructor always keeps the SMS and copy-link buttons; only
	 * the second constructor can hide them.
	 */
	private boolean showSmsAndLink = true;
	private boolean showWxFriend;
	private String imageUrl;

	private LinearLayout cancelLayout;
	private View wechatBtn;
	private View smsBtn;
	private View linkBtn;
	private View wxFriendBtn;

	public ShareDialog(Activity activity, String link, String phone,
			String smsBody, String shareTitle, String description, String title,
			String content, boolean showWxFriend, String imageUrl) {
		super(activity);
		this.link = link;
		this.phone = phone;
		this.smsBody = smsBody;
		this.title = title;
		this.description = description;
		this.shareTitle = shareTitle;
		this.content = content;
		this.showWxFriend = showWxFriend;
		this.imageUrl = imageUrl;
	}

	/**
	 * Same as the first constructor, plus a flag that can hide the SMS and copy-link buttons.
	 */
	public ShareDialog(Activity activity, String link, String phone,
			String smsBody, String shareTitle, String description, String title,
			String content, boolean showWxFriend, boolean showSmsAndLink,String imageUrl) {
		super(activity);
		this.link = link;
		this.phone = phone;
		this.smsBody = smsBody;
		this.title = title;
		this.description = description;
		this.shareTitle = shareTitle;
		this.content = content;
		this.showWxFriend = showWxFriend;
		this.showSmsAndLink = showSmsAndLink;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_dialog);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		wechatBtn = findViewById(R.id.share_wechat_btn);
		smsBtn = findViewById(R.id.share_message_btn);
		linkBtn = findViewById(R.id.share_link_btn);
		wxFriendBtn = findViewById(R.id.share_wxfriend_btn);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		wechatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new manager is built per click from the dialog's context, with the stored
				// title, description, link and thumbnail copied into the webpage payload.
				shareSender = new WxShareManager(getContext());
				ShareWebpage shareWebpage = new ShareWebpage();
				shareWebpage.title = shareTitle;
				shareWebpage.description = description;
				shareWebpage.url = link;
				shareWebpage.thumbUrl = imageUrl;
				shareSender.share(shareWebpage);
				dismiss();
			}
		});
		wxFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareSender = new WxShareManager(getContext());
				ShareWebpage shareWebpage = new ShareWebpage();
				// Setting timeline is the only difference from the plain webpage share above.
				shareWebpage.timeline = true;
				shareWebpage.title = shareTitle;
				shareWebpage.description = description;
				shareWebpage.thumbUrl = imageUrl;
				shareWebpage.url = link;
				shareSender.share(shareWebpage);
				dismiss();
			}
		});
		smsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = null;
				// With no phone number the URI is just "smsto:", which leaves the recipient for
				// the user to choose; otherwise the number is prefilled.
				if (StringUtils.isEmpty(phone)) {
					uri = Uri.parse("smsto:");
				} else {
					uri = Uri.parse("smsto:" + phone);
				}
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", smsBody);
				getContext().startActivity(it);
				dismiss();
			}
		});

		linkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(link);
				ToastUtils.showToastText(getContext(), "已复制到剪切板");

				dismiss();
			}
		});
		// A null title leaves the heading that the layout already sets.
		if (title != null) {
			TextView tv = (TextView) findViewById(R.id.share_title);
			tv.setText(title);
		}
		// The divider line is shown together with the button; when the flag is false, both keep
		// the visibility set in the layout.
		if (showWxFriend) {
			wxFriendBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		}
		// Content that StringUtils.isBlank rejects hides the whole content block instead of
		// showing an empty area.
		if (!StringUtils.isBlank(content)) {
			TextView tv = (TextView) findViewById(R.id.share_content);
			tv.setText(content);
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
			ll.setVisibility(View.VISIBLE);
		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
			ll.setVisibility(View.GONE);
		}
		// Each button is hidden together with its separator line, so no stray dividers stay
		// visible.
		if (!showSmsAndLink) {
			smsBtn.setVisibility(View.GONE);
			findViewById(R.id.line_sms).setVisibility(View.GONE);
			linkBtn.setVisibility(View.GONE);
			findViewById(R.id.line_link).setVisibility(View.GONE);
		}

	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void show() {

		super.show();
	}
}
