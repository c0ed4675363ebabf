/*
 * Runs a gauge firmware upgrade over the serial port as a byte-driven state machine. After
 * openConnection opens the port at 9600, parse checks Main.gaugeStyle, has the user pick a .BIN
 * image and opens three helper files chosen by style. It then sends a first probe and blocks on a
 * modal progress dialog. serialEvent gathers reply bytes in inputBuffer and steps `state` through
 * device selection, LED and clock setup, the baud change, the three helper images, block-by-block
 * flash erase, 128-byte data blocks, a checksum request and a reset. timeOut resends or skips
 * steps, and disposing the dialog hands control back to parse, which may reopen the port at the
 * new rate and finally closes everything.
 */
package com.weltatix.serial;

import com.weltatix.dak3.Main;
import com.weltatix.util.ErrorDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Upgrades a gauge's firmware over the serial port, using the command
 * packets defined in the GaugeUpgrade class.
 * <P>
 * GaugeUserUp implements SerialPortEventListener, SerialMonitorUser:
 * <DL>
 *   <DT>SerialPortEventListener:   <DD>To receive input from the RS-232 port
 *   <DT>SerialMonitorUser:         <DD>To receive time-out notices from a SerialMonitor
 * </DL>
 * 
 * @see SerialMonitor
 * @see GaugeUpgrade
 */
