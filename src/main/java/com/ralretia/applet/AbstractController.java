package com.ralretia.applet;

import com.ralretia.gamelib.AnimationEngine;

/**
 * What controllers share: chat lines said to everyone, animations played on the view, and the
 * mute notice.
 */
public abstract class AbstractController implements Controller
{
	/** Chat line to everyone (whisper id -1). */
	public void chat(String player, int msg)
	{
		chat(player, msg, -1);
	}

	public void chat(String player, String key)
	{
		chat(player, key, -1);
	}

	public void animate(Animation a, int waittime) throws InterruptedException
	{
		animate(a, waittime, false);
	}

	/**
	 * Plays the animation over waittime frames, alone, on the engine's view, and returns when it
	 * has ended. Animations have no backward play: reversed is left to controllers whose
	 * animations know it.
	 */
	public void animate(Animation a, int waittime, boolean reversed) throws InterruptedException
	{
		AnimationEngine engine = AnimationEngine.getInstance();
		engine.register(a, waittime, engine.getView(), true, true);
	}

	/**
	 * Tells in the chat that the player was muted (blocked), or with null that I am muted by the
	 * one I wrote to.
	 */
	public void muted(String sndmute)
	{
		if (sndmute == null)
			chatError("chat.muted.me", new Object[0]);
		else
			chatError("chat.muted", new Object[] { sndmute });
	}
}
