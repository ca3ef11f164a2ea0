// Plain stand-in for the commercial JIDE class com.jidesoft.grid.ListSelectionModelGroup, which no
// package registry serves. It has only the members this project calls: the constructor and
// add(ListSelectionModel) (app.ui.BreachOverviewPanel).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Groups selection models like a ButtonGroup groups buttons: when something is selected in one
 * model, the selection of all other models in the group is cleared. Adding a model twice has no
 * further effect.
 */
public class ListSelectionModelGroup {

    private final List<ListSelectionModel> models = new ArrayList<>();
    private boolean clearing = false;

    private final ListSelectionListener listener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel source = (ListSelectionModel) e.getSource();
            if (clearing || source.isSelectionEmpty()) {
                return;
            }
            clearing = true;
            try {
                for (ListSelectionModel other : models) {
                    if (other != source) {
                        other.clearSelection();
                    }
                }
            } finally {
                clearing = false;
            }
        }
    };

    public ListSelectionModelGroup() {
    }

    public void add(ListSelectionModel model) {
        if (model == null) {
            return;
        }
        for (ListSelectionModel m : models) {
            if (m == model) {
                return;
            }
        }
        models.add(model);
        model.addListSelectionListener(listener);
    }
}
