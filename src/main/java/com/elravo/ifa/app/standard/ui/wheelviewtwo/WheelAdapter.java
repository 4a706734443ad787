package com.elravo.ifa.app.standard.ui.wheelviewtwo;

/**
 * Supplies a WheelView with its item count, item text by index and the widest text length.
 */
public interface WheelAdapter {
     
     /**
      * Gets items count
      * @return the count of wheel items
      */
     public int getItemsCount();
     
     /**
      * Gets a wheel item by index.
      * 
      * @param index the item index
      * @return the wheel item text
      */
     public String getItem(int index);
     
     /**
      * Gets maximum length of wheel item.
      * 
      * @return the maximum length of wheel item text
      */
     public int getMaximumLength();
}
