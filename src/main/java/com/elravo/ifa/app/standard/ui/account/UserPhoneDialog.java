/*
 * Shows a non-cancelable list of saved phone accounts and hands the chosen account's phone and
 * password to a PhoneSelectListener. onCreateDialog reads a JSON array from private shared
 * preferences through loadPhoneList and parsePhoneList and keeps in the phones field only the
 * entries whose user type equals AppConfig.userType. It then binds that list to a ListView through
 * PhoneListAdapter, which renders each phone number. Tapping an entry reports it and dismisses,
 * while the cancel text only dismisses.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPhoneDialog extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView cancelButton;
    private ListView phoneList;
    private PhoneListAdapter adapter;
    private PhoneSelectListener listener;

    /**
     * Returns null rather than an empty list when the JSON is empty, so callers must check for
     * null; otherwise the text must be a JSON array, since getAsJsonArray throws for any other
     * shape, and each element is mapped to clazz by Gson.
     */
    public static <T> ArrayList<T> parsePhoneList(String json, Class<T> clazz) {
        ArrayList<T> activities = null;
        if (StringUtils.isNotEmpty(json)) {
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            activities = new ArrayList<T>();
            for (JsonElement element : array) {
                T activity = new Gson().fromJson(element, clazz);
                activities.add(activity);
            }
        }
        return activities;
    }


    /**
     * Reads the JSON stored under key in the private phone_pwd preferences file; a missing key
     * yields null, which parsePhoneList passes on as a null result.
     */
    public static List<PhoneAccount> loadPhoneList(Context context, String key){
        SharedPreferences spf = context.getSharedPreferences("phone_pwd", Context.MODE_PRIVATE);
        spf.edit();
        String phoneJson = spf.getString(key, null);
        return parsePhoneList(phoneJson, PhoneAccount.class);
    }

    /**
     * Holds only the accounts matching the current user type; the adapter keeps this same list, so
     * clearing or refilling it changes what the list shows.
     */
    private List<PhoneAccount> phones = new ArrayList<PhoneAccount>();

    @Override
    public void onClick(View v) {
        // Only the cancel text is registered with this handler, and it closes the dialog without
        // reporting a selection.
        switch (v.getId()){
            case R.id.tv_cancle:
                this.getDialog().dismiss();
                break;
        }
    }

    /**
     * Filled by Gson from JSON objects whose keys match the field names phone, password and
     * userType.
     */
    public class PhoneAccount implements Serializable{
        private String phone;
        private String password;
        private String userType;

        public String getPhone() {
            return phone;
        }

        public String getPassword() {
            return password;
        }

        public String getUserType() {
            return userType;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.UserPhoneDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.user_phone_list);
        dialog.setCanceledOnTouchOutside(false);
        // With both flags off, neither back nor outside touches close the dialog; only the cancel
        // text or a tap on a list entry dismisses it.
        dialog.setCancelable(false);
        WindowManager m = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(outMetrics);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window is centered and two thirds of the screen height tall, for example 1280 pixels
        // on a display 1920 pixels high.
        lp.height = outMetrics.heightPixels * 2 / 3;
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setAttributes(lp);

        cancelButton = (TextView) dialog.findViewById(R.id.tv_cancle);
        cancelButton.setOnClickListener(this);
        List<PhoneAccount> savedPhones = loadPhoneList(getActivity(), "user_phone_pwd");
        // With no saved accounts the method returns early, so the list gets no adapter or item
        // listener and shows nothing.
        if(savedPhones==null || savedPhones.size()==0){
            return dialog;
        }
        phones.clear();
        for(PhoneAccount pa : savedPhones){
            // Accounts saved under any other user type stay hidden.
            if(pa.getUserType().equals(AppConfig.userType)){
                phones.add(pa);
            }
        }

        phoneList = (ListView) dialog.findViewById(R.id.lv_user_phone_list);
        phoneList.setOnItemClickListener(this);
        adapter = new PhoneListAdapter(getActivity(), phones);
        phoneList.setAdapter(adapter);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public interface PhoneSelectListener{
        public void onPhoneSelected(String phone, String pwd);
    }


    public class PhoneListAdapter extends BaseAdapter {

        private List<PhoneAccount> phones;
        private Context context;

        public PhoneListAdapter(Context context, List<PhoneAccount> phones) {
            this.context = context;
            this.phones = phones;
        }

        @Override
        public int getCount() {
            return this.phones.size();
        }

        @Override
        public Object getItem(int position) {
            return this.phones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder of a recycled row when one is passed in, otherwise inflates a
            // row and stores a new holder as its tag; any exception is printed and the row is
            // returned as it stands.
            try {
                ViewHolder holder;
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(this.context)
                            .inflate(R.layout.item_userphone_list, null);
                    holder = new ViewHolder();
                    holder.phoneText = (TextView) convertView
                            .findViewById(R.id.tv_user_phone);
                    convertView.setTag(holder);
                }
                holder.phoneText.setText(this.phones.get(position).getPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView phoneText;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Within this class the listener is assigned only here, taken lazily from the host
        // activity when it implements PhoneSelectListener; if it does not, the selection is not
        // reported but the dialog still closes.
        PhoneAccount phoneAccount = (PhoneAccount) phoneList.getItemAtPosition(position);
        if (listener == null && getActivity() instanceof PhoneSelectListener) {
            listener = (PhoneSelectListener) getActivity();
        }
        if (listener != null) {
            listener.onPhoneSelected(phoneAccount.getPhone(), phoneAccount.getPassword());
        }
        this.getDialog().dismiss();
    }

}
