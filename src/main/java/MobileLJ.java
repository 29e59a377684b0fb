import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * This class handles the main application logic, as well as initializing the whole shabang.
 */

public class MobileLJ extends MIDlet implements CommandListener {

    // Static constants
    private static final String ABOUT_TITLE = "MobileLJ 1.0";
    private static final String ABOUT_TEXT = 
	"Copyright 2002 Sample Author <author@mail.example> under the terms of the GPL";
    private static final String LIST_PREFS = "Login Prefs";
    private static final String LIST_POST = "Post";
    private static final String LIST_ABOUT = "About";

    // Member data
    private String postUrl = null;
    private String requestPath = null;
    private String host = null;
    private Prefs preferences = null;
    private List mainMenuList;
    private Command selectCommand = new Command("Select", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.BACK, 1);
	
    /**
     * Startup code.  Runs when the application is first loaded.
     */ 

    protected void startApp()
    {
	boolean postAllowed = true;

	// ensure we've loaded the application descriptor file
	if (postUrl == null) 
	    postUrl = getAppProperty("postUrl");
	if (requestPath == null)
	    requestPath = getAppProperty("requestPath");
	if (host == null)
	    host = getAppProperty("host"); 

	// make sure we got good values
	if (postUrl == null || requestPath == null || host == null) {
	    postAllowed = false;
	}

	// load our preferences recordStore
	preferences = new Prefs();
	preferences.load();

	// build main menu
	mainMenuList = new List("Main Menu", List.IMPLICIT, 
				new String [] {LIST_PREFS, LIST_POST, LIST_ABOUT}, null);

	// arrange the menu items according to our credentials
	this.modifyList();

	// add commands to the list and show it!
	mainMenuList.setCommandListener(this);
	// Select is offered only when all three descriptor values were found.
	if (postAllowed)
	    mainMenuList.addCommand(selectCommand);
	mainMenuList.addCommand(exitCommand);
	// The menu must be current before die() runs. An Alert shown with setCurrent returns to the
	// current screen when dismissed, so the error lands back on the menu.
	Display.getDisplay(this).setCurrent(mainMenuList);
	if (!postAllowed)
	    this.die("No Post URL", "Your Java Application Descriptor seems invalid.  Try installing this app again.");
    }

    /** 
     * Called to pause the app.
     */
    public void pauseApp() 
    { 
    }  

    /**
     * Called to destroy the app.
     */

    public void destroyApp(boolean unconditional) 
    { 
    }

    /**
     * Handle a fatal error
     */
    private void die(String title, String details) 
    {
	Alert errorSplashScreen = new Alert(title, details, null, AlertType.ERROR);
	errorSplashScreen.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(errorSplashScreen);
    }

    /**
     * Handle user actions.
     */
    public void commandAction(Command c, Displayable d)
    {
	// check if the user selected an item
	if (c == List.SELECT_COMMAND || c == selectCommand) {
	    // Items are matched by text, not index, because modifyList reorders Post and Login Prefs.
	    String currentItem = mainMenuList.getString(mainMenuList.getSelectedIndex());
	    
	    if (LIST_PREFS.equals(currentItem)) {
		
		// show menu for username and password entry
		PrefsMenu prefsScreen = new PrefsMenu(this, mainMenuList, preferences);
		prefsScreen.show();
		
	    } else if (LIST_POST.equals(currentItem)) {

		// show a post form
		PostForm newPost = new PostForm(this, mainMenuList);
		newPost.setUrl(postUrl);
		newPost.setRequestPath(requestPath);
		newPost.setHost(host);
		newPost.show();
		
	    } else if (LIST_ABOUT.equals(currentItem)) {
		Alert aboutSplashScreen = new Alert(ABOUT_TITLE, ABOUT_TEXT, null, AlertType.INFO);
		aboutSplashScreen.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(aboutSplashScreen);
	    }
	    
	} else if (c == exitCommand) {
	    // This ends the MIDlet directly, and destroyApp is not called on this path.
	    notifyDestroyed();
	}
    }

    /**
     * Rebuilds the first menu items, putting 'Post' first once credentials are set.
     */
    public void modifyList()
    {
	// examine our credentials and place the post item accordingly
	preferences.load();

	// This needs at least two items. The list is built with three, and this method always puts two
	// back, so About stays last.
	mainMenuList.delete(0);
	mainMenuList.delete(0);
	mainMenuList.insert(0, LIST_PREFS, null);
	// Post goes first only when both username and password are non-empty, giving Post, Login
	// Prefs, About. Otherwise the order is Login Prefs, Post, About.
	if (!preferences.postworthy())
	    mainMenuList.insert(1, LIST_POST, null);
	else
	    mainMenuList.insert(0, LIST_POST, null);
	Display.getDisplay(this).setCurrent(mainMenuList);
    }
}
