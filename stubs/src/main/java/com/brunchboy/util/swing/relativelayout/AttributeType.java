package com.brunchboy.util.swing.relativelayout;

/**
 * Stand-in for the RelativeLayout library's AttributeType, which no registry serves: only the
 * constraint attributes and getName() that ui.animations uses.
 */
public enum AttributeType {
	LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom"),
	HORIZONTAL_CENTER("horizontalCenter"), VERTICAL_CENTER("verticalCenter");

	private final String fName;

	AttributeType(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}
}
