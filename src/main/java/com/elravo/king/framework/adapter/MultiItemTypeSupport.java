package com.elravo.king.framework.adapter;

/**
 * Implement this interface to allow an adapter to support multiple item layouts and types.
 *
 * @param <T> the item type
 */
public interface MultiItemTypeSupport<T> {

    /**
     * Returns an integer to represent the type of row to create given the source item.
     *
     * @param position    position of the item
     * @param source item used to determine the row type
     * @return an integer to represent the row type
     */
    int getItemViewType(int position, T source);


    /**
     * Mapping between items and layout ids resources.
     * The layout id will be used to inflate the view for the given row.
     *
     * @param position    position of the item
     * @param source item to determine the layout id for
     * @return layout resource id for the current row
     */
    int getItemLayoutId(int position, T source);

    /**
     * Number of item view types; the adapter reports one more for the loading view.
     *
     * @return number of item view types
     */
    int getTypeCount();
}
