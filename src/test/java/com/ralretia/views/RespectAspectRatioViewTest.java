/*
 * Checks that a RespectAspectRatioView fits its 400x300 layout into the window with one scale
 * factor and centers it between bars. It also checks that mouse clicks are mapped through the same
 * scale and offset, and that clicks are ignored while a dialog is open.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.ui.controls.SpinnerControl;
import com.ralretia.ui.controls.UITestView;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.Test;

class RespectAspectRatioViewTest {

	static class AspectView extends RespectAspectRatioView {
		AspectView() {
			super(new Dimension(1000, 600), new Dimension(400, 300), null);
		}

		public String getUIFile() {
			return "controls.ui";
		}

		public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
			return null;
		}

		/**
		 * Sends a left-button press and release at the given window pixel.
		 */
		void click(int x, int y) {
			MouseEvent e = new MouseEvent(getContainer(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
			mousePressed(e);
			mouseReleased(e);
		}
	}

	@Test
	void scalesAndLetterboxesTheLayoutAndBlocksInputUnderADialog() throws Exception {
		GameHelper.setDelegate(UITestView.DELEGATE);
		AspectView v = new AspectView();
		v.setControlFactory(new AppsControlFactory());
		v.installUI();
		UITestView.paint(v, 1000, 600);
		// 1000/400 = 2.5 and 600/300 = 2, and the smaller factor, 2, is used. The layout is then
		// 800 wide, and the 200 spare pixels make a 100-pixel bar, 50 layout units, on each side.
		assertEquals(2.0f, v.getScaleRatio());
		SpinnerControl spin = (SpinnerControl) v.getControlByName("spin");
		// drawn in screen pixels: twice its layout place, 50 units of bar on each side
		assertEquals(new Rectangle(2 * (50 + 220), 2 * 250, 2 * 100, 2 * 20), spin.getBounds());
		assertEquals(new Rectangle(2 * (50 + 300), 0, 2 * 20, 2 * 200), v.getControlByName("scroll").getBounds());
		spin.setModel(new SpinnerNumberModel(0, 0, 9, 1));
		v.click(2 * (50 + 320) - 5, 2 * 250 + 5); // its "+", at the right end
		assertEquals(1, spin.getModel().getValue());

		v.openDialog("dlg");
		// The same click lands on the spinner's "+", but with the dialog open the value stays 1.
		v.click(2 * (50 + 320) - 5, 2 * 250 + 5);
		assertEquals(1, spin.getModel().getValue());
		v.closeDialog("dlg");

		// The new factor is the smaller of 400/400 and 600/300, which is 1, and the 300-high
		// layout leaves 300 of the 600 pixels for the bars.
		v.reSize(new Dimension(400, 600)); // ratio 1, 150 of bar above and below
		UITestView.paint(v, 400, 600);
		assertEquals(new Rectangle(220, 150 + 250, 100, 20), spin.getBounds());
		v.click(320 - 5, 150 + 250 + 5);
		assertEquals(2, spin.getModel().getValue());
		v.click(320 - 5, 250 + 5); // where it would be without the bar
		assertEquals(2, spin.getModel().getValue());
	}
}
