package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class to display alert, yesno and dialog metadata in a modal
 * way within the game. The simplicity of the class is made to allow concrete
 * classes to implement them using View Card's or any other technology.
 **/

public abstract class DialogManager {
    private static Logger log = LoggerFactory.getLogger(DialogManager.class);

    protected View fView;
    
    protected boolean fAlert;
    protected Vector<Control> fAlertList;
    private Runnable fAlertCallback;
    
    protected boolean fYesno;
    protected boolean fYesnoResult;
    protected Vector<Control> fYesnoList;

    protected String fDialogID;
    protected boolean fDialog;
    protected boolean fDialogResult;
    protected Vector<Control> fDialogList;
    /**
     * -1 means no yes/no question is pending. killDialog and answering the question reset it to
     * -1.
     */
    protected int fYesNoID = -1;


    private View.ConfirmationDialogCallback fYesNoRunnable;
  
    /** Creates a dialog manager for the given view. */

    public DialogManager(View view) {
        super();
        fView = view;
    }

    /** Returns true if the model is showing a dialog (messagebox). */

    public boolean isDialogShown() {
        // Only one kind of dialog is shown at a time. The opening methods check these flags before
        // setting their own.
        return fAlert || fYesno || fDialog;
    }
	
    /** Paint the dialog box. */

    public abstract boolean paint(int index, GraphicContext g);

    /** Consume an event that otherwise would be trashed or not caught. */

    public void consume(InputEvent e) {

        if (e != null) {
            e.consume();
        }
    }

    /** Returns true if the input event was consumed. */

    public boolean isConsumed(InputEvent e) {
        return (e != null) && e.isConsumed();
    }

    /** Triggers a specific action by name. */

    public void actionPerformed(Object o, String action, InputEvent e) {

        if (!isConsumed(e) && isDialogShown()) {
            final String ESCAPE_KEY = "back";
            // Escape, mapped to the "back" action, also closes an alert. The animation abort
            // around killDialog makes sure animation is not running while the dialog shuts down.
            // The alert callback runs only after the dialog is closed and the event is consumed,
            // so the callback may open a new alert.
            if (fAlert && (action.equals("alert.ok") || action.equals(ESCAPE_KEY))) {
                fView.abortAnimation();
                killDialog();
                fView.unAbortAnimation(); 
                consume(e);
                invokeCallback(fAlertCallback);
            } else if (fYesno && (action.equals("yesno.yes") ||
                                  action.equals("yesno.no"))) {
                // The callback is given the answer and dropped, then the dialog is killed: a
                // thread waiting in yesno wakes and returns the answer.
                fYesnoResult = action.equals("yesno.yes");
                invokeCallback(fYesnoResult);
                fYesNoRunnable = null;
                fYesNoID = -1;
                killDialog();
                consume(e);
            }

            // Actions that do not match the current dialog are left unconsumed.
            return;
        }
    }
    
    public void invokeCallback(Runnable callback ){
        if ( callback != null ){
            try{
                callback.run();
            } catch( Exception ex ) {
                log.error("Alert exception",ex);
            }
        }
    }
    
    
    public void invokeCallback(boolean yesnoResult) {
        if (fYesNoRunnable != null){
            try {
                
                fYesNoRunnable.call(yesnoResult);
                
            } catch( Exception ex ) {
                log.error("Yesno exception",ex);
            }
        }
    }

    /** Key pressed to switch to ok or cancel button. */

    public void keyPressed(KeyEvent e) {

        if (!isConsumed(e) && isDialogShown()) {
        
            int newKeyCode = e.getKeyCode();

            if (newKeyCode == KeyEvent.VK_ENTER) {
                Control c = getConfirmationButton();
      
                if (c != null) {
                    // The confirmation and cancellation controls are assumed to be ButtonControl.
                    // Any other type throws ClassCastException.
                    ButtonControl ok = (ButtonControl)c;
                    ok.buttonPress();
                    e.consume();
                }
      
            } else if (newKeyCode == KeyEvent.VK_ESCAPE) {
                Control c = getCancellationButton();
                if (c != null) {

                    ButtonControl cancel = (ButtonControl)c;
                    cancel.buttonPress();
                    e.consume();
                }
            }
      
            return;
        }
    }

    public void keyReleased(KeyEvent e){
        
        if(!isConsumed(e) && isDialogShown()) {

            int newKeyCode = e.getKeyCode();
            
            if(newKeyCode==KeyEvent.VK_ENTER) {

                Control c = getConfirmationButton();

                if(c!=null) {
                    ButtonControl ok = (ButtonControl)c;
                    ok.buttonUnpress(e);
                    e.consume();
                }

            } else if(newKeyCode==KeyEvent.VK_ESCAPE) {

                Control c = getCancellationButton();
                if (c != null) {
                    ButtonControl cancel = (ButtonControl)c;
                    // Cancel is only released if it is still pressed. This avoids releasing it
                    // when the matching press was not handled here.
                    if (cancel.getState()) {
                        cancel.buttonUnpress(e);
                        e.consume();
                    }
                }
            }

            return;
        }
    }



    /** Return the confirmation button. */

    protected abstract Control getConfirmationButton();

    /** Return the canceling button. */

    protected abstract Control getCancellationButton();

    /**
     * Returns the <b>Control</b> having this name within the parameters.
     * List of controls from this <b>View</b>.
     */

