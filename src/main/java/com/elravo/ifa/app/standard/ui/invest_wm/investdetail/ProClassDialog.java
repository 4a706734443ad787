/*
 * Shows a picker of ProClassListModel options as a dialog pinned to the bottom of the screen, with
 * a two-column grid backed by a ProClassAdapter. The adapter is built in the constructor. onCreate
 * sets the content view before initViews finds the close button and the grid. When an option is
 * checked, the registered ProClassSelectedListener receives the model and the dialog closes.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProClassListModel;

import java.util.List;

public class ProClassDialog extends Dialog {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ProClassSelectedListener noticeAdapter;
    ProClassAdapter  proClassAdapter;


    public ProClassDialog(Context context, List<ProClassListModel> proClassModels) {
        super(context, R.style.SuperDialog);
       proClassAdapter = new ProClassAdapter(getContext(), proClassModels);
        proClassAdapter.setOnItemCheckedListener(new ProClassAdapter.ProClassCheckedListener() {
            @Override
            public void onItemChecked(View itemView, int position, ProClassListModel model) {
                // Without a registered listener, the adapter still stores the pick, but the dialog
                // stays open and nothing is reported.
                if(noticeAdapter != null){
                    noticeAdapter.onProClassSelected(model);
                    proClassAdapter.notifyDataSetChanged();
                    cancel();
                }
            }
        });
    }

    private  void initViews(){
        closeButton = (ImageView) findViewById(R.id.iv_delete);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans match the adapter's alternating left and right item types, so each grid row
        // pairs an even position with the odd one after it.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(proClassAdapter);
    }

    public void setNoticeAdapter(ProClassSelectedListener noticeAdapter) {
      this.noticeAdapter = noticeAdapter;
    }

    public interface  ProClassSelectedListener{
        void onProClassSelected(ProClassListModel proClassListModel);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, since findViewById only returns views from
        // the content set here.
        setContentView(R.layout.invest_select_dialog);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        initViews();
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show, which runs onCreate on the first
        // show. Clearing the decor view's padding lets the MATCH_PARENT width reach the screen
        // edges.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }


}
