/*
 * Keeps a username and password in a device record store, as two records fetched by fixed ids.
 * load reads them, store rewrites them, and any failure during either resets both fields to empty
 * strings. revert is simply load, which discards unsaved setter changes.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * This class represents a persistent storage area for user credentials.  It interfaces
 * directly with Java RMS.
 */

public class Prefs {

    // static constants
    private static final String RECORDSTORE_NAME = "LJPhone";
    /**
     * These ids hold only because store adds the username first and the password second into a
     * freshly created store.
     */
    private static final int UID_ID = 1;
    private static final int PWD_ID = 2;
    
    // member data
    private String uid;
    private String pwd;

    public Prefs()
    {
	this.initialize();
    }

    public void load()
    {
	RecordStore prefStore = null;
	try {
	    // Opening with create set to false throws if nothing was ever saved, and the outer catch
	    // then leaves empty credentials.
	    prefStore = RecordStore.openRecordStore(RECORDSTORE_NAME, false);
	    try {
		byte [] uidRecord = prefStore.getRecord(UID_ID);
		this.uid = new String(uidRecord, "UTF-8");		
		byte [] pwdRecord = prefStore.getRecord(PWD_ID);
		this.pwd = new String(pwdRecord, "UTF-8");
	    } catch (Exception innerE) { 
		// reinitialize on failure
		this.initialize();		
	    }
	    prefStore.closeRecordStore();
	} catch (Exception e) {
	    System.err.println(e.toString());
	    this.initialize();
	}
    }

    public void store()
    {
	try {
	    try {
		// Deleting the whole store first resets record numbering, so the two new records again get
		// ids 1 and 2.
		RecordStore.deleteRecordStore(RECORDSTORE_NAME);
	    } catch (RecordStoreNotFoundException notFound) {
		// nothing has been stored yet
	    }
	    RecordStore prefStore = RecordStore.openRecordStore(RECORDSTORE_NAME, true);
	    prefStore.addRecord(this.uid.getBytes("UTF-8"), 0, this.uid.getBytes("UTF-8").length);
	    prefStore.addRecord(this.pwd.getBytes("UTF-8"), 0, this.pwd.getBytes("UTF-8").length);
	    prefStore.closeRecordStore();
	} catch (Exception e) {
	    System.err.println(e.toString());
	    this.initialize();
	}
    }

    public void revert()
    {
	this.load();
    }
    
    public boolean postworthy()
    {
	// Both fields must be non-empty.
	return (uid.length() > 0 && pwd.length() > 0);
    }

    private void initialize()
    {
	this.uid = "";
	this.pwd = "";
    }

    public String getUid() { return uid; }
    public String getPwd() { return pwd; }

    public void setUid(String newUid) { uid = newUid; }
    public void setPwd(String newPwd) { pwd = newPwd; }
}
