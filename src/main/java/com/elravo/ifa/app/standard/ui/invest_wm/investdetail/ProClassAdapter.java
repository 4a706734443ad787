/*
 * Lays out product classes as radio buttons in two alternating columns and tracks one selected
 * value. The constructor inserts a blank model at index 1 of the given list, and that position is
 * bound with an invisible button. getItemViewType returns position % 2, so even positions use the
 * left layout and odd ones use the right. Binding checks the button whose model value equals
 * selectedValue. Checking another button stores its value, rebinds every row so only one stays
 * checked, and then reports the choice to the listener.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProClassListModel;

import java.util.ArrayList;
import java.util.List;

public class ProClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    List<ProClassListModel> items;
    private LayoutInflater layoutInflater;
    /**
     * Starts as "0", so before any pick the item whose getValue returns "0" shows as checked.
     */
    private String selectedValue = "0";

    public ProClassAdapter(Context context, List<ProClassListModel> newItems) {
        this.context = context;
        if (newItems == null) {
            items = new ArrayList<>();
        } else {
            if(newItems.size()>0){
                // This changes the caller's list. With three items A, B, C it becomes A, blank, B,
                // C, so A and B sit on even positions and the blank and C sit on odd ones. Adding
                // at index 1 also works for a one-item list, because there the index equals the
                // size.
                newItems.add(1,new ProClassListModel());
            }
            items = newItems;
        }

        this.layoutInflater = LayoutInflater.from(context);
    }

    private ProClassCheckedListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View view1 = layoutInflater.inflate(R.layout.invests_select_item_left, parent, false);
                holder = new ProClassLeftHolder(view1);
                break;
            default:
                View view = layoutInflater.inflate(R.layout.invests_select_item_right, parent, false);
                holder = new ProClassRightHolder(view);
                break;
        }
        return holder;
    }

    public void setOnItemCheckedListener(ProClassCheckedListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Example: position 3 gives type 1, which onCreateViewHolder sends to its default branch and
     * the right-hand layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // position is captured as final for the listener below, so a callback reports the position
        // the row had at bind time.
        final ProClassListModel proClassListModel = items.get(position);
        if (holder instanceof  ProClassRightHolder) {

            if(position==1){
                ((ProClassRightHolder) holder).radioButton.setVisibility(View.INVISIBLE);
            }else{
                ((ProClassRightHolder) holder).radioButton.setVisibility(View.VISIBLE);
            }
            ((ProClassRightHolder) holder).radioButton.setText(proClassListModel.getName());
            ((ProClassRightHolder) holder).radioButton.setOnCheckedChangeListener(null);
            // setChecked runs only after the previous listener has been cleared, so restoring the
            // state of a recycled holder does not fire a callback meant for another row.
            if (selectedValue.equals(proClassListModel.getValue())) {
                ((ProClassRightHolder) holder).radioButton.setChecked(true);
            }else{
                ((ProClassRightHolder) holder).radioButton.setChecked(false);
            }
            // With no listener, buttons still toggle on screen but selectedValue never changes, so
            // the next rebind restores the old check.
            if(listener!=null){
                ((ProClassRightHolder) holder).radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                selectedValue = proClassListModel.getValue();
                                // The full refresh rebinds every row, which unchecks the
                                // previously selected button because its value no longer equals
                                // selectedValue.
                                notifyDataSetChanged();
                                listener.onItemChecked(((ProClassRightHolder) holder).radioButton, position, proClassListModel);
                        }



                    }
                });
            }


        } else {
            // Follows the same binding steps as the right-hand branch, applied to
            // ProClassLeftHolder.
            if(position==1){
                ((ProClassLeftHolder) holder).radioButton.setVisibility(View.INVISIBLE);
            }else{
                ((ProClassLeftHolder) holder).radioButton.setVisibility(View.VISIBLE);
            }
            ((ProClassLeftHolder) holder).radioButton.setText(proClassListModel.getName());
            ((ProClassLeftHolder) holder).radioButton.setOnCheckedChangeListener(null);
            if (selectedValue.equals(proClassListModel.getValue())) {
                ((ProClassLeftHolder) holder).radioButton.setChecked(true);
            }else{
                ((ProClassLeftHolder) holder).radioButton.setChecked(false);
            }
            if(listener!=null){
                ((ProClassLeftHolder) holder).radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            selectedValue = proClassListModel.getValue();
                            notifyDataSetChanged();
                            listener.onItemChecked(((ProClassLeftHolder) holder).radioButton, position, proClassListModel);
                        }


                    }
                });
            }
        }
    }

    class ProClassLeftHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;


        public ProClassLeftHolder(View itemView) {
            super(itemView);
            // Both holder classes read the button from R.id.rb_all, so each of the two layouts
            // must contain a RadioButton with that id.
            radioButton = (RadioButton) itemView.findViewById(R.id.rb_all);
        }
    }

    class ProClassRightHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        public ProClassRightHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb_all);
        }
    }

    public interface ProClassCheckedListener {

        /**
         * Called only when a button becomes checked, after selectedValue is updated and the rows
         * are refreshed.
         */
        void onItemChecked(View itemView, int position, ProClassListModel model);


    }
}
