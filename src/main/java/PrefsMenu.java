import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * This class represents the user's preferences login form.
 */

public class PrefsMenu implements CommandListener {

    // member data
    MIDlet midlet;
    Displayable backForm;
    Form prefForm;
    Prefs preferences;
    TextField uidText;
    TextField pwdText;
    Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    Command saveCommand = new Command("Save", Command.OK, 1);

    /**
     * Hidden so a menu always has its MIDlet, a return screen and a Prefs object.
     */
    private PrefsMenu() {}

    /**
     * Sets up a new Form item and initializes displayable components
     */

    public PrefsMenu(MIDlet parent, Displayable mainMenuList, Prefs prefsArg)
    {
	midlet = parent;
	backForm = mainMenuList;
	preferences = prefsArg;
	// TextField rejects initial text longer than 20 characters. Stored values come from these same
	// fields, so they fit.
	uidText = new TextField("Username", preferences.getUid(), 20, TextField.ANY);
	pwdText = new TextField("Password", preferences.getPwd(), 20, TextField.ANY);
	prefForm = new Form("Login Settings");
	prefForm.append(uidText);
	prefForm.append(pwdText);
	prefForm.addCommand(cancelCommand);
	prefForm.addCommand(saveCommand);
	prefForm.setCommandListener(this);
    }

    /**
     * Shows the preferences display
     */

    public void show()
    {
	Display.getDisplay(midlet).setCurrent(prefForm);
    }

    /**
     * Handle user actions.
     */

    public void commandAction(Command c, Displayable d)
    {
	if (c == cancelCommand) {
	    // drop everything we've typed and go back to the main menu
	    preferences.revert();
	    Display.getDisplay(midlet).setCurrent(backForm);
	} else if (c == saveCommand) {
	    preferences.setUid(uidText.getString());
	    preferences.setPwd(pwdText.getString());
	    preferences.store();
	    ((MobileLJ)midlet).modifyList();
	    Display.getDisplay(midlet).setCurrent(backForm);
	}
    }
}
