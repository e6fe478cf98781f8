package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * An event of the engine, with an id and a type word.
 */
public class ActionEvent extends EventObject {

	/**
	 * Fixed at construction; the source is kept by EventObject.
	 */
	private final int fId;
	private final String fType;

	public ActionEvent(Object source, int id, String type) {
		super(source);
		fId = id;
		fType = type;
	}

	public int getID() {
		return fId;
	}

	public String getType() {
		return fType;
	}
}
