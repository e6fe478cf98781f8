package com.ralretia.applet;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientTableRequest;

import java.util.List;

/**
 * Table-level operations common to game implementations
 *
 */
public interface Game
{
	/**
	 * Sets local player id
	 * @param id the local player id
	 */
	public void setMyID(int id);
	
	/**
	 * Sets players description
	 * @param players the list of local players
	 */
	public void setPlayers(List<PBGame.Player> players);
	
	/**
	 * Join a created table
	 * @param req the table join request
	 */
	public void join(ClientTableRequest req);
	
	/**
	 * Lurk on a table
	 * @param req the lurk request
	 */
	public void lurk(ClientLurkRequest req);

	/**
	 * Create a new table
	 * @param req the table creation request
	 */
	public void create(ClientTableRequest req);
	
	/**
	 * Resurrect an old table
	 * @param req the table resurrection request
	 */
	public void resurrect(ClientTableRequest req);
	
	/**
	 * Mark the current table as "Resurrected"
	 * @param resurrected whether the table is resurrected or not
	 */
	public void setResurrected(boolean resurrected);
	
	/**
	 * Returns whether the current table is resurrected
	 * @return true if the current table is resurrected, false otherwise
	 */
	public boolean isResurrected();
	
	/**
	 * Toggle local player as table leader
	 * @param val <code>true</code> for setting local player as table leader
	 */
	public void setTableLeader(boolean val);
	
	/**
	 * Set current table ID
	 * @param val the table ID
	 */
	public void setTableId(int val);
	
	/**
	 * Returns the ID of the current table
	 * @return the ID of the current table
	 */
	public int getTableId();

}
