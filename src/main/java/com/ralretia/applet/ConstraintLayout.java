package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view's layout: each constraint ties one edge or centre of a control to an edge or centre
 * of another control (or of the container, "_container"), plus an offset. A constraint reads
 * "&lt;attr&gt;, &lt;offset&gt;, &lt;anchor&gt;", e.g. "right, -10, _container"; attributes are
 * left, right, top, bottom, horizontalCenter and verticalCenter. A control keeps its size along
 * an axis unless both its edges are constrained; its size is the preferred size when it has
 * one. Controls without constraints keep their "&lt;name&gt;.draw.r" (set again, as every control
 * is laid out), or their bounds when they have none (a control its owner places).
 * <p>
 * The container, "draw.r", offsets and preferred sizes are in layout units; the controls'
 * bounds are in screen pixels, the layout units times the screen ratio.
 */
public class ConstraintLayout {

	private static final Logger log = LoggerFactory.getLogger(ConstraintLayout.class);

	public static final String CONTAINER = "_container";

	private final Map<String, Map<String, String>> fConstraints = new HashMap<String, Map<String, String>>();
	private float fScreenRatio = 1.0f;
	private UIProperties fUI;

	/** The screen pixels per layout unit. */
	public void setScreenRatio(float ratio) {
		fScreenRatio = ratio;
	}

	public synchronized void addConstraint(String control, String attr, String constraint) {
		Map<String, String> m = fConstraints.get(control);
		if (m == null)
			fConstraints.put(control, m = new LinkedHashMap<String, String>());
		m.put(attr, constraint);
	}

	public synchronized void removeConstraint(String control, String attr) {
		Map<String, String> m = fConstraints.get(control);
		if (m != null)
			m.remove(attr);
	}

	public synchronized void removeConstraints(String control) {
		fConstraints.remove(control);
	}

	public synchronized void layout(Collection<Control> controls, Rectangle container, UIProperties ui) {
		fUI = ui;
		container = new Rectangle(scale(container.x), scale(container.y), scale(container.width), scale(container.height));
		Map<String, Control> byName = new HashMap<String, Control>();
		for (Control c : controls)
			byName.put(c.getName(), c);
		Set<String> done = new HashSet<String>();
		for (Control c : controls)
			place(c, byName, container, done, new HashSet<String>());
	}

	private int scale(int v) {
		return Math.round(v * fScreenRatio);
	}

	private void place(Control c, Map<String, Control> byName, Rectangle container, Set<String> done, Set<String> visiting) {
		String name = c.getName();
		Map<String, String> m = fConstraints.get(name);
		if (done.contains(name))
			return;
		Rectangle r = GraphicUtilities.getRectangle(fUI, name + ".draw.r");
		if (r == null)
			r = new Rectangle(c.getBounds());
		else
			r.setBounds(container.x + scale(r.x), container.y + scale(r.y), scale(r.x + r.width) - scale(r.x), scale(r.y + r.height) - scale(r.y));
		if (m == null || m.isEmpty()) {
			// set again all the same: controls work out their inner geometry in setBounds
			c.setBounds(r.x, r.y, r.width, r.height);
			done.add(name);
			return;
		}
		if (!visiting.add(name)) {
			log.error("Circular layout constraints through {}", name);
			return;
		}
		Dimension pref = c.getPreferredSize();
		if (pref != null)
			r.setSize(scale(pref.width), scale(pref.height));
		int[] x = axis(m, "left", "right", "horizontalCenter", r.x, r.width, byName, container, done, visiting);
		int[] y = axis(m, "top", "bottom", "verticalCenter", r.y, r.height, byName, container, done, visiting);
		c.setBounds(x[0], y[0], x[1], y[1]);
		done.add(name);
	}

	/** Position and size along one axis. */
	private int[] axis(Map<String, String> m, String low, String high, String center, int pos, int size,
			Map<String, Control> byName, Rectangle container, Set<String> done, Set<String> visiting) {
		Integer l = value(m.get(low), byName, container, done, visiting);
		Integer h = value(m.get(high), byName, container, done, visiting);
		Integer ce = value(m.get(center), byName, container, done, visiting);
		if (l != null && h != null)
			return new int[] { l, h - l };
		if (l != null)
			return new int[] { l, size };
		if (h != null)
			return new int[] { h - size, size };
		if (ce != null)
			return new int[] { ce - size / 2, size };
		return new int[] { pos, size };
	}

	private Integer value(String constraint, Map<String, Control> byName, Rectangle container, Set<String> done,
			Set<String> visiting) {
		if (constraint == null)
			return null;
		String[] parts = constraint.split(",");
		if (parts.length != 3) {
			log.error("Bad constraint: {}", constraint);
			return null;
		}
		String attr = parts[0].trim();
		int offset = Integer.parseInt(parts[1].trim());
		String anchor = parts[2].trim();
		Rectangle a;
		if (anchor.equals(CONTAINER)) {
			a = container;
		} else {
			Control c = byName.get(anchor);
			if (c == null) {
				log.error("Constraint anchor not found: {}", anchor);
				return null;
			}
			place(c, byName, container, done, visiting);
			a = c.getBounds();
		}
		int v;
		if (attr.equals("left"))
			v = a.x;
		else if (attr.equals("right"))
			v = a.x + a.width;
		else if (attr.equals("top"))
			v = a.y;
		else if (attr.equals("bottom"))
			v = a.y + a.height;
		else if (attr.equals("horizontalCenter"))
			v = a.x + a.width / 2;
		else if (attr.equals("verticalCenter"))
			v = a.y + a.height / 2;
		else {
			log.error("Unknown constraint attribute: {}", attr);
			return null;
		}
		return v + scale(offset);
	}
}
