/*
 * Entry point that first runs a start-up ad through VservManager and only then starts the game.
 * startApp checks VservManager.startMainApp: while it is false, the first call builds the ad
 * configuration and shows the ad. Once it is true, startMainApp creates the game canvas one time,
 * reads JAD properties into the static flags, and shows the canvas. pauseApp and destroyApp
 * forward to the canvas. startMainApp reads properties through getInstance(), so
 * constructorMainApp must already have set instance.
 */
package main;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameContext;
import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet 
{
    // Static variables for instance and flags
    public static GameMIDlet instance = null;
    private GameCanvas _gameScreen;
    public static boolean cheatEnabled = false;
    public static boolean motoKeys = false;
    public static boolean appStarted = false;
    public static boolean roundSaving = false;
    public static boolean upsellActive;
    public static String upsellUrl;
    public static String version;
    public static String clientLogoEnabled;
    // Instance variables
    int wapType;
    boolean upsellEnabled;

    public static GameMIDlet getInstance() {
        return instance;
    }

    public void startMainApp() {
        // Check if the main screen is not initialized
        if (_gameScreen == null) {
        	// Everything inside this branch runs only once, because the canvas is null only until
        	// this assignment.
        	_gameScreen=new  GameContext(this);
        	version = this.getAppProperty("MIDlet-Version");
            clientLogoEnabled = getInstance().getAppProperty("CLIENT-LOGO-ENABLE");

            // get 'wap' environment from jad
            String tmp;

            // The Glu-prefixed key takes priority, and the unprefixed key is only a fallback. The
            // same pattern is used for the upsell flag and URL.
            tmp = this.getAppProperty("Glu-Wap-Type");
            if (tmp == null) {
                tmp = this.getAppProperty("Wap-Type");
            }
            if (tmp != null) {
                // The value is trimmed before parsing, but a non-numeric value still makes
                // parseInt throw NumberFormatException.
                wapType = Integer.parseInt(tmp.trim());
            } else {
                wapType = 0; // Default if property not found
            }

            // get whether wap upsell is enabled
            tmp = this.getAppProperty("Glu-Upsell-Enabled");
            if (tmp == null) {
                tmp = this.getAppProperty("Upsell-Enabled");
            }
            // The match is exact and case-sensitive, so "True" leaves upsellEnabled false.
            if (tmp != null && tmp.equals("true")) {
                upsellEnabled = true;
            }

            // get the URL for wap upsell
            upsellUrl = this.getAppProperty("Glu-Upsell-URL");
            if (upsellUrl == null) {
                upsellUrl = this.getAppProperty("Upsell-URL");
            }

            // see if activate upsell
            if (wapType == 2 && upsellEnabled && upsellUrl != null) {
                // If the URL is one character or shorter, for example "x", upsellActive is left as
                // it was rather than set to false.
                if (upsellUrl.length() > 1) {
                    upsellActive = true;
                }
            } else {
                upsellActive = false;
            }

            tmp = getInstance().getAppProperty("CHEAT-ENABLE");
            if (tmp != null && tmp.equals("true")) {
                cheatEnabled = true;
            } else {
                cheatEnabled = false;
            }

            tmp = getInstance().getAppProperty("MOTO-KEYS");
            if (tmp != null && tmp.equals("true")) {
                motoKeys = true;
            } else {
                motoKeys = false;
            }

            tmp = getInstance().getAppProperty("ROUND-SAVING");
            if (tmp != null && tmp.equals("true")) {
                roundSaving = true;
            } else {
                roundSaving = false;
            }

            Display.getDisplay(this).setCurrent(_gameScreen);
        } else {
            // A later startApp, such as after a pause, only tells the existing canvas it is
            // visible again.
            _gameScreen.showNotify(); // Call showNotify if already running
        }
    }

    public void destroyMainApp(boolean unconditional) {
        // the game screen is made once the start-up ad hands over to startMainApp
        if (_gameScreen != null) {
            // The value 3 is passed to the canvas's lifecycle handler on destroy.
            _gameScreen.handleLifecycle(3);
        }
    }

    public void pauseMainApp() {
        _gameScreen.hideNotify(); // Call hideNotify to handle pause
    }

    public void pauseApp() {
        // While the start-up ad is still in control, there is no game canvas to pause, so the call
        // is ignored.
        if (!VservManager.startMainApp) {
            return;
        }
        this.pauseMainApp();
    }

    public void destroyApp(boolean unconditional) {
        this.destroyMainApp(unconditional);
    }

    protected void startApp() {
        if(VservManager.startMainApp){
            this.startMainApp();
        }else if(!isStartInstanceRunning){
            isStartInstanceRunning=true;
            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId", "YOUR_APP_ID");
            configHashTable.put("vservParam", "sf=Getjar");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("categoryId", "18");
            // The ad manager receives this MIDlet and the configuration table built just above.
            VservManager instanceVserv = new VservManager(this, configHashTable);
            instanceVserv.showAtStart();
        }


    }

    static boolean isStartInstanceRunning = false;
    static Hashtable configHashTable;

    public void constructorMainApp() {
        wapType = 0;
        upsellEnabled = false;
        // Sets the shared instance that getInstance() returns, which startMainApp relies on.
        instance = this;
            
    }

}