public class GaugeUserUp implements SerialPortEventListener, SerialMonitorUser
  {
  /**
   * List of all the static files needed in an upgrade operation.
   */
  private static final String GENU_2319_FILE = "Genu2319.cde";
  /**
   * The nine names form three sets chosen by gauge style: the 2319 set for styles 6 to 10, the
   * 2145 set for styles 3 to 5 with Main.bigFlashSpace, and the 2134 set for styles 3 to 5
   * otherwise. Within a set, the genu image is sent in STATE_12, gene in STATE_15 and genw in
   * STATE_18.
   */
  private static final String GENE_2319_FILE = "Gene2319.cde";
  private static final String GENW_2319_FILE = "Genw2319.cde";
  private static final String GENU_2134_FILE = "Genu2134.cde";
  private static final String GENE_2134_FILE = "Gene2134.cde";
  private static final String GENW_2134_FILE = "Genw2134.cde";
  private static final String GENU_2145_FILE = "Genu2145.cde";
  private static final String GENE_2145_FILE = "Gene2145.cde";
  private static final String GENW_2145_FILE = "Genw2145.cde";
  
  /**
   * Data block size for transmission to the gauge.
   */
  private static final int PACKET_SIZE = 128;
  /**
   * 134 bytes: one 'P', four offset bytes, 128 data bytes and one checksum byte. sendNextDataBlock
   * fills indices 0 to 132, and sendWithChecksum appends the checksum as a separate write.
   */
  private static final int PACKET_BUFFER_SIZE = PACKET_SIZE + 6;
  
  /**
   * State machine states.
   */
  private static final int STATE_1                    = 1;
  /**
   * The numbers follow the usual order of the exchange. States 1 to 3 probe for the gauge, 4 to 10
   * select the device and set the clock and baud rate, and 11 to 19 load the images, erase and
   * program. States 20 to 22 request the checksum and reset, and 23 is the end where input is
   * ignored.
   */
  private static final int STATE_2                    = 2;
  private static final int STATE_3                    = 3;
  private static final int STATE_4                    = 4;
  private static final int STATE_5                    = 5;
  private static final int STATE_6                    = 6;
  private static final int STATE_7                    = 7;
  private static final int STATE_8                    = 8;
  private static final int STATE_9                    = 9;
  private static final int STATE_10                   = 10;
  private static final int STATE_11                   = 11;
  private static final int STATE_12                   = 12;
  private static final int STATE_13                   = 13;
  private static final int STATE_14                   = 14;
  private static final int STATE_15                   = 15;
  private static final int STATE_16                   = 16;
  private static final int STATE_17                   = 17;
  private static final int STATE_18                   = 18;
  private static final int STATE_19                   = 19;
  private static final int STATE_20                   = 20;
  private static final int STATE_21                   = 21;
  private static final int STATE_22                   = 22;
  private static final int STATE_23                   = 23;
  /**
   * Has the same value as STATE_21, so a state set to it in STATE_20 is handled by case STATE_21.
   */
  private static final int OTHER_STATE_21             = 21;
  
  private static final int SPARE_BUFFER_SIZE          = 528;
  /**
   * Only the starting capacity of each new inputBuffer; a StringBuffer grows past it, so longer
   * replies are still kept whole.
   */
  private static final int INPUT_BUFFER_SIZE          = 560;
  
  /**
   * State machine control
   */
  private int state;
  /**
   * STATE_14 is a shared boot-request step. bootPacket is what to send once the gauge answers,
   * bootRetryState is the state to go to afterwards, and bootRetries counts extra boot requests
   * before proceeding. STATE_13 and STATE_16 set all three before entering it.
   */
  private int bootRetryState = 0;
  private int bootRetries = 0;
  /**
   * Number of the next flash block to erase in STATE_16; it runs from 0 up to eraseBlockCount
   * inclusive.
   */
  private int eraseBlock;
  private char [] bootPacket;
  /**
   * Set in STATE_7 for baud indices 1 to 4. STATE_8, the STATE_8 timeout and parse read it to
   * decide whether the port must be reopened at a new rate.
   */
  private boolean baudChanged = false;
  /**
   * Set only when the device-select reply is the two-byte rejection in STATE_4; parse shows the
   * invalid-gauge error instead of continuing.
   */
  private boolean invalidGauge = false;
  /**
   * 0 to 4 selects 9600, 19200, 38400, 57600 or 115200, the same mapping openConnectionAtIndex
   * uses. Copied from Main.upgradeBaudIndex in parse and forced to 0 in STATE_5 when the gauge
   * rejects the LED command.
   */
  private int baudIndex;
  /**
   * Position saved from the first progress dialog in STATE_8, so the dialog parse opens after a
   * baud change appears at the same spot.
   */
  private int dialogX;
  private int dialogY;

  /**
   * Upgrade file and static programming file streams.
   */
  private FileInputStream upgradeStream;
  private FileInputStream genuStream;
  private FileInputStream geneStream;
  private FileInputStream genwStream;
  
  /**
   * Sizes for each of the above streams.
   */
  private long upgradeFileSize;
  /**
   * Byte counts found in parse by reading each file to its end; sendImage sends them as its
   * four-byte length prefix.
   */
  private long genuSize;
  private long geneSize;
  private long genwSize;
 
  private String upgradeFileName;
  /**
   * Offset of the next data block in the upgrade image. It is reset to 0 in STATE_18 and advanced
   * by 128 per block, including the padded last block.
   */
  private long bytesSent;
  /**
   * Highest block number erased in STATE_16: 15 for styles 6 to 10, and 11 or 9 for styles 3 to 5
   * depending on Main.bigFlashSpace.
   */
  private long eraseBlockCount;
  
  /**
   * Serial port event buffer
   */
  StringBuffer inputBuffer;
 
  /**
   * Packet buffer
   */
  private char [] packetBuffer;
  
  /**
   * Instance serial connection
   */
  private SerialConnection serialConnection = new SerialConnection(this);
  
  /**
   * GUI objects and helpers
   */
  private JFrame frame;
  private JPanel panel;
  private ProgressDialog progressDialog;
  private SerialMonitor serialMonitor;
  /**
   * Counts SerialMonitor notices; timeOut acts only on every fourth one.
   */
  private int timeoutCount;
  /**
   * Counts acting timeouts in the probe states while the port is auto-selected; every third one
   * moves to the next port.
   */
  private int portTimeoutCount;
  private Main mainApp;

  
  /**
   * Constructor:
   * @param       frame - JFrame for FileChooser and ProgessDialog
   */
  public GaugeUserUp (JFrame frame)
    {
    this.frame = frame;
    // The content pane is the parent for every error dialog and for the file chooser.
    this.panel = (JPanel) frame.getContentPane();
    }
  
  /**
   * Open the gauge's communication channel based on the given baud index setting.
   */
  private boolean openConnectionAtIndex (int index)
      throws SerialConnectionException
    {
    boolean ret = false;
    
    // Indices 1 to 4 give the faster rates. Any other value, including 0, a negative or anything
    // above 4, falls through to 9600.
    if (4 == index)
      {
      ret = serialConnection.openConnection (Main.comPortFlag, 115200);
      }
    else if (3 == index)
      {
      ret = serialConnection.openConnection (Main.comPortFlag, 57600);
      }
    else if (2 == index)
      {
      ret = serialConnection.openConnection (Main.comPortFlag, 38400);
      }
    else if (1 == index)
      {
      ret = serialConnection.openConnection (Main.comPortFlag, 19200);
      }
    else
      {
      ret = serialConnection.openConnection (Main.comPortFlag, 9600);
      }
    
    return ret;
    } // openConnectionAtIndex
  
  /**
   * Open the gauge's communication channel.
   */
  public boolean openConnection (Main main)
      throws SerialConnectionException
    {
    this.mainApp = main;
    
    // The first contact always runs at 9600. A faster rate is only agreed with the gauge in
    // STATE_7 and applied when parse reopens the port.
    return openConnectionAtIndex (0);
    } // openConnection
  
  /**
   * Send the given number of characters to the serial port.
   * @param      pkckBuff - data buffer
   * @param      numChars - number of characters to send
   * @return     int - low byte of the sum of the characters sent, or 0 on error
   */
  private int sendPacket (char [] pkckBuff, int numChars)
    {
    int i;
    int checksum = 0;
    
    try
      {
      // Sums every character as it is written, so the return value is the additive checksum of
      // exactly what went out.
      for (i = 0; i < numChars; i++)
        {
        checksum += pkckBuff[i];
        serialConnection.os.write (pkckBuff[i]);
        } // for
        
      serialConnection.os.flush ();
      } // try
    catch (IOException ex)
      {
      ErrorDialog.show (panel, Main.res.getString ("ERROR_SND_PKT_ERR"));
      // On a write failure the partial sum is discarded and 0 is returned, the same value a
      // genuine zero-sum packet gives.
      return (0);
      }
    
    // Keeps the low byte, so a sum of 0x1A3 returns 0xA3.
    checksum &= 0xff;
    
    return (checksum);
    } // sendPacket
  
  /**
   * Send the data packet followed by a checksum byte chosen so that
   * all bytes sent add up to zero (modulo 256).
   */
  private void sendWithChecksum (char [] pktBuff, int numChars)
    {
    // Only element 0 is sent; a one-element send is enough.
    char [] checksum = new char [2];
    
    // If the packet's sum has low byte 0xA3, this yields 0x5D, and 0xA3 + 0x5D = 0x100, whose low
    // byte is 0. A zero sum gives the value 0x100 here.
    checksum[0] = (char) (0x100 - sendPacket (pktBuff, numChars));
    
    sendPacket (checksum, 1);
    } // sendWithChecksum
  
  /**
   * Close the upgrade stream and the static programming file streams that are open, ignoring
   * any error.
   */
  private void closeStreams ()
    {
    // Null entries are skipped and each close has its own try, so one failing stream does not stop
    // the others. The fields keep their references after closing.
    FileInputStream [] streams = {upgradeStream, genuStream, geneStream, genwStream};
    for (int i = 0; i < streams.length; i++)
      {
      try
        {
        if (null != streams [i])
          {
          streams [i].close ();
          }
        }
      catch (IOException ex)
        {
        }
      }
    } // closeStreams
  
  /**
   * Load the given input stream into the gauge.
   * First the length is sent as a 32bit number indicating how many more
   * bytes are to follow.  The next bytes are the verbatim file contents of the
   * stream up to length bytes.
   * The last byte sent is a checksum making all bytes sent add up to zero (modulo 256).
   * @param stream - FileInputStream containing the data to be sent.
   * @param length - number of bytes in the stream (sent as the first four bytes)
   * @return true if the image was sent, false on an error
   */
  private boolean sendImage (FileInputStream stream, long length)
    {
    boolean success = true;
    int checksum = 0;
    int innbyte, stuff;
    long pcnt;
    
    // Each image restarts the bar at 0; the bar is shown before any byte is written.
    progressDialog.setBarValue (0);
    progressDialog.setBarVisible (true);
    
    try
      {
      // The length goes out most significant byte first, so 0x1234 is sent as 00 00 12 34. These
      // four bytes are counted in the checksum too.
      stuff = (int) ((length >> 24) & 0xFF);
      checksum += stuff;
      serialConnection.os.write (stuff);
      stuff = (int) ((length >> 16) & 0xFF);
      checksum += stuff;
      serialConnection.os.write (stuff);
      stuff = (int) ((length >> 8) & 0xFF);
      checksum += stuff;
      serialConnection.os.write (stuff);
      stuff = (int) ((length >> 0) & 0xFF);
      checksum += stuff;
      serialConnection.os.write (stuff);
      
      // One byte is read ahead, so the loop stops at `length` bytes or at end of file, whichever
      // comes first.
      innbyte = stream.read ();
      for (int ii = 0; ((ii < length) && (innbyte!= -1)); ii++)
        {
        checksum += innbyte & 0xff;
        serialConnection.os.write ((char) innbyte);
        innbyte = stream.read ();
        
        // Because ii starts at 0, the last value shown in the loop is below 100; with length 200
        // it is 99. The setBarValue (100) after the loop then sets 100. A length of 0 skips the
        // loop, so there is no division by zero.
        pcnt = (100 * ii) / length;
        progressDialog.setBarValue ((int) pcnt);
        }
      
      // Masking before the subtraction, plus the second mask on the next line, turns a zero sum
      // into a 0 byte rather than 0x100.
      checksum &= 0xff;
      
      serialConnection.os.write ((char) ((0x100 - checksum) & 0xff));
      
      progressDialog.setBarValue (100);
      } // try
    catch (Exception ex)
      {
      // Any exception, including one from the progress dialog, ends the whole run rather than only
      // this image.
      ErrorDialog.show (panel, Main.res.getString ("ERROR_IO_EXCPT") + ex.toString ());
      success = false;
      // Disposing the modal dialog returns control to parse, which closes the port.
      state = STATE_23;
      progressDialog.dispose ();
      serialMonitor.killIt ();
      }
    
    return success;
    } // sendImage
  
  /**
   * Send the next data block of the Flash programming code.
   * If end of file, signal the gauge and move to next state.
   * Called from a serialEvent which indicated it's OK to send the next block
   * of data.
   */
  private void sendNextDataBlock ()
    {
    int ii, innbyte;
    int checksum = 0;
    
    try
      {
      // A fresh buffer makes the gauge's reply to this block start at index 0, which STATE_19
      // checks for the acknowledgement.
      inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
      
      // The image ends when available() reports no bytes. The acknowledgement after the last data
      // block then takes the else branch and sends the end packet.
      if (0 < upgradeStream.available ())
        {
        packetBuffer = new char [PACKET_BUFFER_SIZE];
        // The offset is written big-endian, so an offset of 256 goes out as 00 00 01 00 after the
        // 'P'.
        packetBuffer[0] = 'P';
        packetBuffer[1] = (char) ((bytesSent >> 24) & 0xff);
        packetBuffer[2] = (char) ((bytesSent >> 16) & 0xff);
        packetBuffer[3] = (char) ((bytesSent >> 8) & 0xff);
        packetBuffer[4] = (char) ((bytesSent >> 0) & 0xff);
        
        // Fills indices 5 to 132, which is exactly PACKET_SIZE bytes.
        for (ii = 5; ii < (PACKET_BUFFER_SIZE - 1); ii++)
          {
          if (upgradeStream.available () > 0)
            {
            innbyte = upgradeStream.read (); 
            packetBuffer[ii] = (char) (innbyte & 0xff);
            }
          else
            packetBuffer[ii] = (char) 0xff; // pad the final block
          checksum += packetBuffer[ii];
          }
        
        // 133 bytes plus the checksum byte make the full PACKET_BUFFER_SIZE of 134 on the wire.
        sendWithChecksum (packetBuffer, (PACKET_BUFFER_SIZE - 1));
        // Shows the index of the block being sent: offset 256 displays "2".
        String bytesRemaining = String.valueOf (bytesSent / PACKET_SIZE);
        progressDialog.setText3 (bytesRemaining);
        progressDialog.setBarVisible (true);
        
        // Uses the offset before this block, so a 256-byte image shows 0 and then 50. The
        // finishing branch then shows 100.
        long pcnt = (100 * bytesSent) / upgradeFileSize;
        progressDialog.setBarValue ((int) pcnt);
        
        // Advances by a full packet even for a padded block, because the gauge receives 128 data
        // bytes each time.
        bytesSent += PACKET_SIZE;
        } 
      else // finished programming
        {
        // With a 256-byte image bytesSent is 256 here, so the bar reads 100.
        long pcnt = (100 * bytesSent) / upgradeFileSize;
        progressDialog.setBarValue ((int) pcnt);
        
        inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
        // After the end packet, STATE_20 treats any following input as the go-ahead for the
        // checksum request.
        sendPacket (GaugeUpgrade.lastPrgPacket, GaugeUpgrade.lastPrgPacket.length);
        state = STATE_20;
        }
      } // try
    catch (IOException ioe)
      {
      // Disposing the dialog releases parse, which then closes the streams and the port.
      progressDialog.dispose ();
      serialMonitor.killIt ();
      System.out.println ("IO Exception:" + ioe);
      }
    
    return;
    } // sendNextDataBlock
  
  /**
   * Select the upgrade file, load the static programming files and run the upgrade.
   * <BOL>
   *   <LI> 1. Open the upgrade file and the static programming files.
   *   <LI> 2. Begin the state machine.
   * </BOL>
   */
  public void parse ()
    {
    // Only styles 3 to 10 can be upgraded. Any other style closes the connection that
    // openConnection opened and returns before a file is chosen.
    if ((7  != Main.gaugeStyle)
    &&  (8  != Main.gaugeStyle)
    &&  (9  != Main.gaugeStyle)
    &&  (10 != Main.gaugeStyle)
    &&  (3  != Main.gaugeStyle)
    &&  (4  != Main.gaugeStyle)
    &&  (5  != Main.gaugeStyle)
    &&  (6  != Main.gaugeStyle))
      {
      ErrorDialog.show (panel, Main.res.getString ("ERROR_INVALID_GAUGE"));
      serialConnection.closeConnection ();
      return;
      } // if not a valid gauge to upgrade
    /////////////////////////////////////////////////////////////////////////////////
    // Select the right programing accroading to the type of gauge being programed
    ////////////////////////////////////////////////////////////////////////////////
    try
      { 
      // Sets the erase block count from the same style groups that later pick the helper files and
      // the first state.
      if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
      ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
      ||  (6 == Main.gaugeStyle))
        {
        eraseBlockCount = 15;
        }
      else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
      ||       (5 == Main.gaugeStyle))
        {
        if (Main.bigFlashSpace)
          {
          eraseBlockCount = 11;
          }
        else
          {
          eraseBlockCount = 9;
          }
        }
      else
        {
        ErrorDialog.show (panel,
                          "Gauge "
                          + Main.gaugeStyle
                          + " upgrade type error");
        return;
        } // random gauge error
  		
      // Files only, single selection, filtered by UpgradeFilter, starting in Main.defaultPath when
      // it is set.
      JFileChooser upgradeChooser = new JFileChooser ();
      upgradeChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
      if (null != Main.defaultPath)
        {
        File defaultPathFile = new File (Main.defaultPath);
        upgradeChooser.setCurrentDirectory (defaultPathFile);
        }
      upgradeChooser.setMultiSelectionEnabled (false);
      UpgradeFilter upgradeFilter = new UpgradeFilter ();
      upgradeChooser.setFileFilter (upgradeFilter);
      upgradeChooser.setApproveButtonText (Main.res.getString ("FD_ApproveButton"));
      upgradeChooser.setDialogTitle (Main.res.getString ("FD_UploadTitle"));
      
      File upgradeFile = null;
  
      int returnVal = upgradeChooser.showOpenDialog (panel);
      // Cancelling or closing the chooser closes the port, so a later openConnection starts from a
      // closed connection.
      if (returnVal != JFileChooser.APPROVE_OPTION)
        {
        serialConnection.closeConnection ();
        return;
        } // if neg response from user
      upgradeFile = upgradeChooser.getSelectedFile ();
      upgradeStream = new FileInputStream (upgradeFile);
      // Remembers the directory so the next chooser opens there.
      Main.defaultPath = upgradeChooser.getCurrentDirectory ().getAbsolutePath ();
  
      ///////////////////////////////////////////////////////
      // get file information
      ///////////////////////////////////////////////////////
      if (false == upgradeFile.getName ().toUpperCase ().endsWith (".BIN"))
        {
        // Reached for any name not ending in .BIN in any letter case; "fw.bin" passes the check.
        // The stream is already open, so it is closed here.
        ErrorDialog.show (panel, Main.res.getString ("ED_reading_file"));
        upgradeStream.close ();
        serialConnection.closeConnection ();
        return;
        } // if not a bin file
  
      upgradeFileName = upgradeFile.getName ();
      int innbyte;
      upgradeFileSize = 0;
      // Counts bytes by reading the whole file, which leaves the stream at its end.
      while (0 < upgradeStream.available ())
        {
        innbyte = upgradeStream.read (); 
        if (-1 != innbyte)
          upgradeFileSize ++;
        }
      if (Main.upgradeVerbose)
        {
        System.out.println ("");
        System.out.println ("File:" + upgradeFileName 
                            + " size is:" + upgradeFileSize);
        }
      // The count consumed the stream, so it is rewound or reopened. sendNextDataBlock must then
      // read from offset 0.
      if (upgradeStream.markSupported ())
        {
        upgradeStream.reset ();
        if (Main.upgradeVerbose)
          {
          System.out.println ("Reset:" + upgradeFile.getName ());
          }
        } // if can do a mark and reset
      else
        {
        upgradeStream.close ();
        upgradeStream = new FileInputStream (upgradeFile);
        if (Main.upgradeVerbose)
          {
          System.out.println ("Reopen:" + upgradeFile.getName ());
          }
        } // else reopen the file
      /////////////////////////////////////////////////////////////////////////////////
      // Load static files
      ////////////////////////////////////////////////////////////////////////////////
      String sysPath = System.getProperty ("user.dir") +
                       System.getProperty ("file.separator");
      if (Main.upgradeVerbose)
        {
        System.out.println ("System path:");
        System.out.println (sysPath);
        }
      /////////////////////////////////////////////////////////////////////////////////
      // Select the right programing accroading to the type of gauge being programed
      ////////////////////////////////////////////////////////////////////////////////
      if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
      ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
      ||  (6 == Main.gaugeStyle))
        {
        // Helper files are opened from the working directory (user.dir plus the separator), so
        // they must sit next to where the program is started.
        genuStream = new FileInputStream (sysPath + GENU_2319_FILE);
        } 
      else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
      ||       (5 == Main.gaugeStyle))
        {
        if (Main.bigFlashSpace)
          {
          genuStream = new FileInputStream (sysPath + GENU_2145_FILE);
          }
        else
          {
          genuStream = new FileInputStream (sysPath + GENU_2134_FILE);
          }
        }
      // Each helper file goes through the same cycle: open, count its bytes, close, reopen. The
      // reopening is folded into the next block, which also opens the next file for counting.
      genuSize = 0;

      while (0 < genuStream.available ())
        {
        innbyte = genuStream.read (); 
        if (-1 != innbyte)
          genuSize ++;
        }
      if (Main.upgradeVerbose)
        {
        if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
        ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
        ||  (6 == Main.gaugeStyle))
          {
          System.out.println ("File:" + GENU_2319_FILE + " size is:" 
                              + genuSize);
          } 
        else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
        ||       (5 == Main.gaugeStyle))
          {
          if (Main.bigFlashSpace)
            {
            System.out.println ("File:" + GENU_2145_FILE + " size is:" 
                                + genuSize);
            }
          else
            {
            System.out.println ("File:" + GENU_2134_FILE + " size is:" 
                                + genuSize);
            }
          }
        }

      // The count left genu at its end. Closing and reopening it here puts it back at byte 0 for
      // sendImage in STATE_12.
      genuStream.close ();
      if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
      ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
      ||  (6 == Main.gaugeStyle))
        {
        genuStream = new FileInputStream (sysPath + GENU_2319_FILE);
        geneStream = new FileInputStream (sysPath + GENE_2319_FILE);
        } 
      else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
      ||       (5 == Main.gaugeStyle))
        {
        if (Main.bigFlashSpace)
          {
          genuStream = new FileInputStream (sysPath + GENU_2145_FILE);
          geneStream = new FileInputStream (sysPath + GENE_2145_FILE);
          }
        else
          {
          genuStream = new FileInputStream (sysPath + GENU_2134_FILE);
          geneStream = new FileInputStream (sysPath + GENE_2134_FILE);
          }
        }
      geneSize = 0;
      while (0 < geneStream.available ())
        {
        innbyte = geneStream.read (); 
        if (-1 != innbyte)
          geneSize ++;
        }
      if (Main.upgradeVerbose)
        {
        if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
        ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
        ||  (6 == Main.gaugeStyle))
          {
          System.out.println ("File:" + GENE_2319_FILE + " size is:" 
                              + geneSize);
          } 
        else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
        ||       (5 == Main.gaugeStyle))
          {
          if (Main.bigFlashSpace)
            {
            System.out.println ("File:" + GENE_2145_FILE + " size is:" 
                                + geneSize);
            }
          else
            {
            System.out.println ("File:" + GENE_2134_FILE + " size is:" 
                                + geneSize);
            }
          }
        } // verbose
      // Same cycle for gene: it is reopened below at offset 0 for STATE_15 while genw is opened
      // for counting.
      geneStream.close ();
      if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
      ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
      ||  (6 == Main.gaugeStyle))
        {
        geneStream = new FileInputStream (sysPath + GENE_2319_FILE);
        genwStream = new FileInputStream (sysPath + GENW_2319_FILE);
        } 
      else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
      ||       (5 == Main.gaugeStyle))
        {
        if (Main.bigFlashSpace)
          {
          geneStream = new FileInputStream (sysPath + GENE_2145_FILE);
          genwStream = new FileInputStream (sysPath + GENW_2145_FILE);
          }
        else
          {
          geneStream = new FileInputStream (sysPath + GENE_2134_FILE);
          genwStream = new FileInputStream (sysPath + GENW_2134_FILE);
          }
        }
      genwSize = 0;
      while (0 < genwStream.available ())
        {
        innbyte = genwStream.read (); 
        if (-1 != innbyte)
          genwSize ++;
        }
      if (Main.upgradeVerbose)
        {
        if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
        ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
        ||  (6 == Main.gaugeStyle))
          {
          System.out.println ("File:" + GENW_2319_FILE + " size is:" 
                              + genwSize);
          } 
        else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
        ||       (5 == Main.gaugeStyle))
          {
          if (Main.bigFlashSpace)
            {
            System.out.println ("File:" + GENW_2145_FILE + " size is:" 
                                + genwSize);
            }
          else
            {
            System.out.println ("File:" + GENW_2134_FILE + " size is:" 
                                + genwSize);
            }
          }
        } // verbose
      // genw is reopened last, so all three helper streams start at byte 0 when the state machine
      // runs.
      genwStream.close ();
      if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
      ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
      ||  (6 == Main.gaugeStyle))
        {
        genwStream = new FileInputStream (sysPath + GENW_2319_FILE);
        } 
      else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
      ||       (5 == Main.gaugeStyle))
        {
        if (Main.bigFlashSpace)
          {
          genwStream = new FileInputStream (sysPath + GENW_2145_FILE);
          }
        else
          {
          genwStream = new FileInputStream (sysPath + GENW_2134_FILE);
          }
        }
      } // try
    catch (IOException ex) 
      {
      // A missing helper file or any read error lands here. The port and every opened stream are
      // closed before the message is shown.
      serialConnection.closeConnection ();
      closeStreams ();
      ErrorDialog.show (panel, Main.res.getString ("ERROR_IO_EXCPT")
                               + ex.toString ());
      return;
      } // catch
    
    // Both counters start fresh so the first probe gets the full three quiet notices before
    // timeOut acts.
    portTimeoutCount = 0;
    timeoutCount = 0;
    // baudIndex may later be forced to 0 by STATE_5. STATE_18 compares it with
    // Main.upgradeBaudIndex to tell whether the run fell back to 9600.
    baudIndex = Main.upgradeBaudIndex;
    // The monitor is started before the probe goes out, so a missed reply leads to timeOut
    // resending it.
    serialMonitor = new SerialMonitor (this, 500L);
    serialMonitor.start ();
    
    // Each style group starts in its own probe state, which decides which device-select packet
    // follows the gauge's answer.
    if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
    ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
    ||  (6 == Main.gaugeStyle))
      {
      state = STATE_1;
      } 
    else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
    ||       (5 == Main.gaugeStyle))
      {
      if (Main.bigFlashSpace)
        {
        state = STATE_3;
        }
      else
        {
        state = STATE_2;
        }
      }
    
    progressDialog = new ProgressDialog (frame);
    progressDialog.setText1 (Main.res.getString ("progD_Text1"));
    progressDialog.setText2 (Main.res.getString ("TO_Preform"));
    progressDialog.setText3 (Main.res.getString ("MI_UpdateGauge"));
    // Places the dialog an eighth of the frame's width and a quarter of its height in from the
    // frame's corner.
    dialogX = frame.getX ();
    dialogY = frame.getY ();
    progressDialog.setLocation (dialogX + frame.getWidth () / 8,
                                dialogY + frame.getHeight () / 4);
    
    // The probe is the same refWritSize packet that timeOut resends in states 1 to 3. The empty
    // buffer lets the probe states check the reply from index 0.
    inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
    sendPacket (GaugeUpgrade.refWritSize, GaugeUpgrade.refWritSize.length);
    progressDialog.setModal (true);
    // Being modal, this call blocks parse until the dialog is disposed. That happens on an invalid
    // gauge in STATE_4, a baud change in STATE_8 or its timeout, completion in STATE_22, or an I/O
    // error in sendImage, sendNextDataBlock or serialEvent.
    progressDialog.setVisible (true);
  
    // Set only by STATE_4; the gauge then refused the device-select command.
    if (invalidGauge)
      {
      ErrorDialog.show (panel, Main.res.getString ("ERROR_INVALID_GAUGE"));
      }
    else
      {
      // The gauge has been told to switch rates and the state is STATE_9. The port must be
      // reopened at baudIndex before STATE_9 can hear the gauge's acknowledgement.
      if (baudChanged)
        {
        // The old monitor is stopped before the port closes, and a new one starts after reopening.
        serialMonitor.killIt ();
        serialConnection.closeConnection ();
        boolean reopened = false;
        try
          {
          reopened = openConnectionAtIndex (baudIndex);
          }
        catch (SerialConnectionException sce)
          {
          }
        // A failed reopen, whether reported by the false return or by the ignored exception, ends
        // the run with the streams and port closed.
        if (!reopened)
          {
          ErrorDialog.show (panel, Main.res.getString ("ED_openSerial"));
          closeStreams ();
          serialConnection.closeConnection ();
          return;
          }
        serialMonitor = new SerialMonitor (this, 500L);
        serialMonitor.start ();
      
        String baudStr;
        // Index 0 cannot reach this point because it leaves baudChanged false; indices outside 0
        // to 4 show an empty rate.
        switch (baudIndex)
          {
          case 0: baudStr = "9600";   break;
          case 1: baudStr = "19200";  break;
          case 2: baudStr = "38400";  break;
          case 3: baudStr = "57600";  break;
          case 4: baudStr = "115200"; break;
          default:    baudStr = ""; break;
          }
          
        progressDialog = new ProgressDialog (frame);
        progressDialog.setText1 (Main.res.getString ("Baud_Set_To"));
        progressDialog.setText2 (baudStr);
        progressDialog.setText3 (Main.res.getString ("Wait_for_gauge"));
        // Uses the position STATE_8 saved from the first dialog.
        progressDialog.setLocation (dialogX, dialogY);
        progressDialog.setModal (true);
        // Blocks again until STATE_22 finishes the run or an error disposes the dialog.
        progressDialog.setVisible (true);
        } // if the baud rate was changed
      } // else
    
    // closeStreams in the finally block runs on both paths and closes upgradeStream a second time,
    // with any error ignored.
    try
      {
      upgradeStream.close ();
      }
    catch (IOException ex)
      {
      ErrorDialog.show (panel, Main.res.getString ("ED_reading_file"));
      serialMonitor.killIt ();
      serialConnection.closeConnection ();
      return;
      }
    finally
      {
      closeStreams ();
      }
    
    // Normal end: the monitor stops sending notices and the port is released.
    serialMonitor.killIt ();
    serialConnection.closeConnection ();
    } // parse
  
  /**
   * SerialEvent found.  Event can be an input or a buffer event:
   * <DL>
   *   <DT>Input Buffer Event
   *   <DT> This type of event means we should load the values in from the
   *        input stream and react to the information read.
   *   
   *   <DT>Output Buffer Event
   *   <DT> This type of event is only logged in verbose mode.
   * </DL>
   */
  public void serialEvent (SerialPortEvent event)
    {
    // Stays -1 when the event brought no bytes, which the check after the loop uses to skip the
    // state machine.
    int lastRead = -1;
    
    try
      {
      switch (event.getEventType ())
        {
        case SerialPortEvent.DATA_AVAILABLE:
          // Drains every byte available now, so one event may hold a whole reply or only part of
          // one. The states wait until enough bytes have built up.
          while (0 < serialConnection.is.available ())
            {
            // Input that arrives before parse has created a monitor is left unread.
            if (null == serialMonitor)
              {
              return;
              }
            lastRead = serialConnection.is.read ();
            // Each received byte is reported to the monitor before it is stored.
            serialMonitor.poke ();
            inputBuffer.append ((char) lastRead);
            }
        
          if (-1 == lastRead)
            {
            return;
            }
        
          // The reply is judged against the current state. Each accepted step clears inputBuffer
          // and sends exactly one packet, so the next reply starts at index 0.
          switch (state)
            {
            case STATE_1:
              // The gauge's answer to the probe must be at least five bytes; only the first two
              // are compared.
              if (5 <= inputBuffer.length ())
                {
                if ((0x37 == inputBuffer.charAt (0))
                &&  (0x02 == inputBuffer.charAt (1)))
                  {
                  // From here the monitor runs with 3000 instead of the 500 set in parse.
                  serialMonitor.setNewTime (3000);
                  progressDialog.setText1 (Main.res.getString ("Gauge_found"));
                  state = STATE_4;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  // The device-select packet matches the style group: 2319 here, 2134 from
                  // STATE_2, 2145 from STATE_3.
                  sendPacket (GaugeUpgrade.sel2319Device, GaugeUpgrade.sel2319Device.length);
              
                  if (Main.upgradeVerbose)
                    {
                    System.out.println ("");
                    System.out.println ("Selected 2319");
                    }
                  } // if
                } // if got minimum input
              else
                {
                // Fewer than five bytes: the bytes are kept so the rest of the reply can join them
                // on the next event.
                if (Main.upgradeVerbose)
                  {
                  System.out.print ("Selecting 2319 got: ");
                  for (int ii = 0; ii < inputBuffer.length (); ii++)
                    {
                    System.out.print (Integer.toHexString (inputBuffer.charAt (ii)) + ", ");
                    System.out.print ("");
                    } // for
                  System.out.println ("");
                  } // if verbose
                } // else got garbage
              break;
          
            // Same test as STATE_1, reached for styles 3 to 5 without big flash, and it selects
            // the 2134 device.
            case STATE_2:
              if (5 <= inputBuffer.length ())
                {
                if ((0x37 == inputBuffer.charAt (0))
                &&  (0x02 == inputBuffer.charAt (1)))
                  {
                  serialMonitor.setNewTime (3000);
                  progressDialog.setText1 (Main.res.getString ("Gauge_found"));
                  state = STATE_4;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (GaugeUpgrade.sel2134Device, GaugeUpgrade.sel2134Device.length);
              
                  if (Main.upgradeVerbose)
                    {
                    System.out.println ("");
                    System.out.println ("Selected 2134");
                    }
                  }
                } // if recieved input
              else
                {
                if (Main.upgradeVerbose)
                  {
                  System.out.print ("Selecting 2134 got: ");
                  for (int ii = 0; ii < inputBuffer.length (); ii++)
                    {
                    System.out.print (Integer.toHexString (inputBuffer.charAt (ii)) + ", ");
                    System.out.print ("");
                    } // for
                  System.out.println ("");
                  } // if verbose
                }
              break;
          
            // Same test as STATE_1, reached for styles 3 to 5 with big flash, and it selects the
            // 2145 device.
            case STATE_3:
              if (5 <= inputBuffer.length ())
                {
                if ((0x37 == inputBuffer.charAt (0))
                &&  (0x02 == inputBuffer.charAt (1)))
                  {
                  serialMonitor.setNewTime (3000);
                  progressDialog.setText1 (Main.res.getString ("Gauge_found"));
                  state = STATE_4;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (GaugeUpgrade.sel2145Device, GaugeUpgrade.sel2145Device.length);
              
                  if (Main.upgradeVerbose)
                    {
                    System.out.println ("");
                    System.out.println ("Selected 2134");
                    }
                  } // if
                } // if got minimum input
              else
                {
                if (Main.upgradeVerbose)
                  {
                  System.out.print ("Selecting 2145 got: ");
                  for (int ii = 0; ii < inputBuffer.length (); ii++)
                    {
                    System.out.print (Integer.toHexString (inputBuffer.charAt (ii)) + ", ");
                    System.out.print ("");
                    } // for
                  System.out.println ("");
                  } // if verbose
                } // else got garbage
              break;
            
            case STATE_4:
              // Any reply starting with 0x06 accepts the device select; the rest of the buffer is
              // not examined.
              if (0x06 == inputBuffer.charAt (0))
                {
                progressDialog.setText2 ("--- ---");
                state = STATE_5;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.oldLEDenable, GaugeUpgrade.oldLEDenable.length);
                }
              else
                {
                // The rejection must be exactly two bytes. A longer reply that starts the same way
                // only stays in STATE_4 until a timeout resends the select.
                if ((2 == inputBuffer.length ())
                &&  (0x90 == inputBuffer.charAt (0))
                &&  ('!' == inputBuffer.charAt (1)))
                  {
                  // STATE_23 makes later input inert, and disposing the dialog lets parse report
                  // the invalid gauge.
                  invalidGauge = true;
                  state = STATE_23;
                  progressDialog.dispose ();
                  serialMonitor.killIt ();
                  } // if invalid module being programed
                if (Main.upgradeVerbose)
                  {
                  System.out.println ("Gauge (device) select response: ");
                  for (int ii = 0; ii < inputBuffer.length (); ii++)
                    {
                    System.out.print (Integer.toHexString (inputBuffer.charAt (ii)) + ", ");
                    System.out.print ("");
                    } // for
                  System.out.println ("");
                  } // if verbose
                } // else
              break;
            
            case STATE_5:
              // The gauge accepted the LED command, so the LED state follows the verbose flag:
              // enabled when verbose, disabled otherwise.
              if (0x06 == inputBuffer.charAt (0))
                {
                state = STATE_6;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                if (Main.upgradeVerbose)
                  {
                  progressDialog.setText2 (Main.res.getString ("Enabled_LED"));
                  System.out.println ("Gauge using LED debug.");
                  sendPacket (GaugeUpgrade.enableLED, GaugeUpgrade.enableLED.length);
                  } // if verbose
                else
                  {
                  sendPacket (GaugeUpgrade.disableLED, GaugeUpgrade.disableLED.length);
                  }
                } // if ACK came back
              else if ((2 <= inputBuffer.length ())
              &&       (0x80 == inputBuffer.charAt (0))
              &&       ('q' == inputBuffer.charAt (1)))
                {
                // A gauge that rejects the LED command is kept at 9600. STATE_7 then sends the
                // 9600 packet and leaves baudChanged false.
                baudIndex = 0;
                if (Main.upgradeVerbose)
                  {
                  progressDialog.setText2 (Main.res.getString ("Using_9600"));
                  System.out.println ("Verbose LED displays are not implemented in this gauge.");
                  } // if verbose
                state = STATE_7;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.setClock, GaugeUpgrade.setClock.length);
                } // if LED commands are not supported
              break;
            
            // The reply to the enable or disable LED packet only leads on to the clock command.
            case STATE_6:
              if (0x06 == inputBuffer.charAt (0))
                {
                if (Main.upgradeVerbose)
                  {
                  System.out.println ("LED debugging enabled.");
                  } // if verbose
                state = STATE_7;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.setClock, GaugeUpgrade.setClock.length);
                } // if ACK came back
              break;
            
            // After the clock is acknowledged the set-baud packet goes out at the current 9600
            // link; its reply arrives in STATE_8.
            case STATE_7:
              if (0x06 == inputBuffer.charAt (0))
                {
                progressDialog.setBarValue (0);
                state = STATE_8;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                // The baud packet family follows the same style groups as the device selection.
                if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
                ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
                ||  (6 == Main.gaugeStyle))
                  {
                  switch (baudIndex)
                    {
                    case 0:         // 9600
                      // Index 0 keeps the link at 9600, so parse will not reopen the port.
                      baudChanged = false;
                      sendPacket (GaugeUpgrade.set2319Baud96, GaugeUpgrade.set2319Baud96.length);
                      break;
                    case 1:         // 19200
                      // Indices 1 to 4 change the rate; parse reopens the port once STATE_8
                      // disposes the dialog.
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2319Baud192, GaugeUpgrade.set2319Baud192.length);
                      break;
                    case 2:         // 38400
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2319Baud384, GaugeUpgrade.set2319Baud384.length);
                      break;
                    case 3:         // 57600
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2319Baud576, GaugeUpgrade.set2319Baud576.length);
                      break;
                    case 4:         // 115200
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2319Baud1152, GaugeUpgrade.set2319Baud1152.length);
                      break;
                    default: ErrorDialog.show (panel, "Baud setting error!");
                    } // switch
                  }
                else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
                ||       (5 == Main.gaugeStyle))
                  {
                  switch (baudIndex)
                    {
                    case 0:         // 9600
                      baudChanged = false;
                      sendPacket (GaugeUpgrade.set2134Baud96, GaugeUpgrade.set2134Baud96.length);
                      break;
                    case 1:         // 19200
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2134Baud192, GaugeUpgrade.set2134Baud192.length);
                      break;
                    case 2:         // 38400
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2134Baud384, GaugeUpgrade.set2134Baud384.length);
                      break;
                    case 3:         // 57600
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2134Baud576, GaugeUpgrade.set2134Baud576.length);
                      break;
                    case 4:         // 115200
                      baudChanged = true;
                      sendPacket (GaugeUpgrade.set2134Baud1152, GaugeUpgrade.set2134Baud1152.length);
                      break;
                    default: ErrorDialog.show (panel, "Baud setting error!");
                    } // switch
                  }
                if (Main.upgradeVerbose)
                  {
                  System.out.print ("Setting baud to ");
                  switch (baudIndex)
                    {
                    case 0:     System.out.println ("9600");     break;
                    case 1:     System.out.println ("19200");    break;
                    case 2:     System.out.println ("38400");    break;
                    case 3:     System.out.println ("57600");    break;
                    case 4:     System.out.println ("115200");   break;
                    default:    System.out.println ("");         break;
                    }
                  } // if verbose
                } // if acked
              break;
            
            case STATE_8: // response to the set baud command
              if (0x06 == inputBuffer.charAt (0))
                {
                // After a change the gauge speaks at the new rate, so nothing more is sent until
                // parse has reopened the port.
                if (baudChanged)
                  {
                  state = STATE_9;
                  if (Main.upgradeVerbose)
                    {
                    progressDialog.setText1 (Main.res.getString ("Baud_rate_set"));
                    System.out.print ("Baud set to ");
                    switch (baudIndex)
                      {
                      case 0:     System.out.println ("9600");   
                                  progressDialog.setText2 ("9600");     break;
                      case 1:     System.out.println ("19200");      
                                  progressDialog.setText2 ("19200");    break;
                      case 2:     System.out.println ("38400");
                                  progressDialog.setText2 ("38400");    break;
                      case 3:     System.out.println ("57600");
                                  progressDialog.setText2 ("57600");     break;
                      case 4:     System.out.println ("115200");
                                  progressDialog.setText2 ("115200");    break;
                      default:    System.out.println ("ERROR!");
                                  progressDialog.setText2 ("ERROR!");    break;
                      }
                    progressDialog.setText3 ("");
                    } // if verbose, update the progress dialog to let the user know
                    // what is happening
                  dialogX = progressDialog.getX ();
                  dialogY = progressDialog.getY ();
                  // Disposing releases the first modal call in parse, which reopens the port at
                  // baudIndex and shows a new dialog while the state remains STATE_9.
                  progressDialog.dispose ();
                  }
                else
                  {
                  // With no rate change the exchange goes on at once with ackAck on the same port.
                  state = STATE_10;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
                  } // else no baud change, move to next stage right away
                } // if set baud responded correctly
              break;
            
            // First acknowledgement heard at the new rate; if none comes, the timeout moves to
            // STATE_10 instead.
            case STATE_9:
              if (0x06 == inputBuffer.charAt (0))
                {
                // The longer monitor setting is applied again, for the newly created monitor.
                serialMonitor.setNewTime (3000);
                state = STATE_11;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.refWritSize, GaugeUpgrade.refWritSize.length);
                } // if acked
              break;
            
            case STATE_10: // got the last ack/ack done at the old baud rate
              if (0x06 == inputBuffer.charAt (0))
                {
                state = STATE_11;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.refWritSize, GaugeUpgrade.refWritSize.length);
                } // if acked
              break;
            
            // Waits for the same two leading bytes the probe states check, in a reply of at least
            // five bytes.
            case STATE_11: // response to the ref writ size request
              if ((5 <= inputBuffer.length ())
              &&  (0x37 == inputBuffer.charAt (0))
              &&  (0x02 == inputBuffer.charAt (1)))
                {
                state = STATE_12;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                if (Main.upgradeVerbose)
                  {
                  System.out.println ("Starting main load");
                  } // if verbose
                sendPacket (GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
                }  // if found the magic string
              break;
            
            case STATE_12:
              if (0x06 == inputBuffer.charAt (0))
                {
                state = STATE_13;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                // genu is the first helper image. Its acknowledgement, handled in STATE_13, starts
                // the erase handshake.
                sendImage (genuStream, genuSize);
                } // if acked
              break;
            
            case STATE_13:
              if (0x06 == inputBuffer.charAt (0))
                {
                state = STATE_14;
                // Sets up the shared boot-request step: send enterEraseState, then wait in
                // STATE_15. bootRetries of 0 means the first matching reply proceeds.
                bootPacket = GaugeUpgrade.enterEraseState;
                bootRetryState = STATE_15;
                bootRetries = 0;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.reqBootPrg, GaugeUpgrade.reqBootPrg.length);
                } // if got ACK back
              break;
            
            case STATE_14:
              if ((Main.upgradeVerbose) && (5 <= inputBuffer.length ()))
                {
                System.out.print ("BOOT PROG GOT:");
                System.out.print (" " + Integer.toHexString (inputBuffer.charAt (0)));
                System.out.print (", " + Integer.toHexString (inputBuffer.charAt (1)));
                System.out.print (", " + Integer.toHexString (inputBuffer.charAt (2)));
                System.out.print (", " + Integer.toHexString (inputBuffer.charAt (3)));
                System.out.println (", " + Integer.toHexString (inputBuffer.charAt (4)));
                } // if verbose
              // Bytes 0, 1 and 3 are compared; bytes 2 and 4 are only printed in verbose mode.
              if ((5 <= inputBuffer.length ())
              &&  (0x5F == inputBuffer.charAt (0))
              &&  (0x02 == inputBuffer.charAt (1))
              &&  (0x00 == inputBuffer.charAt (3)))
                {
                // With retries left, the boot request is repeated and the counter drops by one, so
                // a count of n yields n extra requests before bootPacket is sent.
                if (0 == bootRetries)
                  {
                  state = bootRetryState;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (bootPacket, bootPacket.length);
                  }
                else
                  {
                  bootRetries --;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (GaugeUpgrade.reqBootPrg, GaugeUpgrade.reqBootPrg.length);
                  }
                } // if boot program response received
              break;
            
            case STATE_15:
              if (0x06 == inputBuffer.charAt (0))
                {
                if (Main.upgradeVerbose)
                  {
                  System.out.println ("Erasing flash.");
                  } // if verbose
                state = STATE_16;
                // Erasing starts from block 0 once the gene image has been acknowledged in
                // STATE_16.
                eraseBlock = 0;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendImage (geneStream, geneSize);
                } // if got ACK back
              break;
            
            case STATE_16:
              if (0x06 == inputBuffer.charAt (0))
                {
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                
                progressDialog.setText1 (Main.res.getString ("Upgrading_gauge"));
                progressDialog.setText2 (Main.res.getString ("Erasing_flash_block"));
                progressDialog.setText3 (Integer.toString (eraseBlock));
                progressDialog.setBarVisible (true);
                // The comparison is inclusive, so an eraseBlockCount of 9 sends blocks 0 to 9, ten
                // erase commands. The acknowledgement of block 9 leads to the erase-done branch.
                if (eraseBlock <= eraseBlockCount)
                  {
                  // The block number is written into the shared static packet at index 2 before
                  // each send, so the packet always carries the latest block.
                  GaugeUpgrade.eraseThisFlash[2] = (char) eraseBlock;
                  eraseBlock ++;
                  // The packet's last element is not sent; sendWithChecksum sends a freshly
                  // computed checksum byte in its place.
                  sendWithChecksum (GaugeUpgrade.eraseThisFlash, GaugeUpgrade.eraseThisFlash.length - 1);
                  }
                else
                  {
                  // erasing done
                    
                  state = STATE_14;
                  // The erase-done packet goes through the same boot-request step, and STATE_14
                  // then moves to STATE_17.
                  progressDialog.setText2 (Main.res.getString ("Flash_erased"));
                  progressDialog.setText3 ("");
                  bootPacket = GaugeUpgrade.eraseDone;
                  bootRetryState = STATE_17;
                  bootRetries = 0;
                  inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                  sendPacket (GaugeUpgrade.reqBootPrg, GaugeUpgrade.reqBootPrg.length);
                  }
                } // if got ACK back
              break;
            // Any input at all advances here. The reply to eraseDone is not examined before
            // enterProgramState is sent.
            case STATE_17:
              state = STATE_18;
              inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
              sendPacket (GaugeUpgrade.enterProgramState, GaugeUpgrade.enterProgramState.length);
              break;
            case STATE_18:
              String infoString = Main.res.getString ("Programming_gauge");
              if (0x06 == inputBuffer.charAt (0))
                {
                // Detects a fallback to 9600: STATE_5 forced baudIndex to 0 although a faster rate
                // was configured.
                if ((0 == baudIndex) && (0 != Main.upgradeBaudIndex))
                  {
                  infoString += " at 9600";
                  } // if fell back to 9600
                progressDialog.setText1 (infoString);
                    
                progressDialog.setText2 (Main.res.getString ("progD_TransferringBlock"));
                    
                // Resetting the offset here makes the first data block start at offset 0.
                bytesSent = 0; // reset the number of bytes tracker
                state = STATE_19;
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                if (Main.upgradeVerbose)
                  {
                  System.out.println ("After loading program flash module.");
                  System.out.println ("Programming the gauge");
                  } // if verbose
                // The genw image goes out first. Its acknowledgement in STATE_19 triggers the
                // first data block, and each later acknowledgement triggers the next block.
                sendImage (genwStream, genwSize);
                } // if acked
              break;
            // Each acknowledgement sends one more block. sendNextDataBlock moves to STATE_20
            // itself once the image is used up.
            case STATE_19: // requested block of memry acked
              if (0x06 == inputBuffer.charAt (0))
                {
                sendNextDataBlock ();
                }
              break;
            
            // Any reply after the end packet clears the buffer and asks the gauge for its
            // checksum.
            case STATE_20:
              inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
              sendPacket (GaugeUpgrade.reqCheckSum, GaugeUpgrade.reqCheckSum.length);
              state = OTHER_STATE_21;
              break;
            // A valid checksum reply is at least seven bytes and starts with the two bytes
            // compared here; other replies keep accumulating.
            case STATE_21:
              if ((7 <= inputBuffer.length ())
              &&  (0x5B == inputBuffer.charAt (0))
              &&  (0x04 == inputBuffer.charAt (1)))
                {
                state = STATE_22;
                progressDialog.setText2 (Main.res.getString ("Programming_done"));
                inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
                sendPacket (GaugeUpgrade.resetDevice, GaugeUpgrade.resetDevice.length);
                } // if good checksum sequence channel
              break;
            // Any reply to the reset packet ends the run. The dialog disposal lets parse close
            // everything.
            case STATE_22:
              state = STATE_23;
              progressDialog.dispose ();
              serialMonitor.killIt ();
              break;
            // Terminal state: input arriving after the end or after a rejection is read and
            // ignored.
            case STATE_23:
              break;
            
            default:
              if (Main.upgradeVerbose)
                {
                System.out.println ("Programming BUG!");
                } // if verbose
              break;
            } // switch
          break;

        // Output-empty events do not affect the state machine.
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
          if (Main.upgradeVerbose)
            {
            System.out.println ("Output Buffer event:" + event);
            }
          break;
          
        default:
          if (Main.upgradeVerbose)
            {
            System.out.println ("Mistry serial event:" + event.getEventType ());
            }
          break;
        } // switch
      } // try
    catch (IOException ex)
      {
      // A read failure ends the upgrade: the dialog is released, the monitor stopped and the port
      // closed.
      progressDialog.dispose ();
      serialMonitor.killIt ();
      serialConnection.closeConnection ();
      System.out.println ("IO Exception:" + ex);
      }

    return;
    } // serialEvent
    
  /**
   * SerialMonitorUser callback for a period with no input. It acts per state on every fourth call,
   * mostly by clearing inputBuffer and resending the packet the current state is waiting on.
   */
  public void timeOut ()
    {
    // The counter persists across notices and is reset only here and in parse.
    timeoutCount ++;
    
    // Notices 1 to 3 only count; the fourth resets the count to 0 and acts, so one action follows
    // every four notices.
    if (3 < timeoutCount)
      {
      timeoutCount = 0;
      try
        {
        switch (state)
          {
          case STATE_1:
          case STATE_2:
          case STATE_3:
            // A comPortFlag of 0 means the port was auto-selected, so a silent port is abandoned
            // for the next one at 9600.
            if (0 == Main.comPortFlag)
              {
              portTimeoutCount ++;
              // The third acting timeout switches ports, which takes twelve notices per port.
              if (2 < portTimeoutCount)
                {
                portTimeoutCount = 0;
                serialConnection.tryNextPort (9600);
                if (Main.upgradeVerbose)
                  {
                  System.out.print ("COM" + serialConnection.getCurrPort () + " ");
                  } // if verbose
                }
              }
            // The probe is resent on whichever port is now open.
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.refWritSize, GaugeUpgrade.refWritSize.length);
            if (Main.upgradeVerbose)
              {
              System.out.print ("?");
              } // if verbose
            break;
            
          case STATE_4:
            if (Main.upgradeVerbose)
              {
              System.out.print ("Select device timeout, resending");
              } // if verbose
            // Resends the device-select packet for the current style group; the buffer is cleared
            // first so the reply starts at index 0.
            if ((9 == Main.gaugeStyle) || (10 == Main.gaugeStyle)
            ||  (8 == Main.gaugeStyle) || (7 == Main.gaugeStyle)
            ||  (6 == Main.gaugeStyle))
              {
              inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
              sendPacket (GaugeUpgrade.sel2319Device, GaugeUpgrade.sel2319Device.length);
              }
            else if ((3 == Main.gaugeStyle) || (4 == Main.gaugeStyle)
            ||       (5 == Main.gaugeStyle))
              {
              inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
              if (Main.bigFlashSpace)
                {
                sendPacket (GaugeUpgrade.sel2145Device, GaugeUpgrade.sel2145Device.length);
                }
              else
                {
                sendPacket (GaugeUpgrade.sel2134Device, GaugeUpgrade.sel2134Device.length);
                }
              }
            
            break;
            
          // No answer to the LED command is treated like a rejection, but baudIndex keeps its
          // setting.
          case STATE_5:
            state = STATE_7;
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.setClock, GaugeUpgrade.setClock.length);
            if (Main.upgradeVerbose)
              {
              System.out.println ("Set if 'old' timeout. Setting clock");
              } // if verbose
            break;
            
          // The set-clock packet is repeated until STATE_7 sees its acknowledgement.
          case STATE_7: // timed out on the set clock packet
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.setClock, GaugeUpgrade.setClock.length);
            if (Main.upgradeVerbose)
              {
              System.out.println ("Set Baud timeout send");
              } // if verbose
            break;
            
          // A timeout after set-baud assumes the gauge has switched. When baudChanged is set,
          // disposing the dialog lets parse reopen the port; otherwise the exchange continues
          // through ackAck and STATE_10.
          case STATE_8 : 
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            if (baudChanged)
              {
              state = STATE_9;
              progressDialog.dispose ();
              }
            else
              {
              state = STATE_10;
              sendPacket (GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
              }
            if (Main.upgradeVerbose)
              {
              System.out.println ("Timeout after set baud command");
              } // if verbose
            break;
            
          // No acknowledgement at the new rate: the exchange goes on with ackAck and STATE_10.
          case STATE_9 :
            state = STATE_10;
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
            break;
            
          // ackAck is repeated until STATE_10 sees an acknowledgement.
          case STATE_10:
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
            if (Main.upgradeVerbose)
              {
              System.out.println ("Ack the Ack timeout send");
              } // if verbose
            break;
          // The reference request is repeated until STATE_11 gets a matching reply.
          case STATE_11:
            inputBuffer = new StringBuffer (INPUT_BUFFER_SIZE);
            sendPacket (GaugeUpgrade.refWritSize, GaugeUpgrade.refWritSize.length);
            if (Main.upgradeVerbose)
              {
              System.out.println ("ref write timeout send");
              } // if verbose
            break;
          // In the programming, download and checksum states a timeout only logs; nothing is
          // resent.
          case STATE_18:
            if (Main.upgradeVerbose)
              {
              System.out.println ("Timeout in state enter programing: " 
                                  + state); 
              } 
            break;
          case STATE_19:
            if (Main.upgradeVerbose)
              {
              System.out.println ("Timeout in state do download: " 
                                  + state); 
              } 
            break;
          case STATE_21:
            if (Main.upgradeVerbose)
              {
              System.out.println ("Timeout in state checksum: " 
                                  + state);
              } 
            break;
          // States with no case of their own, such as 6, 12 to 17, 20 and 22, only log when
          // verbose.
          default:
            if (Main.upgradeVerbose)
              {
              System.out.println ("Timeout in state: " 
                                  + state);
              } 
          break;
          } // switch
        } // try
      catch (Exception ex)
        {
        // Any failure while resending is shown to the user, and the state is left as it was.
        ErrorDialog.show (panel, "Timeout and got:" + ex);
        return;
        } // catch
      } // if enough timeouts have passed
    
    return;
    } // timeOut
  } // class GaugeUserUp
