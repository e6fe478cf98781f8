/*
 * Runs a group of sprites as one animation, where each sprite's sequence number picks which
 * command drives it. Each frame, nextFrame runs the chosen command for each sprite and counts
 * sprites whose sequence is outside the command array as finished. The animation goes on while at
 * least one sprite still has a valid sequence. prepare hands the engine's game and view to every
 * command, end releases every command, and display paints each sprite through its own appearance.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.AnimationEngine;

import java.util.List;

/**
 * Animation that drives each sprite through the command indexed by its sequence.
 *
 */
public class SpriteAnimation extends Animation
{
	private Command [] fCommands;
	private List<NewSprite> fSprites;

	/**
	 * Per-sequence behaviour; execute also receives the running animation, and its boolean result
	 * is not read by nextFrame.
	 */
	public static interface Command
	{
		boolean execute(NewSprite s, SpriteAnimation current);

		void prepare(BaseGame game, View view);
		void release();
	}

	public SpriteAnimation(List<NewSprite> sprites, Command[] commands)
	{
		fCommands = commands;
		fSprites = sprites;
	}

	public void display(GraphicDevice g, int frame, int display)
	{
		View v = AnimationEngine.getInstance().getView();
		for (NewSprite s : fSprites)
		{
			s.getAppearance().paint(g, s, v);
		}
	}

	public void end(GraphicDevice g)
	{
		for (int i = 0; i < fCommands.length; i++)
		{
			fCommands[i].release();
		}

	}

	/**
	 * Example with two commands and sprites at sequences 0, 5 and -1: two are out of range, so end
	 * is 2 and 2 < 3 returns true. An empty sprite list returns false at once.
	 */
	public boolean nextFrame(GraphicDevice g, int frame)
	{
		int end = 0;
		for (NewSprite s : fSprites)
		{
			if (s.getSequence() < 0 || s.getSequence() >= fCommands.length)
			{
				end++;
				continue;
			}
			fCommands[s.getSequence()].execute(s, this);
		}

		return end < fSprites.size();
	}

	public void prepare(GraphicDevice g, int framnb)
	{
		View v = AnimationEngine.getInstance().getView();
		BaseGame game = (BaseGame)AnimationEngine.getInstance().getGame();
		// With no game or no view in the engine, no command is prepared.
		if (game == null || v == null)
		{
			return;
		}
		
		for (int i = 0; i < fCommands.length; i++)
		{
			fCommands[i].prepare(game, v);
		}
	}
}
