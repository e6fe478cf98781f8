/*
 * A controller that accepts every game callback and every AWT action, mouse and key event and
 * discards it, so it can stand wherever a controller is required but nothing should react. Only
 * the two yesno overloads differ: one returns false and the other never calls back.
 */
package com.ralretia.applet;

import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class DummyController extends AbstractController implements ActionListener, MouseListener, MouseMotionListener, KeyListener
{
	public void chat(String name, int chatmsg, int wid)
	{
	}
	
	public void chat(String name, String chatmsg, int wid)
	{
	}

	
	public void help(int helpmsg, Object[] array)
	{
	}
	
	public void help(String helpmsg, Object[] array)
	{
	}
	
	public void batchRepaint(boolean on)
	{
	}
	
	public void repaintView()
	{
	}
	
	public void alert(int alertmsg, Object[] array)
	{
	}
	
	public void setLastHand(boolean on)
	{
	}
	
	public void setMyTurn()
	{
	}
	
	public void fireStateChange()
	{
	}
	
	public void deckChanged()
	{
	}
	
	public void reset()
	{
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mouseDragged(MouseEvent e)
	{
	}
	
	public void mouseMoved(MouseEvent e)
	{
	}
	
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void setPlayerInfo(ClientPlayerInfoRequest req)
	{
	}

	@Override
	public void setFindInfo(ClientFindInfoRequest cfir)
	{
	}

	@Override
	public void beep(int n)
	{
	}

	/**
	 * Answers every question with no, so a caller that branches on the reply always takes its
	 * negative path.
	 */
	@Override
	public boolean yesno(int code, int tstring)
	{
		return false;
	}

	/**
	 * The callback is dropped, so code that continues only from inside it does not continue.
	 */
	@Override
	public void yesno(int question, View.ConfirmationDialogCallback callback)
	{
		
	}

	@Override
	public void stopAnimations()
	{
	}

	/**
	 * Takes the same arguments as help(String, Object[]) and, like it, shows nothing.
	 */
	public void chatError(String helpmsg, Object[] array)
	{
	}

}
