/*
 * Maps a karma value to one of five bands, then to a colour and a dot string for display.
 */
package com.ralretia.ui;

import java.awt.Color;

public class KarmaUtils
{
	private static final Character fDotChar=new Character('\u2022');
	
	/**
	 * Upper bounds of the bands; karma 45 falls in band 2 because 40 < 45 <= 60.
	 */
	private static final int[] fKarmaCategory={ 20, 40, 60, 80, 100};
	private static final Color[] fKarmaColors=
	{
		new Color(255,0,0),
		new Color(218,146,0),
		new Color(0,0,0),
		new Color(0,0,255),
		new Color(0,255,0),
	};
	
	public static int findKarmaCategory(final int karma)
	{
		for (int i=0; i < fKarmaCategory.length; i++)
		{
			if (karma <= fKarmaCategory[i])
			{
				return i;
			}
		}
		// Karma above 100 also falls back to band 0.
		return 0;
	}
	
	public static String getKarmaString(final int karmaCategory)
	{
		StringBuffer buf=new StringBuffer();
		// Band n yields n+1 dots, e.g. band 2 gives three.
		for (int i=0; i <= karmaCategory; i++)
		{
			buf.append(fDotChar);
		}
		return buf.toString();
	}
	
	public static Color getKarmaColor(final int karma)
	{
		return fKarmaColors[findKarmaCategory(karma)];
	}
	
	public static int getMinimumKarmaForCategory(final int karmaCategory)
	{
		// Lower edge of a band: band 2 gives 60 - 20 = 40.
		return fKarmaCategory[karmaCategory]-20;
	}
}
