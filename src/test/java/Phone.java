import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts a MIDlet suite in MicroEmulator without a display, the way the phone does,
 * and acts on the current screen as the user does.
 */

public class Phone {

    private static final long WAIT_MILLIS = 10000;

    /**
     * Opens the descriptor and waits until the screens that its MIDlet asked for are shown.
     */

    public static void start(String jad) throws Exception
    {
	Headless.main(new String[] {jad});
	CountDownLatch shown = new CountDownLatch(1);
	// callSerially queues the countdown behind the display work the MIDlet has already asked for.
	// start returns once that work has run, or after 10 s, because the result of await is not
	// checked.
	display().getDisplay().callSerially(shown::countDown);
	shown.await(WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * The display of the current MIDlet.
     */

    private static DisplayAccess display()
    {
	return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /**
     * The current screen.
     */

    public static Displayable screen()
    {
	return display().getCurrent();
    }

    /**
     * Waits for the screen with this title to be current.
     */

    public static Displayable screen(String title) throws Exception
    {
	long end = System.currentTimeMillis() + WAIT_MILLIS;
	// The screen is null until the MIDlet first sets one. The loop polls every 20 ms for up to
	// WAIT_MILLIS (10 s).
	while (screen() == null || !title.equals(screen().getTitle())) {
	    if (System.currentTimeMillis() > end)
		fail("expected the screen " + title + ", shown: " + (screen() == null ? null : screen().getTitle()));
	    Thread.sleep(20);
	}
	return screen();
    }

    /**
     * The labels of a screen's commands, as its soft keys show them.
     */

    public static String[] commands(Displayable screen) throws Exception
    {
	Vector commands = commandsOf(screen);
	String[] labels = new String[commands.size()];
	for (int i = 0; i < labels.length; i++)
	    labels[i] = ((Command) commands.elementAt(i)).getLabel();
	return labels;
    }

    /**
     * Presses the command with this label on the current screen.
     */

    public static void press(String label) throws Exception
    {
	// The screen is read once, so the command is sent with the screen it was found on, even if the
	// current screen changes meanwhile.
	Displayable shown = screen();
	Vector commands = commandsOf(shown);
	for (int i = 0; i < commands.size(); i++) {
	    Command c = (Command) commands.elementAt(i);
	    // Labels must match exactly, and the first matching command wins.
	    if (c.getLabel().equals(label)) {
		display().commandAction(c, shown);
		return;
	    }
	}
	fail("no command " + label + " on " + shown.getTitle());
    }

    /**
     * A screen's commands: MicroEmulator keeps them package-private.
     */

    private static Vector commandsOf(Displayable screen) throws Exception
    {
	// getCommands is looked up on Displayable itself through reflection, because it is
	// package-private there.
	Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
	getCommands.setAccessible(true);
	return (Vector) getCommands.invoke(screen);
    }

    /**
     * The items of a list, in order.
     */

    public static String[] items(List list)
    {
	String[] items = new String[list.size()];
	for (int i = 0; i < items.length; i++)
	    items[i] = list.getString(i);
	return items;
    }

    /**
     * Highlights an item of the main menu and presses Select.
     */

    public static void select(String item) throws Exception
    {
	List menu = (List) screen("Main Menu");
	// An item that is not in the menu gives index -1, which List.setSelectedIndex rejects with
	// IndexOutOfBoundsException.
	menu.setSelectedIndex(Arrays.asList(items(menu)).indexOf(item), true);
	press("Select");
    }
}
