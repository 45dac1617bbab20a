/*
 * Stand-in for the Vserv ad SDK that GameMIDlet calls. It shows no ad and fetches nothing: it only
 * hands control back to the MIDlet as the SDK does once its start ad is done.
 */
package main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    // true once the MIDlet's own start has run; startApp and pauseApp then go straight to it
    public static boolean startMainApp = false;

    private GameMIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = (GameMIDlet) midlet;
    }

    public void showAtStart()
    {
        midlet.constructorMainApp();
        startMainApp = true;
        midlet.startMainApp();
    }
}
