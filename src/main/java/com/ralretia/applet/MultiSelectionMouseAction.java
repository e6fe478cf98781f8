/*
 * Toggles the selection of whatever item `begin` hits, and previews or restores that toggle while
 * the pointer moves. `begin` records the item's prior state. While dragging or on release, the
 * state is reverted when the pointer leaves the items and re-applied when it returns. `done` fires
 * the hit index.
 */
package com.ralretia.applet;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class MultiSelectionMouseAction implements View.MouseAction {
  /**
   * Index of the item returned by `hit` at press time, or -1 when the press missed every item.
   */
  private int hit = -1;
  private boolean selected = false;
  private Selectable object;

  public MultiSelectionMouseAction(Selectable s) {
    object = s;
  }

  public boolean begin(MouseEvent e, Point p) {
    hit = object.hit(p);
    if (hit != -1) {
      if (object.canSelect(hit)) {
        // The assignment keeps the pre-press state so `drag` and `end` can restore it: true means
        // the press deselected the item.
        if (selected = object.isSelected(hit)) {
          object.deselect(hit);
        } else {
          object.select(hit);
        }
      }

      return true;
    }
    return false;
  }

  public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
    int hit = -1;
    if (object.hit(first) != -1) {
      if (!object.canSelect(this.hit)) {
        return true;
      }
      // Pointer outside all items cancels the toggle by restoring the original state; back over an
      // item re-applies it.
      if ((hit = object.hit(cur)) == -1) {
        if (selected) {
          object.select(this.hit);
        } else {
          object.deselect(this.hit);
        }
      } else {
        if (selected) {
          object.deselect(this.hit);
        } else {
          object.select(this.hit);
        }
      }
      return true;
    }

    return false;
  }

  @Override
  public boolean end(MouseEvent e, Point p) {
    // Released off every item, so the press is undone; released on an item, the toggle from
    // `begin` stands.
    if (object.hit(p) == -1 && object.canSelect(hit)) {
      if (selected) {
        object.select(hit);
      } else {
        object.deselect(hit);
      }
    }

    return true;
  }

  @Override
  public void done(MouseEvent e) {
    object.fire(hit);
  }

  @Override
  public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {}
}
