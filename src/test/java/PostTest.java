import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Post: the entry goes to the journal server stand-in on the descriptor's port, and its answer is shown.
 */

public class PostTest {

    private JournalServer journal;

    @Before
    public void start() throws Exception
    {
	Phone.start(MobileLJTest.JAD);
    }

    @After
    public void stop()
    {
	// journal is null when no server was started, or when a test stopped its server and cleared
	// the field, so it is never stopped twice.
	if (journal != null)
	    journal.server.stop(0);
    }

    /**
     * Writes an entry in the post form, presses Post and returns the Results alert's text.
     */

    static String post(String subject, String entry) throws Exception
    {
	Phone.select("Post");
	// Field 0 is skipped. The subject goes in field 1 and the entry text in field 2.
	Form form = (Form) Phone.screen("New Journal Entry");
	((TextField) form.get(1)).setString(subject);
	((TextField) form.get(2)).setString(entry);
	Phone.press("Post");
	return ((Alert) Phone.screen("Results")).getString();
    }

    @Test
    public void postReachesTheServerAndShowsItsAnswer() throws Exception
    {
	// 8088 has to be the port in the descriptor's postUrl.
	journal = new JournalServer(8088, new String[] {"alice:s3cret", "zoe:Žluť kůň"});
	MobileLJTest.login("alice", "s3cret", "Save");
	// Entries are numbered from a server made new for this test, so the first post is Entry 1.
	assertEquals("Entry 1 posted for alice: Hi there", post("Hi there", "First & last"));

	Map<String, String> entry = journal.entries.get(0);
	assertEquals("alice", entry.get("user"));
	assertEquals("Hi there", entry.get("subject"));
	assertEquals("First & last", entry.get("event"));
	// Only the day is compared, since the minute the phone sends can differ from now.
	assertTrue(entry.get("date").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

	// OK closes Results and returns to the main menu.
	Phone.press("OK");
	Phone.screen("Main Menu");

	// letters beyond ASCII, in the password, the subject and the entry, arrive as typed
	MobileLJTest.login("zoe", "Žluť kůň", "Save");
	assertEquals("Entry 2 posted for zoe: Café", post("Café", "Ελλάδα € 5%"));
	assertEquals("Ελλάδα € 5%", journal.entries.get(1).get("event"));
    }

    @Test
    public void refusalsAndConnectionErrorsAreShown() throws Exception
    {
	journal = new JournalServer(8088, new String[] {"alice:s3cret"});
	MobileLJTest.login("alice", "wrong", "Save");
	assertTrue(post("Hi", "there").startsWith("403 Forbidden"));
	assertEquals(0, journal.entries.size());

	// With the server stopped, the next post cannot connect. Clearing journal keeps stop() from
	// stopping it again.
	journal.server.stop(0);
	journal = null;
	Phone.press("OK");
	assertTrue(post("Hi", "there").contains("Connection refused"));
    }
}
