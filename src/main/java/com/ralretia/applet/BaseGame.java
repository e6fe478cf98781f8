package com.ralretia.applet;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What every table game keeps of its table: the players, which one is me, the table id and the
 * leader and resurrection flags. Joining, lurking and creating are the game's own.
 */
public abstract class BaseGame implements Game
{
	private final Map<Integer, Player> fPlayers = new LinkedHashMap<Integer, Player>();
	private int fMyID = -1;
	private boolean fResurrected;
	private boolean fTableLeader;
	private int fTableId = -1;

	/** The name without its tildes. */
	public static String removeTilde(String s)
	{
		return s == null ? null : s.replace("~", "");
	}

	public void setMyID(int id)
	{
		fMyID = id;
	}

	public synchronized void setPlayers(List<PBGame.Player> players)
	{
		fPlayers.clear();
		for (PBGame.Player p : players)
			fPlayers.put(p.getId(), new Player(p.getId(), p.getName()));
	}

	/** The player of that id at the table, or null. */
	public synchronized Player getPlayerFromID(int id)
	{
		return fPlayers.get(id);
	}

	public Player getMe()
	{
		return getPlayerFromID(fMyID);
	}

	public void setResurrected(boolean resurrected)
	{
		fResurrected = resurrected;
	}

	public boolean isResurrected()
	{
		return fResurrected;
	}

	public void setTableLeader(boolean val)
	{
		fTableLeader = val;
	}

	public boolean isTableLeader()
	{
		return fTableLeader;
	}

	public void setTableId(int val)
	{
		fTableId = val;
	}

	public int getTableId()
	{
		return fTableId;
	}
}
