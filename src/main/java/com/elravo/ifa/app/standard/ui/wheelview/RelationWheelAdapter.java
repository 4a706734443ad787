/*
 * Exposes the name of each PolicyRelationShip as a wheel item, one per list entry. Indexes outside
 * the list give null, and getMaximumLength returns the stored visibleItems unchanged, which
 * RelationPicker sets to 4.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import com.elravo.ifa.app.standard.model.PolicyRelationShip;

import java.util.List;

/**
 * Wheel adapter
 */
public class RelationWheelAdapter <T> implements WheelAdapter {

    private List<PolicyRelationShip> relations;

    // items length
    private int visibleItems;

    /**
     * Constructor
     * @param relations the list of relations
     * @param visibleItems the maximum item length
     */
    public RelationWheelAdapter(List<PolicyRelationShip> relations, int visibleItems) {
        this.relations = relations;
        this.visibleItems = visibleItems;
    }

    @Override
    public int getItemsCount() {
        // A null list throws here, and an empty list gives a wheel with no items.
        return relations.size();
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < relations.size()) {
            return relations.get(index).name;
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return visibleItems;
    }

}
