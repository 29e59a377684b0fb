import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * Sends a journal entry to the server over HTTP on a background thread.
 */

public class NetworkPost implements Runnable {

    // Member data
    private Calendar postDate = Calendar.getInstance();
    private String subject = null;
    private String body = null;
    private String url;
    private String path;
    private String host;
    private StringBuffer response = new StringBuffer();
    private static final long TIMEOUT_SECONDS = 20;
    /**
     * The server reply must contain this exact text. Reading stops once it arrives, and everything
     * from it onward is dropped.
     */
    private static final String END_TOKEN = "[END}";
    private Displayable backForm;
    private Form spinnerForm;
    private Gauge spinner;
    private MIDlet midlet;

    Timer timer = new Timer();

    /** 
     * Encode a non-alphanumeric string into a valid URL string, one %xx for each byte of its UTF-8 form
     */

    private String encode(String raw)
    {
	StringBuffer encodedUrl = new StringBuffer();
	byte[] bytes;
	try {
	    // Falls back to the platform encoding if UTF-8 is unavailable.
	    bytes = raw.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e) {
	    bytes = raw.getBytes();
	}
	int i, len = bytes.length;
	
	for (i = 0; i < len; i++) {
	    // Masking makes each byte 0..255, so every escape is two hex digits, e.g. "a b!" becomes
	    // "a+b%21".
	    char c = (char)(bytes[i] & 0xFF);
	    if (((c >= 'a') && (c <= 'z')) || 
		((c >= 'A') && (c <= 'Z')) || 
		((c >= '0') && (c <= '9'))) {
		encodedUrl.append(c);
	    } else if (c == ' ') {
		encodedUrl.append('+');
	    } else {
		encodedUrl.append('%');
		// Integer.toString gives one digit below 16, so a tab (9) must become "%09", not "%9".
		if (c < 16) 	        // need to add a leading zero if we're only using one byte
		    encodedUrl.append('0');
		encodedUrl.append(Integer.toString(c, 16));
	    }
	}
	return encodedUrl.toString();
    }

    /**
     * Creates the complete query parameter list from the project's member data and 
     * a read of the prefs data.
     */

