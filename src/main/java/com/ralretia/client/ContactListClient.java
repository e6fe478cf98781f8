/*
 * Wraps a ContactList behind synchronized methods and tells registered listeners after each
 * change: adding a new id, removing a buddy, or replacing the whole list from a server request.
 * Listeners always receive the current list object, which handle swaps out entirely.
 */
package com.ralretia.client;

import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.req.ClientBuddyListRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactListClient {

	private static final Logger log = LoggerFactory.getLogger(ContactListClient.class);

	private List<ContactChangeListener> changeListeners = new ArrayList<>();
	private ContactList contactList;
	
	public ContactListClient(ContactList list)
	{
		contactList = list;
	}
	
	public void addListener(ContactChangeListener l)
	{
		changeListeners.add(l);
	}
	
	public void removeListener(ContactChangeListener l)
	{
		changeListeners.remove(l);
	}
	
	/**
	 * Returns true if at least one listener ran without throwing; a failing listener is logged and
	 * the rest still run, and with no listeners the result is false.
	 */
	public synchronized boolean fireContactChanged()
	{
		boolean fired = false;
		for (ContactChangeListener l : changeListeners)
		{
			try
			{
				l.contactChanged(contactList);
				fired = true;
			}
			catch (Exception e)
			{
				log.error("exception in contact listener", e);
			}
		}
		return fired;
	}
	
	public synchronized boolean exists(int id)
	{
		return contactList.contains(id);
	}
	
	public synchronized void add(int bid, String name)
	{
		// An id already present is ignored and no event fires.
		if (!exists(bid))
		{
			contactList.add(-1, bid, 0, null, name);
			fireContactChanged();
		}
	}
	
	public synchronized BuddyList.Buddy findByIndex(int index)
	{
		// Retrieves a Buddy by its position; null if the entry there has no buddy id
		BuddyList.Buddy found = null;
		int i = 0;
		Enumeration<BuddyList.Buddy> el = contactList.elements();
		while (el.hasMoreElements())
		{
			BuddyList.Buddy b = el.nextElement();
			// Index 2 looks only at the third entry; if its buddy id is -1, the walk runs on to
			// the end and returns null.
			if (i == index && b.getBuddyId() != -1)
			{
				found = b;
				break;
			}
			i++;
		}
		return found;
	}
	
	public synchronized BuddyList.Buddy findByEntryID(int id)
	{
		return contactList.get(id);
	}
	
	public synchronized BuddyList.Buddy findByUserID(int id)
	{
		return contactList.getByID(id);
	}
	
	public synchronized void handle(ClientBuddyListRequest req)
	{
		contactList = req.getBuddyList();
		fireContactChanged();
	}
	
	public synchronized void remove(BuddyList.Buddy buddy)
	{
		// The entry is looked up by buddy id, then removed by that entry's own id.
		BuddyList.Buddy b = contactList.getByID(buddy.getBuddyId());
		if (b != null)
		{
			contactList.remove(b.getId());
			fireContactChanged();
		}
	}
}
