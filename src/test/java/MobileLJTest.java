/*
 * Tests drive the MobileLJ MIDlet through MicroEmulator by way of Phone, so each test starts a
 * fresh MIDlet from the descriptor and begins at the main menu. Each step finds a screen by its
 * title, fills text fields, presses a command by its label and then checks the screen that
 * follows. PostTest reuses login() and JAD. The last test starts a copy of the descriptor with the
 * postUrl line removed.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MobileLJ's menu jobs, started from the built descriptor as the phone starts it.
 */

public class MobileLJTest {

    /**
     * The path is relative to the working directory, so the build must already have written the
     * descriptor under target.
     */
    static final String JAD = "target/MobileLJ.jad";

    @Before
    public void start() throws Exception
    {
	// Runs before every test and waits until the MIDlet's first screens are shown.
	Phone.start(JAD);
    }

    @Test
    public void startShowsTheMainMenu() throws Exception
    {
	assertEquals("MobileLJ", MIDletBridge.getCurrentMIDlet().getClass().getName());
	List menu = (List) Phone.screen("Main Menu");
	assertArrayEquals(new String[] {"Login Prefs", "Post", "About"}, Phone.items(menu));
	assertArrayEquals(new String[] {"Select", "Exit"}, Phone.commands(menu));
    }

    /**
     * Types a login into the prefs form and presses one of its commands.
     */

    static void login(String uid, String pwd, String command) throws Exception
    {
	Phone.select("Login Prefs");
	Form form = (Form) Phone.screen("Login Settings");
	// Fields are found by position: username at 0, password at 1; the label checks fail if the
	// form is reordered.
	TextField uidText = (TextField) form.get(0);
	TextField pwdText = (TextField) form.get(1);
	assertEquals("Username", uidText.getLabel());
	assertEquals("Password", pwdText.getLabel());
	uidText.setString(uid);
	pwdText.setString(pwd);
	Phone.press(command);
    }

    @Test
    public void loginPrefsAreSavedCancelledAndNeedBothFields() throws Exception
    {
	login("alice", "s3cret", "Cancel");
	assertArrayEquals(new String[] {"Login Prefs", "Post", "About"}, Phone.items((List) Phone.screen("Main Menu")));
	Phone.select("Login Prefs");
	// After Cancel the username field is empty again, so "alice" was not kept.
	assertEquals("", ((TextField) ((Form) Phone.screen("Login Settings")).get(0)).getString());
	Phone.press("Cancel");

	// An empty password leaves the menu order unchanged, so saving needs both fields.
	login("alice", "", "Save");
	assertArrayEquals(new String[] {"Login Prefs", "Post", "About"}, Phone.items((List) Phone.screen("Main Menu")));

	login("alice", "s3cret", "Save");
	// A complete save moves Post to the top of the menu.
	assertArrayEquals(new String[] {"Post", "Login Prefs", "About"}, Phone.items((List) Phone.screen("Main Menu")));
    }

    @Test
    public void aboutShowsTheCopyright() throws Exception
    {
	Phone.select("About");
	Alert about = (Alert) Phone.screen("MobileLJ 1.0");
	assertEquals("Copyright 2002 Sample Author <author@mail.example> under the terms of the GPL", about.getString());
    }

    @Test
    public void exitDestroysMobileLJ() throws Exception
    {
	Phone.press("Exit");
	assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void descriptorWithoutPostUrlShowsNoPostUrl() throws Exception
    {
	String jad = new String(Files.readAllBytes(Paths.get(JAD)), "UTF-8");
	// The regex drops each line starting with "postUrl:" up to its newline; such a line without a
	// trailing newline would stay.
	Files.write(Paths.get("target/NoPostUrl.jad"), jad.replaceAll("postUrl:.*\\n", "").getBytes("UTF-8"));
	Phone.start("target/NoPostUrl.jad");

	Alert alert = (Alert) Phone.screen("No Post URL");
	assertEquals("Your Java Application Descriptor seems invalid.  Try installing this app again.", alert.getString());
	Phone.press("OK");
	// Without a post URL the main menu offers only Exit and no Select.
	assertArrayEquals(new String[] {"Exit"}, Phone.commands(Phone.screen("Main Menu")));
    }
}