    private String buildParameters()
    {
	StringBuffer params = new StringBuffer();
	Prefs prefs = new Prefs();
	prefs.load();

	// build the request string
	params.append("mode=postevent&user=");
	params.append(encode(prefs.getUid()));
	params.append("&password=");
	params.append(encode(prefs.getPwd()));
	prefs = null;

	params.append("&year=");  params.append(postDate.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so January is sent as 1.
        params.append("&mon=");   params.append(postDate.get(Calendar.MONTH) + 1);
        params.append("&day=");   params.append(postDate.get(Calendar.DAY_OF_MONTH));
        params.append("&hour=");  params.append(postDate.get(Calendar.HOUR_OF_DAY));
        params.append("&min=");   params.append(postDate.get(Calendar.MINUTE));

	params.append("&subject="); 
	// encode the subject
	params.append(encode(subject));
	// Subject and body are cleared once encoded, so getSubject and getBody return null after the
	// parameters are built.
	subject = null;

	params.append("&event="); 
	params.append(encode(body));
	body = null;
	
	return params.toString();
    }

    // Create the spinnerForm for just after the user presses send and transfer the data
    public void post()
    {
	spinnerForm = new Form("Posting Entry");
	spinner = new Gauge("Sending", false, 10, 0);
	spinnerForm.append(spinner);
	Display.getDisplay(midlet).setCurrent(spinnerForm);
	// The network work runs on its own thread so the UI thread returns and the spinner can be
	// drawn.
	new Thread (this).start();
    }

    // For threads support
    public void run()
    {
	this.postImpl();
	System.gc();
	timer.cancel();
 	Alert resultScreen = new Alert("Results", response.toString(), null, AlertType.INFO);
	resultScreen.setTimeout(Alert.FOREVER);
	// The back form goes first, then the alert, so dismissing the alert returns to the back form.
	Display.getDisplay(midlet).setCurrent(backForm);
	Display.getDisplay(midlet).setCurrent(resultScreen);
    }

    /**
     * Performs network and protocol specific data negotiations
     */

    private void postImpl()
    {
	String params = this.buildParameters();
	StreamConnection connection = null;

	try {
	    connection = (StreamConnection)Connector.open(url, Connector.READ_WRITE);
	    if (null == connection)
		throw new Exception("Unable to open connection");
	    OutputStream out = connection.openOutputStream();
	    if (null == out)
		throw new Exception("Unable to open output stream");

	    // Send HTTP
	    out.write("POST ".getBytes());
	    out.write(path.getBytes());
	    out.write(" HTTP/1.0\r\n".getBytes());
	    out.write("Host: ".getBytes());
	    out.write(host.getBytes());
	    out.write("\r\nContent-type: application/x-www-form-urlencoded\r\n".getBytes());
	    out.write("Content-length: ".getBytes());
	    // Length counts characters, which equals bytes because encode emits only ASCII.
	    out.write(Integer.toString(params.length()).getBytes());
	    out.write("\r\n\r\n".getBytes());
	    out.write(params.getBytes());
	    out.flush();
	    this.getServerResponse(connection);
	    out.close();
	    connection.close();
	} catch (Exception e) {
	    // Any failure, including a missing connection or stream, is shown as the result text.
	    response.append(e.toString());
	}

    }

    /**
     * Reads the server's reply for up to two seconds, or until the end token arrives.
     */	

    private void getServerResponse(StreamConnection connection)
    {
	// The two-second window starts before the input stream opens. Whatever arrived by then is
	// shown, unparsed if the end token never came.
	long endTimePlusTwoSeconds = (new java.util.Date()).getTime() + 2000;
	int bytesRead = 0;
	response = new StringBuffer();
	try {
	  DataInputStream dis = new DataInputStream(connection.openInputStream());
	  
	  while (((new java.util.Date()).getTime()) < endTimePlusTwoSeconds) {
	    while ((dis.available() > 0)) {
	      bytesRead++;
	      response.append((char)dis.readUnsignedByte());
	      // The gauge maximum is 10, so the value cycles 0..9 as bytes arrive.
	      spinner.setValue(bytesRead % 10);
	    }
	    if (this.validResponse())
	      break;
	  }
	  dis.close();
	} catch (IOException e) { 
	  response.append(e.toString()); 
	}
    }

    /**
     * Checks for the end token and, once found, trims the response down to its message.
     */

    private boolean validResponse()
    {
	if (response.toString().indexOf(END_TOKEN) == -1) {
	    return false;
	}
	this.parseResponse();
	return true;
    }

    /**
     * Reduces the response to the status line on failure, otherwise to the body before the end token.
     */

    private void parseResponse()
    {
	// check status
	int statusStart = response.toString().indexOf(' ');
	int statusEnd = response.toString().indexOf('\n');
	// For "HTTP/1.0 404 Not Found\r\n" the space is at 8, so statusStart becomes 9 and statusEnd
	// is 23, and status is "404 Not Found\r".
	if (++statusStart != -1 && statusEnd != -1 && statusEnd > statusStart) {
	    String status = response.toString().substring(statusStart, statusEnd);
	    if (!status.startsWith("200")) {
		// we had a bad status, jump out and show them
		response = new StringBuffer(status);
		return;
	    }
	} 

	// strip headers
	int separator = response.toString().indexOf("\r\n\r\n");
	if (separator != -1) {
	    // Adds 4 to skip the blank line that ends the headers.
	    response = new StringBuffer(response.toString().substring(separator + 4));
	}

	// strip end token
	int tokenLocation = response.toString().indexOf(END_TOKEN);
	if (tokenLocation != -1)
	    response = new StringBuffer(response.toString().substring(0, tokenLocation));
    }
    
    public Date getDate() { return postDate.getTime(); }
    public String getSubject() { return subject; }
    public String getBody() { return body; }
    public String getUrl() { return url; }
    public String getHost() { return host; }
    public String getRequestPath() { return path; }
    public String getResponse() { return response.toString(); }
    public Displayable getBackForm() { return backForm; }
    public MIDlet getMidlet() { return midlet; }

    public void setDate(Date newDate) { postDate.setTime(newDate); }
    public void setSubject(String newSubject) { subject = newSubject; }
    public void setBody(String newBody) { body = newBody; }
    public void setUrl(String newUrl) { url = newUrl; }
    public void setHost(String newHost) { host = newHost; }
    public void setBackForm(Displayable newBackForm) { backForm = newBackForm; }
    public void setRequestPath(String newRequestPath) { path = newRequestPath; }
    public void setMidlet(MIDlet newMidlet) { midlet = newMidlet; }
}
