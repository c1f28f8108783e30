/*
 * Makes a set of buttons act like radio buttons through their selected state. Each added button
 * gets this object as its click listener. A click on an unselected button selects it, clears the
 * rest and tells the listener the new and old buttons. One button must be selected before clicks
 * arrive, because finding the current one throws when none is.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class ButtonSelectionGroup implements View.OnClickListener {
    
    private List<Button> buttons = new ArrayList<Button>(); 
    private SelectionListener listener;

    /**
     * Each id must resolve to a Button in the activity's layout, since the result is cast and
     * registered without a null check.
     */
    public void addButtonsFromIds(Activity act, int[] ids) {
        for (int id : ids) {
            Button b = (Button) act.findViewById(id);
            addButton(b);
        }
    }

    public void addButton(Button button) {
        buttons.add(button);
        button.setOnClickListener(this);
    }

    public int getSelectedIndex() {
        for (int i = 0; i < this.buttons.size(); i++) {
            if (buttons.get(i).isSelected()) 
                return i;
        }
        throw new IllegalStateException("no button selected.");
    }

    public Button getSelectedButton() {
        for (Button button : this.buttons) 
            if (button.isSelected()) 
                return button;
        throw new IllegalStateException("no button selected.");
    }

    public int getSelectedId() {
        return getSelectedButton().getId();
    }

    /**
     * Selects every button that carries the id and clears the rest; an unknown id leaves none
     * selected.
     */
    public void selectById(int id) {
        for (Button button : this.buttons) {
            button.setSelected(button.getId() == id);
        }
    }

    public void selectByIndex(int index) {
        for (int i = 0; i < this.buttons.size(); i++) 
            buttons.get(i).setSelected(i == index);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    public interface SelectionListener {
        void onSelectionChanged(View to, View from);
    }

    @Override
    public void onClick(View v) {
        View unselected = getSelectedButton();
        // Clicking the button that is already selected changes nothing and fires no callback.
        if (v.getId() == unselected.getId()) return;
        this.selectById(v.getId());
        if (listener != null) 
            this.listener.onSelectionChanged(v, unselected);
    }
}
