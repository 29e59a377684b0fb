import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * This class represents the form for writing a new journal entry.
 */

public class PostForm implements CommandListener {
    
    // Member data
    private MIDlet midlet;
    private Displayable backForm;
    private String url;
    private String requestPath;
    private String host;
    private Form postForm;
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Command postCommand = new Command("Post", Command.OK, 1);
    private DateField dateField;
    private TextField subjectText;
    private TextField bodyText;

    /**
     * Hidden so a form always has a MIDlet and a screen to return to.
     */
    private PostForm() {}

    /**
     * Sets up a new Form item and initializes displayable components.
     */

    public PostForm(MIDlet parent, Displayable mainMenuList)
    {
	midlet = parent;
	backForm = mainMenuList;

	// Defaults to now, and only year through minute are sent.
	dateField = new DateField(null, DateField.DATE_TIME);
	dateField.setDate(new Date());
	
	subjectText = new TextField("Subject", "", 64, TextField.ANY);
	// Limits apply to typed characters. Once encoded, one character can take up to nine, as three
	// UTF-8 bytes each become a %xx escape.
	bodyText = new TextField("Entry", "", 4000, TextField.ANY);
	postForm = new Form("New Journal Entry");
	postForm.append(dateField);
	postForm.append(subjectText);
	postForm.append(bodyText);
	postForm.addCommand(cancelCommand);
	postForm.addCommand(postCommand);
	postForm.setCommandListener(this);
    }

    /**
     * Shows the post form
     */

    public void show()
    {
	Display.getDisplay(midlet).setCurrent(postForm);
    }

    /**
     * Handle user actions.  If the user selected 'Post', kick off the network op.
     */

    public void commandAction(Command c, Displayable d)
    {
	if (c == cancelCommand) {
	    // drop everything we've typed and go back to the main menu
	    Display.getDisplay(midlet).setCurrent(backForm);
	} else if (c == postCommand) {
	    NetworkPost post = new NetworkPost();
	    post.setBody(bodyText.getString());
	    post.setSubject(subjectText.getString());
	    post.setDate(dateField.getDate());
	    // These stay null unless setUrl, setHost and setRequestPath were called before Post.
	    post.setUrl(url);
	    post.setHost(host);
	    post.setRequestPath(requestPath);
	    post.setBackForm(backForm);
	    post.setMidlet(midlet);

	    // invalidate string references
	    bodyText.setString("");
	    subjectText.setString("");
	    
	    // This returns at once. The send and the result alert happen on NetworkPost's thread.
	    post.post();
	}
    }
    
    public String getUrl() { return url; }
    public String getHost() { return host; }
    public String getRequestPath() { return requestPath; }

    public void setUrl(String newUrl) { url = newUrl; }
    public void setHost(String newHost) { host = newHost; }
    public void setRequestPath(String newRequestPath) { requestPath = newRequestPath; }
}
