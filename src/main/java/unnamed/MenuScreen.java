/*
 * Runs the game's front-end canvas: one background thread loops, advances a numeric screen state
 * by elapsed time, reads key states and redraws the matching screen about every 100 ms. setState
 * is the one place screens change. It resets the state timer and remembers the previous state, so
 * the timed message screen can return to it. For the two score-upload states it opens a connection
 * and moves straight on to the connecting screen. The loop waits on this object's monitor while
 * paused or while another displayable is shown, and onActivated, queued by showNotify, wakes it.
 * The public username, password, connection and fighter fields are shared with the rest of the
 * game.
 */
package unnamed;

import ixdalin.fightclub.game.ConnectionManager;
import ixdalin.fightclub.game.FightClub;
import ixdalin.fightclub.game.IManager;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen extends GameCanvas implements Runnable, IManager {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private static final String[] mainMenuItems = { "NEW GAME", "RESUME GAME", "HELP", "SPLASH", "YOUR STATS", "SUBMIT SCORE", "ABOUT", "EXIT" };
    /**
     * Each entry is drawn by drawLines as one scrolling row, 15 pixels below the previous one; an
     * empty string gives a blank row.
     */
    private static final String[] helpLines = { "FIGHT CLUB", "", "ARE YOU READY", "TO FIGHT", "THE WORLDS", "TOUGEST?", "", "CONTROLS", "FIRE TO PUNCH", "FWD FIR 2 KICK", "BAK FIR 4 SPECIAL" };
    private static final String[] splashLines = { "NORTHSTAR", "PRESENTS", "", "ANOTHER GREAT", "PRODUCT", "", "FIGHTCLUB V1", "", "CHECKOUT", "WWW.NORTHSTAR.EXAMPLE", "", "", "COPYRIGHT*2006", "ALL*RIGHTS*RESERVED" };
    
    /**
     * The loop thread, started once in the constructor; it runs run() for the life of the canvas.
     */
    private Thread thread = null;
    private Image wallpaper = null;
    private Image arrows = null;
    private Image logo = null;
    /**
     * The loop keeps going while this is true; it is set only before the thread starts.
     */
    private boolean running;
    /**
     * Set by pause() and by run() just before it waits; cleared only by onActivated, under the
     * same lock.
     */
    private boolean sleeping = false;
    
    /**
     * Screen codes: 20 logo, 21 title image, 22 menu, 23 help, 24 splash text, 25 stats, 26 and 27
     * start an upload, 28 login, 29 connecting, 30 score result, 32 message. The canvas starts on
     * the logo.
     */
    private int state = 20;
    /**
     * Read by the message state (32) to decide which screen to return to after its 3 seconds.
     */
    private int previousState = 20;
    
    /**
     * Milliseconds spent in the current state, added each tick and reset to 0 by setState; the
     * timed transitions in run() compare against it.
     */
    private long stateTime = 0;
    private long lastTickTime = 0;
    
    public String username = null;
    public String password = null;
    /**
     * Text for the message screen and for the line under the login form; only a transition out of
     * state 32 clears it.
     */
    private String message = null;
    /**
     * Set by states 26 and 27; drawConnecting and drawScore read its state and score fields.
     */
    public ConnectionManager connection = null;
    
    private byte loginField = 0; // 0=user;  1=pass;  2=ok;  3=cancel
    
    // the fighter indexes of player 1 and of the computer opponent
    public int fighter = 1;
    /**
     * Overwritten by pickOpponent with a value from 1 to 3 each time a new game is chosen.
     */
    public int opponent = 2;
    /**
     * Created lazily on the first new game and then reused.
     */
    private Random random = null;
    
    private int menuIndex = 0;
    /**
     * Y of the first text row on the help and splash screens; it drops by one each frame, so the
     * text rolls upward.
     */
    private int scrollY = 0;
    // keys still held from another screen when this one was shown; they count once released
    private int staleKeys = 0;
    // </editor-fold>
    
    public MenuScreen() {
        // Passing true suppresses key events for game keys, so input is read only by polling
        // getKeyStates in handleInput.
        super(true);
        setCommandListener(FightClub.getInstance());
        loadImages();
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            // running must be true before start(), or run() could test it while it is still false
            // and exit at once.
            running = true;
            thread.start();
        }
    }
    
    public final void pause() {
        // Only sets the flag; run() sees it at the top of its next iteration and waits there.
        sleeping = true;
    }
    
    public final void onActivated() {
        // Restarting the tick clock keeps the time spent asleep out of stateTime, so timed screens
        // such as the logo do not jump ahead on wake-up.
        lastTickTime = System.currentTimeMillis();
        // The host keeps a key held whose release reached another screen, where MIDP clears the
        // keys of a canvas that is shown.
        staleKeys = getKeyStates();
        // notify() must be called while holding this object's monitor, the same lock run() waits
        // on; the flag is cleared under it too, so run() cannot set it again after this.
        synchronized (this) {
            sleeping = false;
            try {
                notify();
            } catch (Exception e) {
                System.out.println("[ERR] MenuManager.wakeup(1); " + e.getMessage());
            }
        }
    }

    // The host makes this canvas current only after showNotify() returns, so the wake-up is
    // queued behind the switch.
    protected final void showNotify() {
        // callSerially runs onActivated on the UI thread after the events already queued,
        // including the switch to this canvas.
        Display.getDisplay(FightClub.getInstance()).callSerially(new Runnable() {
            public void run() {
                onActivated();
            }
        });
    }

    private void loadImages() {
        // The wallpaper and arrow strip come from the shared midlet instance and are used by
        // drawMenu.
        wallpaper = FightClub.getInstance().getWallpaper();
        arrows = FightClub.getInstance().getArrows();
        // splash images
        try {
            // If the resource cannot be loaded, the exception is swallowed and logo is left null.
            logo = Image.createImage("/ixdalin/fightclub/res/ixdalin.png");
        } catch(Exception e) {
            // logo stays null
        }
    }

    // <editor-fold defaultstate="collapsed" desc="State Control">
    public final void setState(int state) {
        // Every screen change passes through here, including the nested call made by the upload
        // states.
        System.out.println("[INFO] MenuManager.setState(1); Updating Menu State to "+state);
        stateTime = 0;
        // previousState is taken before state is overwritten. For example, going from 28 to 32
        // leaves previousState at 28, so the message returns to the login form.
        previousState = this.state;
        this.state = state;
        // Only leaving the message screen clears the text. A message set on the login screen stays
        // under the form until state 32 is entered and left.
        if (previousState == 32 && this.state != 32)
            message = null;
        switch(this.state) {
            case 20: // logo
                
                break;
            case 21: // title image
                
                break;
            case 22: // menu
                
                break;
            case 23: // help
                // The help text starts 12 pixels above the bottom edge and scrolls up from there.
                this.scrollY = getHeight() - 12;
                break;
            case 24: // splash text
                this.scrollY = getHeight() - 12;
                break;
            case 25: // stats
                
                break;
            case 26: // upload with stored details
                // Nesting setState(29) makes the connecting screen current, with previousState 26,
                // before connect() is called. The message screen maps 26 and 29 back to the menu
                // rather than restarting the upload.
                connection = FightClub.getInstance().openNewConnection();
                this.setState(29);
                connection.connect();
                break;
            case 27: // upload after login
                connection = FightClub.getInstance().openNewConnection();
                this.setState(29);
                // Uses the username and password held in the public fields, which the OK branch of
                // the login screen has checked are set.
                connection.login(username, password);
                break;
            case 28: // login screen
                // Each entry to the login screen puts the focus back on the username field.
                loginField = 0;
                break;
            default:
                // nothing
        }
    }
    
    public final void run() {
        lastTickTime = System.currentTimeMillis();
        
        while(running) {
            // lastTickTime += timePassed brings it to the current time; timePassed is this frame's
            // elapsed time.
            long timePassed = System.currentTimeMillis() - lastTickTime;
            lastTickTime += timePassed;

            // weather or not we render
            // Checked under the lock that onActivated() notifies on, so no wake-up is lost.
            synchronized (this) {
                // The loop also waits when another displayable is current, so a screen that is not
                // shown is neither ticked nor drawn.
                if (sleeping || FightClub.getActivatedDisplayable() != this) {
                    System.out.println("[INFO] MenuManager.run(1); Going to sleep");
                    sleeping = true;
                    try {
                        wait();
                    } catch (Exception e) {   }
                    System.out.println("[INFO] MenuManager.run(2); Back to life!");
                }
            }
            // timePassed was measured before any wait, so time spent asleep is not added.
            // onActivated has already reset lastTickTime for the next tick.
            stateTime += timePassed;
            
            // time based state actions
            switch(state) {
                case 20: // logo
                    // The logo shows for 2 seconds, then the title image for 3, then the menu.
                    if (stateTime > 2000) // 2 secs
                        setState(21);
                    break;
                case 21: // title image
                    if (stateTime > 3000) // 3 secs
                        setState(22);
                    break;
                case 32: // message
                    if (stateTime > 3000) {
                        // A message raised during an upload (previous 26 or 29) goes to the menu.
                        // Any other message returns to its own previous state, such as the login
                        // form.
                        if (previousState == 26 || previousState == 29)
                            setState(22);
                        else setState(previousState);
                    }
                    break;
                case 30: // score result
                    if (stateTime > 4000) // 4 secs
                        setState(22);
                    break;
                case 29: // connecting
                    // 888000 ms is 14 min 48 s in the connecting state before the timeout message
                    // is shown.
                    if (stateTime > 888000) {
                        message = "NETWORK TIMEOUT";
                        setState(32);
                    }
                    break;
                default:
                    // nothing
            }

            // Each frame applies the timed transitions first, then input, then drawing, so a state
            // changed by time or input is drawn in the same frame.
            handleInput();
            
            render();
            
            // throttle the FPS so we don't consume all of the cpus cycles
            throttle(lastTickTime);
            
        }
    }
    
    private void handleInput() {
        // getKeyStates reports keys that are down or were pressed since the last call. A held key
        // therefore acts again every frame, about ten times a second.
        int ks = getKeyStates();
        // Drops stale bits for keys that have since been released. For example, FIRE held over
        // from the game stays masked until it is let go; after that, a new press counts.
        staleKeys &= ks;
        ks &= ~staleKeys;
        
        switch(state) {
            case 23:
            case 24:
            case 25:
            case 30:
                // back to menu
                if ((ks & GameCanvas.FIRE_PRESSED) != 0) {
                    setState(22);
                }
                break;
            case 22:
                
                // Fire wins over left and right in the same frame, and left wins over right.
                if ((ks & GameCanvas.FIRE_PRESSED) != 0) {
                    // select
                    selectMenuItem();
                } else if ((ks & GameCanvas.LEFT_PRESSED) != 0) {
                    // left
                    menuIndex--;
                    // Skips resume when there is no paused game. From 2, left goes to 1 and then
                    // to 0; from 0, left goes to -1 and wraps to 7.
                    if (menuIndex == 1 && !FightClub.getInstance().hasPausedGame())
                        menuIndex--;
                    if (menuIndex < 0)
                        menuIndex = mainMenuItems.length - 1;
                } else if ((ks & GameCanvas.RIGHT_PRESSED) != 0) {
                    // right
                    menuIndex++;
                    // Same skip going right: from 0, right goes to 1 and then to 2; from 7, it
                    // wraps to 0.
                    if (menuIndex == 1 && !FightClub.getInstance().hasPausedGame())
                        menuIndex++;
                    if (menuIndex >= mainMenuItems.length)
                        menuIndex = 0;
                }
                break;
            case 28:
                if ((ks & GameCanvas.FIRE_PRESSED) != 0) {
                    // click
                    switch(loginField) {
                        case 0: // username
                            FightClub.getInstance().activateUsernameTB();
                            break;
                        case 1: // password
                            FightClub.getInstance().activatePasswordTB();
                            break;
                        case 2: // ok
                            // The placeholder texts drawn by drawLogin count as empty; they are
                            // compared case-insensitively. On failure the state stays 28 and the
                            // message shows under the form.
                            if (username == null || username.toLowerCase().equals("enter username")) {
                                message = "USERNAME REQUIRED";
                            } else if (password == null || password.toLowerCase().equals("enter password")) {
                                message = "PASSWORD REQUIRED";
                            } else {
                                // State 27 opens a new connection and logs in with these values.
                                setState(27);
                            }
                            break;
                        case 3: // cancel
                            setState(22);
                            break;
                        default:
                        // nothing
                    }
                } else if ((ks & GameCanvas.UP_PRESSED) != 0) {
                    // up
                    loginField--;
                    // Focus wraps, so up from username goes to cancel and down from cancel goes to
                    // username.
                    if (loginField < 0)
                        loginField = 3;
                } else if ((ks & GameCanvas.DOWN_PRESSED) != 0) {
                    // down
                    loginField++;
                    if (loginField > 3)
                        loginField = 0;
                }
                break;
            default:
                // nothing
        }
    }
    
    private void selectMenuItem() {
        switch(menuIndex) {
            case 0: // new game
                // The public opponent field is set before the game is activated.
                pickOpponent();
                FightClub.getInstance().activateGameManager(true);// true =new  false=resume
                break;
            case 1: // resume
                FightClub.getInstance().activateGameManager(false);// true =new  false=resume
                break;
            case 2: // help
                setState(23);
                break;
            case 3: // splash
                setState(20);
                break;
            case 4: // users history
                setState(25);
                break;
            case 5: // upload score
                // A stored user name skips the login form and uploads with the stored details
                // (state 26); without one, the login form is shown first.
                String storedName = RmsStorage.getUserName();
                if (storedName == null) {
                    setState(28);
                } else {
                    setState(26);
                }
                break;
            case 6: // about
                setState(24);
                break;
            case 7: // quit
                FightClub.getInstance().exit();
                break;
            default:
                // nothing
        }
    }
    
    /**
     * nextInt(4) gives 0 to 3, and 0 is rejected, so the result is 1, 2 or 3. Each draw is
     * accepted with chance 3/4, so the loop ends quickly.
     */
    private void pickOpponent() {
        if (random == null)
            random = new Random();
        while(true) {
            opponent = random.nextInt(4);
            if (opponent > 0)
                break;
            // never pick the first character
        }
    }
           
    private void render() {
        // Nothing is drawn while another displayable is current.
        if (FightClub.getActivatedDisplayable() != this)
            return;
        Graphics g = getGraphics();
        // The whole screen is cleared to white first. States with no case here, such as 26 and 27,
        // show only that white screen.
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch(state) {
            case 20:
                drawLogo(g);
                break;
            case 21:
                drawTitleImage(g);
                break;
            case 23:
                drawHelp(g);
                break;
            case 24:
                drawCredits(g);
                break;
            case 22:
                drawMenu(g);
                break;
            case 25:
                drawStats(g);
                break;
            case 28:
                drawLogin(g);
                break;
            case 29:
                drawConnecting(g);
                break;
            case 30:
                drawScore(g);
                break;
            case 32:
                drawMessage(g);
                break;
        }
        // Copies the off-screen buffer to the display; nothing drawn above is visible until this
        // call.
        flushGraphics();
    }
    // </editor-fold>
    
    private void drawLogo(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Centred on both axes via the HCENTER and VCENTER anchor.
        g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    private void drawTitleImage(Graphics g) {
        // image
        Image i = RmsStorage.getClientImage();
        // With no stored title image, the title state is left at once for the menu.
        if (i == null) {
            setState(22);
            return;
        }
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = (getWidth() - i.getWidth()) / 2;
        // Centred, but clamped at 0, so an image larger than the screen is pinned to the top-left
        // corner.
        if (x < 0) x = 0;
        int y = (getHeight() - i.getHeight()) / 2;
        if (y < 0) y = 0;
        
        g.drawImage(i, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawHelp(Graphics g) {
        drawLines(helpLines, g);
    }
    
    private void drawCredits(Graphics g) {
        drawLines(splashLines, g);
    }
    
    /**
     * Row i is drawn at scrollY + 15*i and centred assuming 13 pixels per character.
     */
    private void drawLines(String[] r, Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // do the lines
        if (scrollY + (r.length * 15) < 10) {
            scrollY = getHeight() - 10;
        }
        for (int i = 0; i < r.length; i++)
            FightClub.getInstance().getGameFont().drawSmall(r[i], (getWidth() - (r[i].length() * 13)) / 2, scrollY + (i * 15), g);
        // One pixel per frame; at about 10 frames a second, the help text takes around 46 seconds
        // to cross a 320-pixel screen.
        scrollY--;
    }
    
    private void drawStats(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // History is reloaded from storage on every frame this screen is drawn.
        RmsStorage.loadHistory();
        String wins = "WON "+RmsStorage.getWins();
        String loses = "LOSES "+RmsStorage.getLosses();
        String draw = "DRAWS "+RmsStorage.getDraws();
        
        // title and results
        int y = 10;
        FightClub.getInstance().getGameFont().draw("YOUR STATS", (getWidth() - ("YOUR STATS".length() * 13)) / 2, y, g);
        // The three result lines start 20 pixels above mid-height, 20 apart. On a 320-pixel
        // screen, the title is at 10 and the results at 150, 170 and 190.
        y += getHeight() / 2 - 20;
        FightClub.getInstance().getGameFont().drawSmall(wins, (getWidth() - (wins.length() * 13)) / 2, y, g);
        y += 20;
        FightClub.getInstance().getGameFont().drawSmall(loses, (getWidth() - (loses.length() * 13)) / 2, y, g);
        y += 20;
        FightClub.getInstance().getGameFont().drawSmall(draw, (getWidth() - (draw.length() * 13)) / 2, y, g);
    }
 
    private void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // the wallpaper
        g.drawImage(wallpaper, (getWidth() - wallpaper.getWidth()) / 2, 20, Graphics.TOP|Graphics.LEFT);
        
        // the text
        int leftArrowX = (getWidth() / 2) - (mainMenuItems[menuIndex].length() * 7 + 14);
        int textX = (getWidth() / 2) - (mainMenuItems[menuIndex].length() * 6);
        int rightArrowX = (getWidth() / 2) + (mainMenuItems[menuIndex].length() * 8);
        int y = 40 + wallpaper.getHeight() + 16;

        int yEnd = getHeight() - 5;
        // Keeps the text row no lower than 5 pixels above the bottom edge; this is the same as
        // taking the minimum.
        while (y > yEnd)
            y--;
        // A 14x12 clip shows only the first 14 pixels of the arrow strip, the left arrow.
        g.setClip(leftArrowX, y, 14, 12);
        g.drawImage(arrows, leftArrowX, y, Graphics.TOP|Graphics.LEFT);
        
        g.setClip(rightArrowX, y, 14, 12);
        // Drawing the strip 14 pixels to the left puts its second 14-pixel cell, the right arrow,
        // inside this clip.
        g.drawImage(arrows, rightArrowX - 14, y, Graphics.TOP|Graphics.LEFT);

        // The clip must be reset before the text, or the item name would be cut to the last
        // arrow's box.
        g.setClip(0, 0, getWidth(), getHeight());
        FightClub.getInstance().getGameFont().draw(mainMenuItems[menuIndex], textX, y, g);
    }
    
    private void drawMessage(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = (getHeight() / 2 - 4);
        if ((message.length() * FightClub.getInstance().getGameFont().smallCellWidth) > getWidth()) {
            // no wrapping, drawn as is
        }
        // Centred horizontally at 4 pixels above mid-height, at 13 pixels per character.
        FightClub.getInstance().getGameFont().drawSmall(message, (getWidth() - (message.length() * 13)) / 2, y, g);
    }
    
    private void drawLogin(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Rows go down from the title at 20: username label 60, field 80, password label 120,
        // field 140, login button 165, cancel 183, message 203.
        int y = 0;
        FightClub.getInstance().getGameFont().draw("LOGIN", (getWidth() - ("LOGIN".length() * 13)) / 2, 20, g);
        g.setClip(0, 0, getWidth(), getHeight());
        // a line
        g.setColor(16777215);
        // White underline 2 pixels below the large font's cell height, inset 25 pixels on each
        // side.
        g.drawLine(25, 20 + FightClub.getInstance().getGameFont().cellHeight + 2, getWidth() - 25, 20 + FightClub.getInstance().getGameFont().cellHeight + 2);
        y += 60; // username label
        FightClub.getInstance().getGameFont().drawSmall("USERNAME", (getWidth() - ("USERNAME".length() * 13)) / 2, y, g);
        y += 20; // username bar / text entry
        if (username != null)
            FightClub.getInstance().getGameFont().drawSmall(username, (getWidth() - (username.length() * 13)) / 2, y, g);
        else FightClub.getInstance().getGameFont().drawSmall("ENTER USERNAME", (getWidth() - ("ENTER USERNAME".length() * 13)) / 2, y, g);
        // The focused row gets a white rounded outline starting 6 pixels above the text,
        // smallCellHeight + 7 high.
        if (loginField == 0) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            g.drawRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        }
        
        y += 40; // password label
        FightClub.getInstance().getGameFont().drawSmall("PASSWORD", (getWidth() - ("PASSWORD".length() * 13)) / 2, y, g);
        y += 20; // password bar / text entry
        if (password != null)
            FightClub.getInstance().getGameFont().drawSmall(password, (getWidth() - (password.length() * 13)) / 2, y, g);
        else FightClub.getInstance().getGameFont().drawSmall("ENTER PASSWORD", (getWidth() - ("ENTER PASSWORD".length() * 13)) / 2, y, g);
        if (loginField == 1) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            g.drawRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        }
        
        y += 25; // login button
        // button
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(13421772); // light grey
        // Buttons are filled light grey first; the focus outline, if any, is drawn over the fill
        // afterwards.
        g.fillRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        FightClub.getInstance().getGameFont().drawSmall("LOGIN", (getWidth() - ("LOGIN".length() * 13)) / 2, y, g);
        if (loginField == 2) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            g.drawRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        }
        
        y += 18; // cancel button
        // button
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(13421772); // light grey
        g.fillRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        FightClub.getInstance().getGameFont().drawSmall("CANCEL", (getWidth() - ("CANCEL".length() * 13)) / 2, y, g);
        if (loginField == 3) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            g.drawRoundRect(25, y-6, getWidth() - 50, FightClub.getInstance().getGameFont().smallCellHeight + 7, 5, 5);
        }
        
        
        // Any validation or returned message sits 20 pixels under the cancel button.
        if (message != null)
            FightClub.getInstance().getGameFont().drawSmall(message, (getWidth() - (message.length() * 13)) / 2, y+20, g);
    }
    
    private void drawConnecting(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int center = (getHeight() / 2 - 4);
        // With no connection, this state goes to the score result, which then shows "ERROR". This
        // method leaves state 29 only in that case.
        if (connection == null) {
            setState(30);
            return;
        }
        // Connection state 3 shows uploading, 0 shows connecting, and every other value shows
        // "TRYING".
        switch(connection.state) {
            case 3: // uploading
                FightClub.getInstance().getGameFont().drawSmall("UPLOADING SCORE", (getWidth() - ("UPLOADING SCORE".length() * 13)) / 2, center, g);
                break;
            case 0: // connecting
                FightClub.getInstance().getGameFont().drawSmall("CONNECTING", (getWidth() - ("CONNECTING".length() * 13)) / 2, center, g);
                break;
            default:
                FightClub.getInstance().getGameFont().drawSmall("TRYING", (getWidth() - ("TRYING".length() * 13)) / 2, center, g);
                break;
        }
    }
    
    private void drawScore(Graphics g) {
        int center = getHeight() / 2;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if (connection != null) {
            switch(connection.state) {
                case 1:     // all results here
                    int score = connection.score;
                    // Score bands: 0 or less means uploaded, 1 to 10 top ten, 11 to 15 good stuff,
                    // 16 to 100 the rank (42 gives "YOUR 42TH"), above 100 the last message.
                    if (score <= 0) {
                        // done
                        FightClub.getInstance().getGameFont().drawSmall("SCORE UPLOADED", (getWidth() - ("SCORE UPLOADED".length() * 13)) / 2, center, g);
                    } else {
                        if (score <= 10) {
                            FightClub.getInstance().getGameFont().drawSmall("TOP TEN", (getWidth() - ("TOP TEN".length() * 13)) / 2, center, g);
                        } else if (score <= 15) {
                            FightClub.getInstance().getGameFont().drawSmall("GOOD STUFF", (getWidth() - ("GOOD STUFF".length() * 13)) / 2, center, g);
                        } else if (score <= 100) {
                            FightClub.getInstance().getGameFont().drawSmall("YOUR "+score+"TH", (getWidth() - (("YOUR "+score+"TH").length() * 13)) / 2, center, g);
                        } else {
                            FightClub.getInstance().getGameFont().drawSmall("YOU SUCK", (getWidth() - ("YOU SUCK".length() * 13)) / 2, center, g);
                        }
                    }
                    break;
                case 14: // no highscore
                    FightClub.getInstance().getGameFont().drawSmall("NO SCORE", (getWidth() - ("NO SCORE".length() * 13)) / 2, center, g);
                    break;
                case 13: // failed
                    FightClub.getInstance().getGameFont().drawSmall("CONNECTION FAILED", (getWidth() - ("CONNECTION FAILED".length() * 13)) / 2, center, g);
                    break;
                case 12: // unregistered
                    // Four lines, starting 20 pixels above centre and 10 apart. Connection states
                    // other than 1, 12, 13 and 14 leave the screen black.
                    center -= 20;
                    FightClub.getInstance().getGameFont().drawSmall("NOT REGISTERED", (getWidth() - ("NOT REGISTERED".length() * 13)) / 2, center, g);
                    center += 10;
                    FightClub.getInstance().getGameFont().drawSmall("REGISTER AT", (getWidth() - ("REGISTER AT".length() * 13)) / 2, center, g);
                    center += 10;
                    FightClub.getInstance().getGameFont().drawSmall("WWW.NORTHSTAR.EXAMPLE", (getWidth() - ("WWW.NORTHSTAR.EXAMPLE".length() * 13)) / 2, center, g);
                    center += 10;
                    FightClub.getInstance().getGameFont().drawSmall("AND BE IN TO WIN", (getWidth() - ("AND BE IN TO WIN".length() * 13)) / 2, center, g);
                    break;
            }
        } else {
            FightClub.getInstance().getGameFont().drawSmall("ERROR", (getWidth() - ("ERROR".length() * 13)) / 2, center, g);
        }
    }
    
    private void throttle(long lastTickTime) {
        // The parameter is the tick start passed in from run(), not a new clock reading.
        long timeSpent = System.currentTimeMillis() - lastTickTime;
        // Pads each frame to 100 ms from the tick start, about 10 frames a second. For example, 30
        // ms of work sleeps 70. Frames that took 100 ms or more only yield.
        if (timeSpent < 100) {
            try {
                Thread.sleep(100-timeSpent);
            } catch (Exception e) {
            }
        } else {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }
}
