package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.ui.controls.SpinnerControl;
import com.ralretia.ui.controls.UITestView;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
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
		assertEquals(2.0f, v.getScaleRatio());
		SpinnerControl spin = (SpinnerControl) v.getControlByName("spin");
		assertEquals(50 + 220, spin.getBounds().x); // centred: 50 units of bar on each side
		spin.setModel(new SpinnerNumberModel(0, 0, 9, 1));
		v.click(2 * 360, 2 * 260); // its "+" in screen pixels
		assertEquals(1, spin.getModel().getValue());

		v.openDialog("dlg");
		v.click(2 * 360, 2 * 260);
		assertEquals(1, spin.getModel().getValue());
		v.closeDialog("dlg");
		v.click(2 * 360, 2 * 260);
		assertEquals(2, spin.getModel().getValue());

		v.reSize(new Dimension(800, 600));
		UITestView.paint(v, 800, 600);
		assertEquals(220, spin.getBounds().x);
	}
}
