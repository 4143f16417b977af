package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static cache over three RMS stores: "History" keeps wins, losses and draws as decimal strings in
 * records 1 to 3. "User" keeps the name and password in records 1 and 2. "Client" keeps name,
 * password, email, image width, image height and pixel data in records 1 to 6.
 */
public final class RmsStorage {
    // Tracks if user data has been loaded from the RMS
    private static boolean userLoaded = false;
    private static String userName = null;
    private static String userPassword = null;

    // Tracks if client data has been loaded from the RMS
    private static Image clientImage = null;
    private static boolean clientLoaded = false;

    // History data
    private static int losses = 0;
    private static int wins = 0;
    private static int draws = 0;

    public static void loadHistory() {
        RecordStore r = null;
        int recordLength = 0;
        // The 8-byte buffer grows to fit the largest record seen. Only the first recordLength
        // bytes are decoded, so leftover bytes from a longer earlier record are ignored.
        byte[] recordBuffer = new byte[8];
        String recordData;

        // Attempt to open the History record
        try {
            r = RecordStore.openRecordStore("History", false);
        } catch (Exception e) {
            // No History RMS store exists - we can assume that the user
            // has not recorded any stats
        }

        // Make sure that we were able to open the stats store
        if (r != null) {
            try {
                // Record IDs start at 1. Each save deletes and recreates the store, so IDs 1..n
                // follow the order of the addRecord calls.
                for (int i = 1; i <= r.getNumRecords(); i++) {
                    if (r.getRecordSize(i) > recordBuffer.length) {
                        recordBuffer = new byte[r.getRecordSize(i)];
                    }
                    recordLength = r.getRecord(i, recordBuffer, 0);

                    switch (i) {
                        case 1:
                            // First record; wins
                            recordData = new String(recordBuffer, 0, recordLength);
                            // A parse failure leaves the loop through the catch below. Counters
                            // read before it keep their new values; the rest keep what they had.
                            wins = Integer.parseInt(recordData);
                            break;
                        case 2:
                            // Secord record; losses
                            recordData = new String(recordBuffer, 0, recordLength);
                            losses = Integer.parseInt(recordData);
                            break;
                        case 3:
                            // Third record; draws
                            recordData = new String(recordBuffer, 0, recordLength);
                            draws = Integer.parseInt(recordData);
                            break;
                    }
                }
            } catch (Exception e) {
                // If an exception occured, assume that an error occured
                // during the reading of the stats record
            }
        }

        try {
            r.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * The counter rises in memory before saving, so it stays incremented even when saveHistory
     * returns false.
     */
    public static boolean recordWin() {
        wins++;
        return saveHistory();
    }

    public static boolean recordLoss() {
        losses++;
        return saveHistory();
    }

    public static boolean recordDraw() {
        draws++;
        return saveHistory();
    }

    public static int getWins() {
        return wins;
    }

    public static int getLosses() {
        return losses;
    }

    public static int getDraws() {
        return draws;
    }

    /**
     * Deleting first makes the three new records get IDs 1, 2 and 3 again, which is what
     * loadHistory reads. It returns false only when the store cannot be opened; a failed addRecord
     * still yields true.
     */
    private static boolean saveHistory() {
        RecordStore r = null;

        // Overwrite previous record
        try {
            RecordStore.deleteRecordStore("History");
        } catch (Exception e) {}

        try {
            r = RecordStore.openRecordStore("History", true);
        } catch (Exception e) {
            return false;
        }

        byte[] recordBuffer = null;
        
        // 1. Wins
        recordBuffer = Integer.toString(wins).getBytes();
        try {
            r.addRecord(recordBuffer, 0, recordBuffer.length);
        } catch (Exception e) {}

        // 2. Losses
        recordBuffer = Integer.toString(losses).getBytes();
        try {
            r.addRecord(recordBuffer, 0, recordBuffer.length);
        } catch (Exception e) {}

        // 3. Draws
        recordBuffer = Integer.toString(draws).getBytes();
        try{
            r.addRecord(recordBuffer, 0, recordBuffer.length);
        } catch (Exception e) {}

        // Save the data to RMS
        try {
            r.closeRecordStore();
        } catch (Exception e) {}

        return true;
    }

    /**
     * Attempts to load the user data from RMS - leaves the user data unset
     * if it has not been saved yet
     */
    private static void loadUser() {
        // Set only once both name and password are present, so a partial load is retried on the
        // next getter call.
        if (userLoaded) {
            // Don't load the user twice
            return;
        }

        RecordStore r = null;
        int recordLength = 0;
        byte[] recordBuffer = new byte[8];
        String recordData;

        // Attempt to open the user record
        try {
            r = RecordStore.openRecordStore("User", false);
        } catch (Exception e) {
            // No user RMS store exists - don't load anything
        }

        // Make sure that we were able to open the user store
        if (r != null) {
            try {
                for (int i = 1; i <= r.getNumRecords(); i++) {
                    if (r.getRecordSize(i) > recordBuffer.length) {
                        recordBuffer = new byte[r.getRecordSize(i)];
                    }
                    recordLength = r.getRecord(i, recordBuffer, 0);

                    if (i == 1) {
                        // First record; user name
                        recordData = new String(recordBuffer, 0, recordLength);
                        userName = recordData;
                    } else if (i == 2) {
                        // Secord record; user password
                        recordData = new String(recordBuffer, 0, recordLength);
                        userPassword = recordData;
                    }
                }
            } catch (Exception e) {
                // If an exception occured, assume that an error occured
                // during the reading of the user record
            }
        }

        try {
            r.closeRecordStore();
        } catch (Exception e) {}

        // Only flag the user as loaded once all the user data is present
        if (userName != null && userPassword != null) {
            userLoaded = true;
        }
    }

    public static String getUserName() {
        if (userName == null)
            loadUser();

        return userName;
    }

    public static String getUserPassword() {
        if (userPassword == null)
            loadUser();

        return userPassword;
    }

    /**
     * In-memory values are updated before writing, so the getters return them even if the RMS
     * write fails.
     */
    public static void saveUser(String name, String password) {
        RecordStore r = null;

        // Update in memory references
        userName = name;
        userPassword = password;

        // Overwrite previous record
        try {
            // Recreating the store keeps the name at record ID 1 and the password at ID 2.
            RecordStore.deleteRecordStore("User");
        } catch (Exception e) {}

        try {
            r = RecordStore.openRecordStore("User", true);
        } catch (Exception e) {}

        byte[] nameBuffer = userName.getBytes();
        byte[] passwordBuffer = userPassword.getBytes();
        try {
            r.addRecord(nameBuffer, 0, nameBuffer.length);
            r.addRecord(passwordBuffer, 0, passwordBuffer.length);
        } catch (Exception e) {}

        // Save the data to RMS
        try {
            r.closeRecordStore();
        } catch (Exception e) {}

        // Flag that the user has been successfully loaded
        userLoaded = true;
    }



    // Client
    public static Image getClientImage() {
        // After the first attempt clientLoaded is true, so a missing image stays null without
        // another read.
        if (clientImage == null)
            loadClient();

        return clientImage;
    }

    private static void loadClient() {
        if (clientLoaded) {
            return;
        }

        int imageWidth = 0;
        int imageHeight = 0;

        RecordStore r = null;
        int recordLength = 0;
        byte[] recordBuffer = new byte[8];
        String recordData;

        // Attempt to open the client record
        try {
            r = RecordStore.openRecordStore("Client", false);
        } catch (Exception e) {
            // No client RMS store exists - nothing to load
        }

        // Make sure that we were able to open the client store
        if (r != null) {
            try {
                // Records 1 to 3 are decoded but not kept; only the dimensions and pixels are
                // used.
                for (int i = 1; i <= r.getNumRecords(); i++) {
                    if (r.getRecordSize(i) > recordBuffer.length) {
                        recordBuffer = new byte[r.getRecordSize(i)];
                    }
                    recordLength = r.getRecord(i, recordBuffer, 0);
                    
                    switch (i) {
                        case 1:
                            // First record; club name
                            recordData = new String(recordBuffer, 0, recordLength);
                            break;
                        case 2:
                            // Secord record; client password
                            recordData = new String(recordBuffer, 0, recordLength);
                            break;
                        case 3:
                            // Third record; client email
                            recordData = new String(recordBuffer, 0, recordLength);
                            break;
                        case 4:
                            // Forth record; client image width
                            recordData = new String(recordBuffer, 0, recordLength);
                            imageWidth = Integer.parseInt(recordData);
                            break;
                        case 5:
                            // Fifth record; client image height
                            recordData = new String(recordBuffer, 0, recordLength);
                            imageHeight = Integer.parseInt(recordData);
                            break;
                        // The pixel record comes after records 4 and 5, so the width and height
                        // are already parsed when the image is built.
                        case 6:
                            // First image record
                            // Read the image data into memory as an ByteArrayInputStream
                            ByteArrayInputStream recordByteStream = new ByteArrayInputStream(recordBuffer);
                            DataInputStream recordDataStream = new DataInputStream(recordByteStream);
                            // Each pixel takes 4 big-endian bytes as written by writeInt. For
                            // example a 10x10 logo is 400 bytes, read back as 100 ints.
                            int[] imageBuffer = new int[recordLength / 4];
                            // Read the image bytes into the integer array
                            for (int j = 0; j < imageBuffer.length; j++) {
                                imageBuffer[j] = recordDataStream.readInt();
                            }
                            // Construct the image
                            clientImage = Image.createRGBImage(imageBuffer, imageWidth, imageHeight, false);
                            // Perform some clean up on the streams
                            recordByteStream.reset();
                            recordDataStream.close();
                            break;
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure deletes the whole Client store, so the same data is
                // not read again on a later run.
                try {
                    // A store that is still open cannot be deleted.
                    r.closeRecordStore();
                    RecordStore.deleteRecordStore("Client");
                } catch (Exception e2) {
                    // Doesn't matter if it can't delete the previous record;
                    // there may not have been one
                }
            }
        }

        try {
            r.closeRecordStore();
        } catch (Exception e) {}

        // The store is marked loaded even after a failure, so loading runs at most once until
        // saveClient.
        clientLoaded = true;
    }

    public static void saveClient(String name, String password, String email, Image logo) {
        RecordStore r = null;
        byte[] recordBufferClubName = null;
        byte[] recordBufferUserPassword = null;
        byte[] recordBufferUserEmail = null;
        byte[] recordBufferUserImage = null;
        byte[] recordBufferUserImageWidth = null;
        byte[] recordBufferUserImageHeight = null;

        // Update in memory references
        clientImage = logo;

        // Overwrite previous record
        try {
            RecordStore.deleteRecordStore("Client");
        } catch (Exception e) {}

        try {
            r = RecordStore.openRecordStore("Client", true);
        } catch (Exception e) {}

        // Create data buffers
        recordBufferClubName = name.getBytes();
        recordBufferUserPassword = password.getBytes();
        recordBufferUserEmail = email.getBytes();

        // Without a logo only records 1 to 3 are written, and loadClient leaves the image null.
        if (logo != null) {
            try {
                // Create the dimension buffers
                int width = logo.getWidth();
                int height = logo.getHeight();
                recordBufferUserImageWidth = Integer.toString(width).getBytes();
                recordBufferUserImageHeight = Integer.toString(height).getBytes();
                // Get the colour from each pixel of the original source
                int[] imageColours = new int[width * height];
                // A scanlength equal to width packs the rows with no gaps, matching the flat read
                // in loadClient.
                logo.getRGB(imageColours, 0, width, 0, 0, width, height);
                // Convert the image colours from an int array to a byte array
                ByteArrayOutputStream imageDataStream = new ByteArrayOutputStream();
                DataOutputStream imageStream = new DataOutputStream(imageDataStream);
                for (int i = 0; i < imageColours.length; i++) {
                    imageStream.writeInt(imageColours[i]);
                }
                recordBufferUserImage = imageDataStream.toByteArray();

                // Close the byte stream
                imageDataStream.close();
            } catch (Exception e) {
                System.out.println("Error while trying to save client details; " + e.toString());
            }
        }

        try {
            r.addRecord(recordBufferClubName, 0, recordBufferClubName.length);
            r.addRecord(recordBufferUserPassword, 0, recordBufferUserPassword.length);
            r.addRecord(recordBufferUserEmail, 0, recordBufferUserEmail.length);

            // Width, height and pixels are written together, so records 4 to 6 are either all
            // present or all absent.
            if (recordBufferUserImage != null) {
                r.addRecord(recordBufferUserImageWidth, 0, recordBufferUserImageWidth.length);
                r.addRecord(recordBufferUserImageHeight, 0, recordBufferUserImageHeight.length);
                r.addRecord(recordBufferUserImage, 0, recordBufferUserImage.length);
            }
        } catch (Exception e) {
            System.out.println("DataAccess: Trying to add image to RMS; " + e.toString());
        }

        // Save the data to RMS
        try {
            r.closeRecordStore();
        } catch (Exception e) {}

        // Flag client as loaded
        clientLoaded = true;
    }
}