    protected Control getControlByName(String name, Iterable<Control> amongControls) {
        if (amongControls != null)
            for (Control c:amongControls) {
                if (c.getName().equals(name))
                    return c;
            }

        return null;
    }

    /**
     * Works immediately to display a dialog box.
     * @param title the dialog title
     */

    public boolean dialog(String title, boolean detach, UIProperties dialog, String id) {

        // A dialog only opens when no alert, yes/no or dialog is shown. Otherwise this returns
        // false right away.
        if (!fAlert && !fYesno && !fDialog) {
            fDialog = true;
            fDialogID = id;
            initializeDialog(title);
      
            if (detach) {
                // Wait for the dialog on a separate thread
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // In detached mode the caller gets true at once. The real result lands
                            // in fDialogResult only if a subclass sets it before killDialog.
                            waitDialog();
                        }
                    }).start();
                return true;
            } else {
                fDialogResult = waitDialog();
                return fDialogResult;
            }
        }

        return false;
    }
    
    /** Works immediately to display a yes/no dialog box. */

    public boolean yesno(String title, String text) {

        // Unlike dialog(), this only checks alerts and yes/no, so it can open while a general
        // dialog is shown.
        if (!fAlert && !fYesno) {
            fYesno = true;
            initializeYesNoDialog(title, text);
            // This blocks the calling thread until killDialog clears fYesno.
            waitYesNoDialog();
            boolean result = fYesnoResult;
            fYesnoResult = false;
            return result;
        } else
            return false;
    }

    /** 
     * Works immediately to display a dialog box. The message itself is
     * a string key of the applet ressources, parameters may be specified
     * and are expected to be in the order such as "{0}{1}" in the message
     * definition.
     */

    protected synchronized void internalAlert(int alertmsg, Object[] array, Runnable runnable) {
        // The title and text are looked up under "alert.title.<n>" and "alert.text.<n>". For
        // example, code 5 uses "alert.title.5" and "alert.text.5".
        String titlekey = "alert.title." + alertmsg;
        String title = fView.getStrings().getString(titlekey);

        String key = "alert.text." + alertmsg;
        String msgformat = fView.getStrings().getString(key);

        String message = fView.format(msgformat, array);
        alertNoWait(title, message, runnable);
    }

    /** Works immediately to display a dialog box and returns. */

    public void alertNoWait(String title, String message, Runnable runnable) {

        // A new alert is dropped silently while an alert or yes/no is showing. Its callback is
        // then never run.
        if (!fAlert && !fYesno) {
            fAlert = true;
            fAlertCallback = runnable;
            System.out.println("ALERT ENGAGED");
            initializeAlertDialog(title, message);
        } 
    }

    /** 
     * Works immediately to display a yesno dialog box. Allows to specify
     * whether or not the dialog is to be detached from current thread in order
     * to run in thread instead of application thread.
     */

    public boolean yesno(final String title, final String text, boolean detach,
                         int yesnoID) {
        fYesNoID = yesnoID;
        if (detach) {
            // Show the yes/no dialog on a separate thread
            new Thread(new Runnable() {
                    @Override
                    public void run() {
                        yesno(title, text);
                    }
                }).start();
            // In detached mode this returns the result left over from earlier, which is normally
            // false, not this question's answer.
            return fYesnoResult;
        } else {
            return yesno(title, text);
        }
    }

    public void yesno(final String title, final String text, View.ConfirmationDialogCallback runnable) {
        // A question asked while an alert or yes/no is showing is dropped, as yesno(title, text)
        // drops it, and the shown question keeps its callback.
        if (fAlert || fYesno)
            return;
        fYesNoRunnable  = runnable;
        // The answer is delivered only through the callback. The dialog is opened on a new thread
        // because yesno blocks.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    yesno(title, text);
                }
            }).start();
    }
        

    /** Dialog initialization. */

    protected abstract void initializeDialog(String title);

    /** Yesno Dialog initialization. */

    protected abstract void initializeYesNoDialog(String title, String message);

    /** Alert Dialog initialization. */

    protected abstract void initializeAlertDialog(String title, String message);

    /** Waits until the yesno is resolved. */

    public synchronized void waitYesNoDialog() {

        try {
            while (fYesno)
                wait();
        } catch (InterruptedException ie) {
            // An interrupt ends the wait as "no", but fYesno stays set.
            fYesnoResult = false;
        }
    }

    /** Waits until the dialog is resolved. */

    public synchronized boolean waitDialog() {

        try {
            while (fDialog)
                wait();
        } catch (InterruptedException ie) {
            // An interrupt clears the dialog flag, so later dialogs can open.
            fDialog = false;
        }

        return fDialogResult;
    }

    /** Waits until the current alert is resolved. */

    public synchronized void waitAlert() {

        try {
            while (fAlert)
                wait();
        } catch (InterruptedException ie) {
            fAlert = false;
        }
    }

    /** Closes the current alert, yesno or dialog and wakes up the waiting threads. */

    public synchronized void killDialog() {
        // Every kind of dialog is cleared at once. The UI is shut down before notify, so a woken
        // waiter already sees the dialog gone.
        fYesNoID = -1;
        fDialogID = null;

        if (fAlert)
            fAlert = false;
      
        if (fYesno)
            fYesno = false;


        if (fDialog)
            fDialog = false;

        shutdownDialog();
        // Every thread waiting on this manager wakes, whichever kind of dialog it waits for.
        notifyAll();
    }
	
    /** Kill alert/yesno view and cards. */

    public abstract void shutdownDialog();

}
