/*
 * Runs a list-based menu around the game, shown at start and again at exit, that opens rating,
 * game-listing and update pages through platformRequest, sends a tell-a-friend link by SMS or
 * email, and exits. A single static instance created by mr_startApp backs the static entry points,
 * and the integer _state tells commandAction which screen a command came from. Every screen method
 * sets _state and then displays through showScreen, which routes commands back here and shows any
 * pending notice first. One record-store record keeps a clean-exit flag, a generated install id
 * and the last sender email across runs, and SMS sending runs on its own thread via run so the
 * wait screen can be cancelled.
 */
package unnamed;

import ixdalin.fightclub.game.FightClub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MobileRated implements CommandListener, Runnable
{
    private static final String MOBILE_RATED = "MobileRated";
    /**
     * The store holds one record; readRecordStore and saveRecordStore must agree on its field
     * order.
     */
    private static final String RECORD_STORE_NAME = "kal_mr2";

    private static final String SERVER = "http://www.game-ratings.example";

    /**
     * commandAction compares commands by identity with these shared instances, so screens must add
     * these exact objects.
     */
    public static final Command CMD_OK = new Command("OK", Command.OK, 0);
    public static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);

    private static final String RATE_CHOICE = "Rate It [link]";
    private static final String TELL_A_FRIEND_CHOICE = "Tell-A-Friend";
    private static final String GAMES_CHOICE = "More Free Games";
    private static final String OTHER_CHOICE = "Cool Stuff [link]";
    private static final String CHECK_FOR_LATEST_CHOICE = "Latest Version? [link]";
    private static final String CONTINUE_CHOICE = "Play Game";
    private static final String EXIT_CHOICE = "Exit";
    /**
     * commandAction maps the selected index back through the same array, so this order is the menu
     * order. The start menu begins with Play Game; the end menu begins with Exit and has no Play
     * Game.
     */
    private static final String[] START_MAIN_MENU_CHOICES =
        {CONTINUE_CHOICE, RATE_CHOICE, TELL_A_FRIEND_CHOICE, GAMES_CHOICE, OTHER_CHOICE,
        CHECK_FOR_LATEST_CHOICE, EXIT_CHOICE};
    private static final String[] END_MAIN_MENU_CHOICES =
        {EXIT_CHOICE, RATE_CHOICE, TELL_A_FRIEND_CHOICE, GAMES_CHOICE, OTHER_CHOICE,
        CHECK_FOR_LATEST_CHOICE};

    private static final String BACK_CHOICE = "Back";

    private static final String TELL_A_FRIEND_SMS_CHOICE = "Send SMS";
    private static final String TELL_A_FRIEND_EMAIL_CHOICE = "Send Email";
    private static final String[] TELL_A_FRIEND_MENU_CHOICES =
        {TELL_A_FRIEND_SMS_CHOICE,
        TELL_A_FRIEND_EMAIL_CHOICE,
        BACK_CHOICE};

    private static final String FEATURED_CHOICE = "Featured Games [link]";
    private static final String NEW_CHOICE = "New Games [link]";
    private static final String TOP_RATED_CHOICE = "Top Rated Games [link]";
    private static final String POPULAR_CHOICE = "Popular Games [link]";
    private static final String CATEGORIES_CHOICE = "Categories/Features [link]";
    private static final String SEARCH_CHOICE = "Search [link]";
    private static final String ONLINE_CHOICE = "Online Games [link]";
    private static final String[] GAMES_MENU_CHOICES =
        {FEATURED_CHOICE,
        NEW_CHOICE,
        TOP_RATED_CHOICE,
        POPULAR_CHOICE,
        CATEGORIES_CHOICE,
        SEARCH_CHOICE,
        ONLINE_CHOICE,
        BACK_CHOICE};

    /**
     * Indexed in step with GAMES_MENU_CHOICES and has no entry for Back, which is handled before
     * indexing. Each path already carries a query string, so further parameters are joined with an
     * ampersand.
     */
    private static final String[] GAMES_MENU_URLS =
        {"/wapdir/Applications/Games/?sort=Featured",
        "/wapdir/Applications/Games/?sort=New",
        "/wapdir/Applications/Games/?sort=Rating",
        "/wapdir/Applications/Games/?sort=Popularity",
        "/wap/filters.html?ptype=Application&rcat=Games",
        "/wap/index.html?gnor=",
        "/wap/online.html?gnor="};

    /**
     * Tells commandAction how to read the next command; each screen-showing method sets it before
     * displaying.
     */
    private int _state;

    private static final int INITIAL_STATE = 0;
    private static final int ERROR_STATE = 1;
    private static final int MENU_STATE = 2;
    private static final int SMS_WAIT_STATE = 3;
    private static final int ENTER_SMS_NUMBER_STATE = 4;
    private static final int ENTER_EMAIL_STATE = 5;
    private static final int GAMES_MENU_STATE = 6;
    private static final int TELL_A_FRIEND_MENU_STATE = 7;

    private MIDlet _midlet;

    /**
     * Stays -1 until saveRecordStore adds the record or readRecordStore finds one; afterwards that
     * same record is overwritten.
     */
    private int _recordId;
    /**
     * Per-install id, generated only when the record store does not yet exist and then persisted.
     * It is appended to every outbound link except the rating page, and to the SMS text.
     */
    private String _kuid;
    private String _thisEmail;

    /**
     * The first holds what the stored record said at startup; the second is what gets written,
     * false while running and true only once saveExit runs.
     */
    private boolean _lastTerminationNormal;
    private boolean _thisTerminationNormal;

    /**
     * One-shot notice text, consumed and cleared by the next showScreen call.
     */
    private String _alertString;
    private Image _alertImage;

    /**
     * Shared instance behind the static entry points; saveExit sets it back to null.
     */
    private static MobileRated _mobileRated = null;
    /**
     * True selects the end-of-game menu both in show and when commandAction decodes a menu
     * selection.
     */
    private boolean _endAfterExit;
    private String _smsNumber;
    /**
     * True while the SMS wait screen is up; run checks it so a result arriving after the user
     * cancelled is not shown.
     */
    private boolean _waitingForSms;

    // product and instance ids assigned by the ratings service
    public int _productId = 0;
    public int _instanceId = 0;

    /**
     * Creates the instance and shows the start menu only on the first call, returning 1. Later
     * calls while the instance exists return 2 and change nothing.
     */
    public static int mr_startApp(MIDlet pMidlet)
    {
        int val = 0;
        if (_mobileRated == null)
        {
            _mobileRated = new MobileRated(pMidlet);
            _mobileRated._endAfterExit = false;
            _mobileRated.show();
            val = 1;
        }
        else {
            val = 2;
        }
        return val;
    }

    /**
     * A false argument shows the end-of-game menu and returns true; a true one saves the normal
     * exit and returns false. Requires mr_startApp to have run and saveExit not to have cleared
     * the instance.
     */
    public static boolean mr_destroyApp(boolean pUnconditional)
    {
        boolean val = false;
        if (pUnconditional == false)
        {
            _mobileRated._endAfterExit = true;
            _mobileRated.show();
            val = true;
        }
        else if (pUnconditional == true)
        {
            _mobileRated.saveExit();
            val = false;
        }
        return val;
    }

    /**
     * Same effect as mr_destroyApp(false): switches to the end-of-game menu and always returns
     * true.
     */
    public static boolean mr_notifyDestroyed()
    {
        _mobileRated._endAfterExit = true;
        _mobileRated.show();
        return true;
    }

    public void removed_callStartApp()
    {
    }

    public void removed_callDestroyApp2(boolean pUnconditional)
    {
    }

    public MobileRated(MIDlet pMidlet)
    {
        _state = INITIAL_STATE;

        _recordId = -1;
        _kuid = new String("");
        _thisEmail = new String("");

        _lastTerminationNormal = true;
        _thisTerminationNormal = false;

        _endAfterExit = false;
        _waitingForSms = false;

        _midlet = pMidlet;

        try
        {
            readRecordStore();

            // Writing false at startup means that if the app ends without saveExit, the next run
            // reads false. When the last run was already abnormal, the stored flag is already
            // false, so no write is needed. On a first run readRecordStore has just added the
            // record, and this save overwrites it.
            if (_lastTerminationNormal)
            {
                _thisTerminationNormal = false;
                saveRecordStore();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns to MENU_STATE; _endAfterExit picks which of the two menu arrays is listed.
     */
    public final void show()
    {
        List list;

        _state = MENU_STATE;

        if (_endAfterExit)
        {
            list = new List(MOBILE_RATED, Choice.IMPLICIT, END_MAIN_MENU_CHOICES, null);
        }
        else
        {
            list = new List(MOBILE_RATED, Choice.IMPLICIT, START_MAIN_MENU_CHOICES, null);
        }

        showScreen(list);
    }

    /**
     * Persists the normal-exit flag and then drops the shared instance so the next mr_startApp
     * builds a fresh one; save failures are only printed.
     */
    private final void saveExit()
    {
        _thisTerminationNormal = true;
        try
        {
            saveRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        _mobileRated = null;
    }

    /**
     * Record layout is a boolean termination flag, then UTF kuid, then UTF email, matching the
     * read order in readRecordStore. The first save adds a record and keeps its id; later saves
     * overwrite it. Errors from opening or writing propagate to the caller; only close errors are
     * ignored.
     */
    public final void saveRecordStore() throws Exception
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        RecordStore rs = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeBoolean(_thisTerminationNormal);
            dos.writeUTF(_kuid);
            dos.writeUTF(_thisEmail);

            byte[] bytes = baos.toByteArray();

            baos.close();
            dos.close();

            // Opened with create set to true, so a missing store is made here.
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

            if (_recordId == -1)
            {
                _recordId = rs.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                rs.setRecord(_recordId, bytes, 0, bytes.length);
            }

        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException rse)
            {
            }
        }
    }

    public final void readRecordStore() throws Exception
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        RecordStore rs = null;

        try
        {
            // Opened without create, so a missing store throws RecordStoreNotFoundException and
            // lands in the first-run branch below.
            rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            // Only the first id the enumeration yields is read, and it is remembered for later
            // overwrites. An existing but empty store leaves the constructor defaults in place.
            if (re.numRecords() > 0)
            {
                _recordId = re.nextRecordId();

                bais = new ByteArrayInputStream(rs.getRecord(_recordId));
                dis = new DataInputStream(bais);

                _lastTerminationNormal = dis.readBoolean();
                _kuid = dis.readUTF();
                _thisEmail = dis.readUTF();

                bais.close();
                dis.close();
            }
        }
        catch (RecordStoreNotFoundException rsnfe)
        {
            // The remainder can be negative, so the suffix ranges from -9998 to 9998; for example,
            // millis 1000 and nextInt 123456 give "1000-3468".
            _kuid = "" + System.currentTimeMillis() + "-" + (new Random()).nextInt() % 9999;
            // Creates the store and its record at once; _lastTerminationNormal keeps its
            // constructor default of true.
            saveRecordStore();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException rse)
            {
            }
        }
    }

    public final void commandAction(Command pCommand, Displayable pDisplayable)
    {
        try
        {
            if (_state == INITIAL_STATE)
            {
                //No loading page, skip it
                show();
            }
            else if (_state == ERROR_STATE)
            {
                callDestroyApp2(true);
            }
            else if (_state == MENU_STATE)
            {
                if (pCommand == List.SELECT_COMMAND)
                {
                    String choice = "";

                    if (_endAfterExit)
                    {
                        choice = END_MAIN_MENU_CHOICES[((List) pDisplayable).getSelectedIndex()];
                    }
                    else
                    {
                        choice = START_MAIN_MENU_CHOICES[((List) pDisplayable).getSelectedIndex()];
                    }

                    // Choices are taken from the constant arrays, so identity comparison with the
                    // constants matches.
                    if (choice == CHECK_FOR_LATEST_CHOICE)
                    {
                        // platformRequest returns true when the MIDlet must exit before the
                        // request is handled, so the app saves its exit and ends. On false the
                        // menu simply stays up.
                        if (_midlet.platformRequest(SERVER + "/wapdir/Application/" + _productId + "/" +
                            "?src=check_latest&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid))
                        {
                            saveExit();
                            _midlet.notifyDestroyed();
                        }
                    }
                    else if (choice == GAMES_CHOICE)
                    {
                        _state = GAMES_MENU_STATE;
                        List list2 = new List("MORE GAMES", Choice.IMPLICIT, GAMES_MENU_CHOICES, null);
                        showScreen(list2);
                    }
                    else if (choice == RATE_CHOICE)
                    {
                        String url = SERVER + "/wap/review_edit.html?" +
                            "product_id=" + _productId + "&" +
                            "instance_id=" + _instanceId;

                        if (_midlet.platformRequest(url))
                        {
                            saveExit();
                            _midlet.notifyDestroyed();
                        }
                    }
                    else if (choice == OTHER_CHOICE)
                    {
                        String url = SERVER + "/wap/other.html?" +
                            "referrer_inst_id=" + _instanceId + "&" +
                            "kuid=" + _kuid;

                        if (_midlet.platformRequest(url))
                        {
                            saveExit();
                            _midlet.notifyDestroyed();
                        }
                    }
                    else if (choice == TELL_A_FRIEND_CHOICE)
                    {
                        showTellAFriendMenu();
                    }
                    else if (choice == CONTINUE_CHOICE)
                    {
                        // Hands control to the game through the FightClub MIDlet; this menu stays
                        // in MENU_STATE.
                        callStartApp();
                    }
                    else if (choice == EXIT_CHOICE)
                    {
                        saveExit();
                        _midlet.notifyDestroyed();
                    }
                }
            }
            else if (_state == TELL_A_FRIEND_MENU_STATE)
            {
                if (pCommand == List.SELECT_COMMAND)
                {
                    String choice = TELL_A_FRIEND_MENU_CHOICES[((List) pDisplayable).getSelectedIndex()];

                    if (choice == TELL_A_FRIEND_SMS_CHOICE)
                    {
                        showTellAFriendSmsScreen();
                    }
                    else if (choice == TELL_A_FRIEND_EMAIL_CHOICE)
                    {
                        showTellAFriendEmailScreen();
                    }
                    else
                    {
                        //Back
                        show();
                    }
                }
            }
            else if (_state == GAMES_MENU_STATE)
            {
                if (pCommand == List.SELECT_COMMAND)
                {
                    String choice = GAMES_MENU_CHOICES[((List) pDisplayable).getSelectedIndex()];

                    if (choice == BACK_CHOICE)
                    {
                        show();
                    }
                    else
                    {
                        // Uses the same index as in GAMES_MENU_CHOICES, which is valid here
                        // because Back, the last entry, was handled above.
                        String url = SERVER + GAMES_MENU_URLS[((List) pDisplayable).getSelectedIndex()];
                        url += "&referrer_inst_id=" + _instanceId + "&" + "kuid=" + _kuid;

                        if (_midlet.platformRequest(url))
                        {
                            saveExit();
                            _midlet.notifyDestroyed();
                        }
                    }
                }
            }
            else if (_state == ENTER_SMS_NUMBER_STATE)
            {
                if (pCommand == CMD_OK)
                {
                    TextBox screen = (TextBox)pDisplayable;
                    _smsNumber = screen.getString();

                    _state = SMS_WAIT_STATE;

                    Form waitScreen = new Form("PLEASE WAIT");
                    waitScreen.append("Sending SMS to " + _smsNumber + "...");
                    waitScreen.addCommand(CMD_CANCEL);

                    showScreen(waitScreen);

                    // Set before the thread starts so that run will report the outcome.
                    _waitingForSms = true;

                    (new Thread(this)).start();
                }
                else
                {
                    // Cancel returns to the main menu without sending.
                    show();
                }
            }
            else if (_state == ENTER_EMAIL_STATE)
            {
                if (pCommand == CMD_OK)
                {
                    Form form = (Form)pDisplayable;

                    // Fields are read by position, matching the append order in
                    // showTellAFriendEmailScreen: 0 is To and 1 is From.
                    TextField toField = (TextField)form.get(0);
                    TextField fromField = (TextField)form.get(1);

                    String url;

                    // A blank To field does nothing and leaves the form on screen.
                    if (toField.getString().trim().length() > 0)
                    {
                        url = SERVER + "/wap/email.html?to=" + toField.getString().trim();

                        if (fromField.getString().trim().length() > 0)
                        {
                            // A non-empty From replaces the remembered address, which is persisted
                            // below or by saveExit and prefills the form next time.
                            _thisEmail = fromField.getString().trim();
                            url += "&from=" + _thisEmail;
                        }

                        url += "&referrer_inst_id=" + _instanceId + "&" +
                            "kuid=" + _kuid;

                        if (_midlet.platformRequest(url))
                        {
                            saveExit();
                            _midlet.notifyDestroyed();
                            return;
                        }

                        // Reached when platformRequest did not require an exit: the email is
                        // stored, and the menu returns under a notice.
                        saveRecordStore();

                        _alertString = "Sending email!";
                        show();
                    }

                }
                else
                {
                    show();
                }
            }
            else if (_state == SMS_WAIT_STATE)
            {
                // Any command here, in practice Cancel, stops run from showing its result; the
                // send itself is not stopped.
                _waitingForSms = false;
                show();
            }
            else
            {
                //unexpected state
                show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // An exception in any branch moves to ERROR_STATE, where the next command ends the
            // game through callDestroyApp2(true).
            showErrorScreen(ex);
        }
    }

    private final void showTellAFriendSmsScreen()
    {
        _state = ENTER_SMS_NUMBER_STATE;
        // Phone-number entry is limited to 20 characters.
        TextBox screen = new TextBox("PHONE #", "", 20, TextField.PHONENUMBER);
        screen.addCommand(CMD_OK);
        screen.addCommand(CMD_CANCEL);
        showScreen(screen);
    }

    private final void showTellAFriendEmailScreen()
    {
        _state = ENTER_EMAIL_STATE;
        Form screen = new Form("SEND EMAIL:");
        screen.append(new TextField("To", "", 50, TextField.EMAILADDR));
        screen.append(new TextField("From (optional)", _thisEmail, 50, TextField.EMAILADDR));
        screen.addCommand(CMD_OK);
        screen.addCommand(CMD_CANCEL);
        showScreen(screen);
    }

    private final void showTellAFriendMenu()
    {
        _state = TELL_A_FRIEND_MENU_STATE;
        List list = new List("TELL A FRIEND", Choice.IMPLICIT, TELL_A_FRIEND_MENU_CHOICES, null);
        list.setFitPolicy(Choice.TEXT_WRAP_ON);
        showScreen(list);
    }

    /**
     * Runs on the thread started from the number screen. It sends only if the state is still
     * SMS_WAIT_STATE, so a cancel that lands before the thread runs sends nothing.
     */
    public void run()
    {
        //thread for SMS operation
        if (_state == SMS_WAIT_STATE)
        {
            try
            {
                String addr = "sms://+" + _smsNumber;

                MessageConnection sender = (MessageConnection)Connector.open(addr);
                try
                {
                    TextMessage msg = (TextMessage)sender.newMessage("text");

                    msg.setPayloadText(
                        SERVER + "/wapdir/Application/" + _productId + "/" +
                        "?src=sms_friend&referrer_inst_id=" + _instanceId + "&kuid=" + _kuid);

                    sender.send(msg);
                }
                finally
                {
                    // Closed even when building or sending the message fails.
                    sender.close();
                }

                // This alert and the menu are shown from the worker thread, and only if the user
                // is still on the wait screen.
                if (_waitingForSms)
                {
                    _alertString = "SMS sent!";
                    show();
                }

            }
            catch (Exception ex)
            {
                if (_waitingForSms)
                {
                    _alertString = "SMS not sent.\nError: " + ex.getMessage();
                    show();
                }
            }
        }
    }

    private final void showErrorScreen(Exception ex)
    {
        _state = ERROR_STATE;

        ex.printStackTrace();

        Form errorForm = new Form("ERROR");
        errorForm.append("Sorry, an error has occurred. Please try again later.");
        errorForm.addCommand(CMD_OK);
        showScreen(errorForm);
    }

    /**
     * Every screen gets this object as its listener, so all commands route through commandAction.
     * A pending _alertString is shown first as an alert that stays until dismissed, then the
     * target screen; the text is then cleared so it appears once.
     */
    private final void showScreen(Displayable pDisplayable)
    {
        pDisplayable.setCommandListener(this);

        if (_alertString == null)
        {
            Display.getDisplay(_midlet).setCurrent(pDisplayable);
        }
        else
        {
            Alert alert = new Alert(MOBILE_RATED, _alertString, _alertImage, null);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(_midlet).setCurrent(alert, pDisplayable);
            _alertString = null;
            _alertImage = null;
        }
    }

    /**
     * Requires the MIDlet to be a FightClub; calls old_con and then old_sa on it, in that order.
     */
    public final void callStartApp() throws MIDletStateChangeException
    {
	((FightClub) _midlet).old_con();
	((FightClub) _midlet).old_sa();
    }

    /**
     * Forwards to destroyApp2 on the MIDlet, which likewise must be a FightClub.
     */
    public final void callDestroyApp2(boolean arg)
    {
        ((FightClub) _midlet).destroyApp2(arg);
    }

}
