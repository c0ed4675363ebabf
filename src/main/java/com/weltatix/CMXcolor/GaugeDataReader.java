/*
 * Receives grid files from a gauge over a serial port at 38400 baud and writes each one to a .ccx
 * file in Main.defaultPath. parse() runs on the caller's thread and shows a modal progress dialog
 * for each file, while serialEvent() runs a state machine over incoming bytes. A 26-char header
 * must arrive four times identically, then numbered 531-char blocks are checked and answered with
 * 'K' (accepted) or 'N' (refused). When the last block arrives, serialEvent() disposes the dialog
 * and sets running, so parse() stores the file and waits for the next one. timeOut() polls with
 * 'N', can move to another port, and ends the wait after repeated timeouts; all of these paths
 * share the state, buffer, stream and dialog fields.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.serial.ProgressDialog;
import com.weltatix.serial.SerialConnection;
import com.weltatix.serial.SerialConnectionException;
import com.weltatix.serial.SerialMonitor;
import com.weltatix.serial.SerialMonitorUser;
import com.weltatix.util.ErrorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Receives color grid files from the gauge over the serial port.
 * The serialEvent() method is called by the SerialPortEventListener when data arrives
 * and fills receiveBuffer. parse() returns a Vector containing the received files.
 */
public class GaugeDataReader implements SerialPortEventListener, SerialMonitorUser
{

   /**
    * Values of state. Every header state only moves forward on an identical copy of the header,
    * and the block states follow STATE_HEADER_ACK.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_HEADER = 1;
   private static final int STATE_HEADER_MATCH = 2;
   private static final int STATE_HEADER_ACK = 3;
   private static final int STATE_BLOCK_REQUEST = 4;
   private static final int STATE_BLOCK = 5;
   private static final int STATE_DONE = 6;
   private static final int STATE_RESET = 7;
   /**
    * A header is 'L', ':', a 21-char name field at indices 2 to 22, ':' at 23, and the block count
    * at 24 and 25, so 26 chars in all.
    */
   private static final int NAME_FIELD_LENGTH = 21;
   /**
    * A block on the wire is 2 block-number chars, these 528 data chars and 1 checksum char, 531
    * chars in all; BUFFER_SIZE leaves room for that.
    */
   private static final int BLOCK_SIZE = 528;
   private static final int BUFFER_SIZE = BLOCK_SIZE + 32;

   /**
    * Current STATE_ constant; serialEvent() chooses its reading rule from it, and parse() resets
    * it to STATE_IDLE before each file.
    */
   private int state;
   /**
    * Byte written back to the gauge after a header or block: 'K' to accept, 'N' to refuse.
    */
   private int reply;
   /**
    * Open only while a file is being written; parse() closes it after a complete file, and
    * cleanUp() closes it and deletes the file after a partial one.
    */
   private FileOutputStream outputStream = null;
   private File outputFile;
   /**
    * Set once the last block has been written; parse() and cleanUp() use it to decide between
    * keeping and deleting outputFile.
    */
   private boolean transferComplete;

   private SerialConnection serialConnection;
   private StringBuffer receiveBuffer;
   /**
    * Kept so that later header copies can be compared with it char by char.
    */
   private StringBuffer headerBuffer;  // the received file header
   private String pendingText;
   /**
    * Cleared on every good block, on stray data in STATE_DONE and after a checksum reopen;
    * timeOut() raises it and acts once it passes its limits.
    */
   private int timeoutCount;

   /**
    * Value of header chars 24 and 25 read as a big-endian count, which is also the first two bytes
    * of the output file.
    */
   private int blockCount;
   /**
    * blockCount + 1. A file is complete once blockIndex reaches it.
    */
   private int expectedBlocks;
   /**
    * Number of the block expected next, starting at 0 for each file; it must match the number in
    * the block's first two chars.
    */
   private int blockIndex;
   private int writeValue;

   private JPanel contentPane;
   private JFrame frame;
   private ErrorDialog errorDialog;
   private ProgressDialog progressDialog;
   private SerialMonitor serialMonitor;

   /**
    * Set after a file completes or after stray data; only then can timeOut() end the receive loop.
    */
   private boolean transferActive;
   /**
    * Loop flag of parse(): cleared before each dialog, set again by serialEvent() after a full
    * file, and cleared by timeOut().
    */
   private boolean running;
   private boolean closed;
   /**
    * When true, blocks are checked and acknowledged but not written, so the gauge can finish
    * sending a file the user chose not to keep.
    */
   private boolean skipFile;

   // Files received during parse()
   Vector fileList = new Vector();

   /**
    * Keep track of the object that created this for callback when processing is completed. The Main object.
    */
   private Main main;

   /**
    * handlingEvent prevents interrupted processing of the input.
    */
   private static boolean handlingEvent = false;


   /**
    * Creates the reader with its serial connection and error dialog on the given frame.
    */
   public GaugeDataReader(JFrame frame)
   {
      // The initial values leave no transfer active and no file to write; parse() resets running
      // and transferActive again on every call.
      transferActive = false;
      running = true;
      closed = false;
      skipFile = true;

      // The connection gets this object as its event listener, so serialEvent() below receives its
      // port events.
      this.serialConnection = new SerialConnection(this);
      this.frame = frame;
      this.contentPane = (JPanel)frame.getContentPane();
      this.errorDialog = new ErrorDialog(frame);
   }


   /**
    * Open the COM port.
    *
    * @return true if COM port open succeeded
    *
    * @throws SerialConnectionException for exceptions thrown during serial port open.
    */
   public boolean openConnection(Main main) throws SerialConnectionException
   {
      // main is needed later when serialEvent() records an auto-detected port through
      // setComPort().
      this.main = main;
      return(serialConnection.openConnection(Main.comPortFlag, 38400));
   }


   /**
    * Shows the message in a modeless error dialog and also, when a progress dialog exists, on its
    * third text line.
    */
   private void showError(String head, String message)
   {
      errorDialog.showModeless(head, message);
      if(null != progressDialog)
      {
         progressDialog.setText3(message);
      }
   }


   /**
    * Call processing that starts the transfer. Methods serialEvent(), createOutputFile(), and
    * processBlock() called asynchronously and make changes that are potentially affected by processing in this method.
    *
    * @return Vector of the received files, or null if the reader is closed
    */
   public Vector parse()
   {
      // A closed reader still releases its monitor, its port and any partly written file before
      // returning null.
      if(closed)
      {
         cleanUp();
         return(null);
      }
      // The monitor is created and started before the first dialog so that timeOut() polling
      // begins at once; parse() keeps it in serialMonitor, which serialEvent() checks before
      // reading.
      serialMonitor = new SerialMonitor(this);
      timeoutCount = 0;
      serialMonitor.start();
      fileList = new Vector();
      running = true;
      transferActive = false;
      // For now the dialog is created on the fly and covers the calling screen
      progressDialog = new ProgressDialog(frame);
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // The dialog is placed a quarter of the free screen width and height from the top left: for
      // example, a 1920 by 1080 screen gives x = (1920 - 275) / 4 = 411 and y = (1080 - 125) / 4 =
      // 238.
      progressDialog.setBounds((d.width - 275)/4, (d.height - 125)/4, 275, 200);
      progressDialog.setText1(Main.res.getString("progD_Text1"));
      progressDialog.setText2(Main.res.getString("progD_Text2"));
      progressDialog.setText3(Main.res.getString("progD_Text31"));
      // Each pass receives one file. serialEvent() sets running again when a file
      // has been completed; timeOut() clears it to end the loop.
      while(running)
      {
         blockIndex = 0;
         state = STATE_IDLE; // listening for a header starting with 'L'
         receiveBuffer = new StringBuffer(BUFFER_SIZE);
         // Cleared before the modal dialog opens, so the loop ends when the dialog is closed
         // without a complete file having set running again.
         running = false;
         transferComplete = false;
         // A modal setVisible(true) blocks this thread; serialEvent() or timeOut() ends the block
         // by calling dispose() on the dialog from the other side.
         progressDialog.setModal(true);
         progressDialog.setVisible(true);  // returns when the dialog is disposed
         try
         {
            // A file whose transfer ended without the last block is not added here; cleanUp()
            // deletes it.
            if((transferComplete) && (null != outputFile))
            {
               outputStream.flush();
               fileList.add(outputFile);
               outputStream.close();
               outputFile = null;
            }
         }
         catch(IOException e)
         {
            System.out.println("This file write problem IO Exception-> " + e);
            showError("PARSING ISSUE", Main.res.getString("ED_writingFile"));
         }
         // Each later pass gets a new dialog with the texts for waiting on a further file.
         progressDialog = new ProgressDialog(frame);
         progressDialog.setBounds((d.width - 275)/4, (d.height - 125)/4, 275, 200);
         progressDialog.setText1(Main.res.getString("progD_Text11"));
         progressDialog.setText2(Main.res.getString("progD_Text22"));
      }
      // On every exit from the loop, files still open are closed or deleted and the port and
      // monitor are released before the list is returned.
      cleanUp();
      return(fileList);
   }


   private void cleanUp()
   {
      try
      {
         // An output file still open without a complete transfer is partial, so it is closed and
         // removed rather than returned.
         if((!transferComplete) && (null != outputFile))
         {
            // Incomplete transfer
            outputStream.close();
            outputFile.delete();
            outputStream = null;
            outputFile = null;
         }
         if(null != outputStream)
         {
            outputStream.flush();
         }
      }
      catch (IOException e)
      {
         System.out.println("Clean UP got Exception-> "+e);
         ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
      }
      // The monitor is stopped before the port is closed.
      if(null != serialMonitor)
      {
         serialMonitor.killIt();
      }
      if(serialConnection != null && serialConnection.isOpen())
      {
         serialConnection.closeConnection();
      }
   }


   // Called once a file header has been confirmed. Reads the grid name and block
   // count from the header and opens the output file unless the user declines to overwrite it.
   private void createOutputFile()
   {
      try
      {
         // The monitor is paused while the user may be answering the overwrite question, and
         // resumed at the end once the state is STATE_HEADER_ACK.
         serialMonitor.pause();
         transferComplete = false;
         String gridName = new String();
         // Copies name chars until the first NUL or until all 21 are used; for example, "GRID1"
         // followed by NULs gives "GRID1.ccx".
         for(int i = 2; i < 2 + NAME_FIELD_LENGTH && '\0' != headerBuffer.charAt(i); i++)
         {
            gridName = gridName + headerBuffer.charAt(i);
         }
         // Big-endian count from header chars 24 and 25; for example, chars 1 and 2 give 258 and
         // so expectedBlocks 259.
         blockCount = 256 * headerBuffer.charAt(24) + headerBuffer.charAt(25);
         String outFileName = gridName.trim() + ".ccx";
         File candidateFile = new File(Main.defaultPath + File.separatorChar + outFileName);
         // The canonical parent must be the default folder itself, so a name such as "a/b" (parent
         // defaultPath/a) or one that climbs out of the folder leads to a skipped file.
         boolean inFolder = isInFolder(new File(Main.defaultPath + File.separatorChar), candidateFile);
         expectedBlocks = blockCount + 1;
         File myFolder = new File(Main.defaultPath);
         String [] files = myFolder.list(new CmxColorGridFilter());
         boolean exists = false;
         // Existing names are compared case-insensitively against the names that
         // CmxColorGridFilter admits in the default folder; a null list counts as no match.
         for(int i = 0; files != null && !exists && i < files.length; i++)
         {
            if(files[i].equalsIgnoreCase(outFileName))
            {
               exists = true;
            }
         }
         if(!inFolder)
         {
            // The name does not denote a file directly in the default folder.
            skipFile = true;
         } else if(exists)
         {
            // Only a Yes answer lets the existing file be overwritten; any other answer skips the
            // file, but its blocks are still received.
            if(JOptionPane.showConfirmDialog(contentPane, Main.res.getString("QD_FileExists1") +
               Main.defaultPath + File.separatorChar + outFileName + Main.res.getString("QD_FileExists2"),
               Main.res.getString("QD_title"), JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            {
               skipFile = true;
            } else {
               skipFile = false;
            }
         } else {
            skipFile = false;
         }

         if(!skipFile)
         {
            outputFile = candidateFile;
            outputStream = new FileOutputStream(outputFile);
            // Write the number of blocks to the file first.
            writeValue = blockCount;
            // The count is written high byte then low byte; 258 gives the bytes 1 and 2.
            outputStream.write(writeValue / 256);
            writeValue %= 256;
            outputStream.write(writeValue);
         } else {
            outputFile = null;
         }
         progressDialog.setText1(Main.res.getString("progD_Tranferring"));
         progressDialog.setText2(Main.res.getString("progD_gridData"));
         progressDialog.setText3("");
         progressDialog.setBarVisible(true);
         // The dialog is now non-modal, so making it visible again does not block the event thread
         // that called this method.
         progressDialog.setModal(false);
         progressDialog.setVisible(true);
         // The state is set here, so the next identical header copy is answered with 'K' instead
         // of 'N'.
         state = STATE_HEADER_ACK;
         serialMonitor.unpause();
      }
      catch (IOException e)
      {
         System.out.println("Create new file IO Exception-> "+e);
         progressDialog.dispose();
         showError("FILE CREATE ERROR", Main.res.getString("ED_writingFile"));
      }
   }


   // True if the file lies directly in the given folder
   private static boolean isInFolder(File folder, File file) throws IOException
   {
      // Canonical paths resolve "." and ".." and links, so two spellings of the same folder
      // compare equal.
      File parent = file.getCanonicalFile().getParentFile();
      return(parent != null && parent.equals(folder.getCanonicalFile()));
   }


   // Verify the checksum of a data block
   private boolean verifyChecksum(StringBuffer bufferToCheck,int checkPosition)
   {
      // Sums the receive buffer's chars from index 2 up to but not including checkPosition and
      // compares the low 8 bits with the char at checkPosition; for a block that is the 528 data
      // chars against char 530.
      int checkSum=0;
      int charOfMessage = 0;
      for(int i = 2;i < checkPosition;i++)
      {
         checkSum += receiveBuffer.charAt(i);
      }
      return(checkSum % 256 == receiveBuffer.charAt(checkPosition));
   }


   private boolean processBlock()
   {
      // Neither a stream to write to nor a skip decision is present, so the block is refused.
      if(outputStream == null && !skipFile)
      {
         return(false);
      }
      // The product is computed in long before dividing. For example, blockIndex 1 and
      // expectedBlocks 4 give 50.
      progressDialog.setBarValue((int)(100L * (1 + blockIndex) / expectedBlocks));
      // A bad checksum closes and reopens the port and returns false, so the caller answers 'N'
      // and waits for the block again.
      if(!verifyChecksum(receiveBuffer, 2 + BLOCK_SIZE))
      {
         System.out.println(Main.res.getString("ED_Checksum_error"));
         showError("COMMUNICATION ISSUES", Main.res.getString("ED_Checksum_error"));
         serialConnection.closeConnection();
         try
         {
            serialConnection.openConnection(Main.comPortFlag, 38400);
            timeoutCount = 0;  // poll again pretty quick
         }
         catch (SerialConnectionException e)
         {
            System.out.println("Check sum problem and CANNOT REOPEN PORT");
            ErrorDialog.show(contentPane, Main.res.getString("ED_serialError"));
         }
         return(false);
      }
      // The block number is in the first two chars
      int receivedBlockIndex;
      // Big-endian block number; for example, chars 0 and 5 give 5.
      receivedBlockIndex = 256 * receiveBuffer.charAt(0);
      receivedBlockIndex += receiveBuffer.charAt(1);
      // A block out of order is refused after the port has been reopened; blockIndex is not
      // changed, so the same number is still expected.
      if(receivedBlockIndex != blockIndex)
      {
         System.out.println("Block number " + blockIndex + " got " + receivedBlockIndex);
         showError("BLOCK NUMBER ISSUE", "Block number " + blockIndex + " got " + receivedBlockIndex);
         serialConnection.closeConnection();
         try
         {
            serialConnection.openConnection(Main.comPortFlag, 38400);
         }
         catch (SerialConnectionException e)
         {
            System.out.println("Block number issue and CANNOT REOPEN PORT");
            ErrorDialog.show(contentPane, Main.res.getString("ED_serialError"));
         }
         return(false);
      }
      if(skipFile)
      {
         // File is skipped: accept the block without writing it.
         return(true);
      }
      // Leave out the block number (2 chars) and the checksum
      try
      {
         // Writes data chars 2 to 529, leaving out the block number and the checksum; write(int)
         // stores the low byte of each char.
         for(int charIndex = 2; charIndex < BLOCK_SIZE + 2; charIndex++)
         {
            outputStream.write(receiveBuffer.charAt(charIndex));
         }
      }
      catch(IOException e)
      {
         progressDialog.dispose();
         System.out.println("Process block with IO Exception-> "+e);
         ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
         return(false);
      }
      return(true);
   }


   public void serialEvent(SerialPortEvent oEvent)
   {
      int lastAvailable = 0;
      // Returns at once while another call is inside the handler; every exit path below clears the
      // flag again, otherwise all later events would be ignored.
      if(handlingEvent)
      {
         // Already handling an event.
         return;
      }
      handlingEvent = true;
      int thisChar;
      switch (oEvent.getEventType())
      {
         case SerialPortEvent.BI:
         case SerialPortEvent.OE:
         case SerialPortEvent.FE:
         case SerialPortEvent.PE:
         case SerialPortEvent.CD:
         case SerialPortEvent.CTS:
         case SerialPortEvent.DSR:
         case SerialPortEvent.RI:
         case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            break;
         // Loops until no bytes are left waiting. A state that needs a full header or block does
         // nothing while fewer bytes are present, and the loop checks again.
         case SerialPortEvent.DATA_AVAILABLE:
            // Process input as long as data is available.
            while(null != serialMonitor)
            {
               try
               {
                  if(0 == serialConnection.is.available())
                  {
                     break;
                  }
                  // The monitor is poked only when the number of waiting bytes has changed since
                  // the last check; lastAvailable is set back to 0 after input is skipped, so the
                  // next arrival is reported again.
                  if(lastAvailable != serialConnection.is.available())
                  {
                     serialMonitor.poke();
                     lastAvailable = serialConnection.is.available();
                  }

                  switch(state)
                  {
                     case STATE_IDLE:
                     case STATE_RESET:
                        // Reads one char at a time until a header can be tested.
                        thisChar = serialConnection.is.read();
                        if(thisChar == -1)
                        {
                           break;
                        }
                        receiveBuffer.append((char)thisChar);
                        if('N' == receiveBuffer.charAt(0))
                        {
                           // NAK received: drop the input and answer with 'N'
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           serialConnection.is.skip(serialConnection.is.available()); // skip any remaining input
                           serialConnection.os.write('N');
                           break;
                        }
                        // After 26 chars, the signature 'L', ':' at 1 and ':' at 23 is tested.
                        // Either way the buffer and any pending input are dropped and 'N' asks the
                        // gauge to send again.
                        if(25 < receiveBuffer.length())
                        {
                           if(('L' == receiveBuffer.charAt(0)) &&
                              (':' == receiveBuffer.charAt(1)) &&
                              (':' == receiveBuffer.charAt(23)))
                           {
                              // File header found; it must be repeated identically.
                              headerBuffer = receiveBuffer;
                              state = STATE_HEADER;
                           }
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           serialConnection.is.skip(serialConnection.is.available());
                           lastAvailable = 0;
                           serialConnection.os.write('N');
                        }
                        break;
                     case STATE_HEADER:
                        // Reads exactly 26 chars once more than 25 are waiting; an identical copy
                        // advances to STATE_HEADER_MATCH, and any other copy restarts from
                        // STATE_IDLE.
                        if(25 < serialConnection.is.available())
                        {
                           for(int charIndex = 0; charIndex <= 25; charIndex++)
                           {
                              thisChar = serialConnection.is.read();
                              if(thisChar == -1)
                              {
                                 break;
                              }
                              receiveBuffer.append((char)thisChar);
                           }
                           if(receiveBuffer.toString().equals(headerBuffer.toString()))
                           {
                              // Header repeated identically
                              state = STATE_HEADER_MATCH;
                           } else {
                              state = STATE_IDLE;
                           }
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           serialConnection.is.skip(serialConnection.is.available());
                           lastAvailable = 0;
                           serialConnection.os.write('N');
                        }
                        break;
                     case STATE_HEADER_MATCH:
                        if(25 < serialConnection.is.available())
                        {
                           for(int charIndex = 0; charIndex <= 25; charIndex++)
                           {
                              thisChar = serialConnection.is.read();
                              if(thisChar == -1)
                              {
                                 break;
                              }
                              receiveBuffer.append((char)thisChar);
                           }
                           // With no port chosen yet, the port that delivered this third header
                           // copy is stored and saved, whether or not the copy matches.
                           if(0 == Main.comPortFlag)
                           {
                              // A header arrived on this port, so remember it.
                              Main.comPortFlag = 1;
                              Main.comPortName = serialConnection.sPort.getName();
                              this.main.setComPort();
                              Main.save();
                           }
                           if(receiveBuffer.toString().equals(headerBuffer.toString()))
                           {
                              // The third identical copy opens the output file and moves to
                              // STATE_HEADER_ACK; the reply is still 'N', so the gauge sends the
                              // header a fourth time.
                              createOutputFile();
                           } else {
                              state = STATE_IDLE;
                              // Get back in sync.
                              serialConnection.is.skip(serialConnection.is.available());
                              lastAvailable = 0;
                           }
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           serialConnection.os.write('N');
                        }
                        break;
                     case STATE_HEADER_ACK:
                        if(25 < serialConnection.is.available())
                        {
                           for(int charIndex = 0; charIndex <= 25; charIndex++)
                           {
                              thisChar = serialConnection.is.read();
                              if(thisChar == -1)
                              {
                                 break;
                              }
                              receiveBuffer.append((char) thisChar);
                           }
                           // The fourth identical copy is the one answered with 'K', which starts
                           // the block phase.
                           if(receiveBuffer.toString().equals(headerBuffer.toString()))
                           {
                              // Only STATE_BLOCK checks for the last block, so a log of one block
                              // starts there.
                              state = (expectedBlocks > 1) ? STATE_BLOCK_REQUEST : STATE_BLOCK;
                              reply = 'K';
                           } else {
                              reply = 'N';
                              serialConnection.is.skip(serialConnection.is.available()); // skip any remaining input
                              lastAvailable = 0;
                           }
                           receiveBuffer = new StringBuffer(BUFFER_SIZE);
                           serialConnection.os.write(reply);
                        }
                        break;
                     case STATE_BLOCK_REQUEST:
                        // Waits until more than 530 bytes are present, then reads 531: block
                        // number, data and checksum.
                        if((BLOCK_SIZE + 2) < serialConnection.is.available())
                        {
                           for(int charIndex = 0; charIndex <= BLOCK_SIZE + 2; charIndex++)
                           {
                              thisChar = serialConnection.is.read();
                              if(thisChar == -1)
                              {
                                 break;
                              }
                              receiveBuffer.append((char)thisChar);
                           }
                           // Block 0 is accepted here. Later blocks are handled in STATE_BLOCK,
                           // where the check for the end of the file lives.
                           if(processBlock())
                           {
                              reply = 'K';
                              state = STATE_BLOCK;
                              blockIndex++;
                              progressDialog.setText2(Main.res.getString("progD_block") + blockIndex + Main.res.getString("progD_of") + blockCount);
                            } else {
                              reply = 'N';
                            }
                            receiveBuffer = new StringBuffer(BUFFER_SIZE);
                            serialConnection.is.skip(serialConnection.is.available()); // skip any remaining input
                            lastAvailable = 0;
                            serialConnection.os.write(reply);
                        }
                        break;
                     case STATE_BLOCK:
                        if((BLOCK_SIZE + 2) < serialConnection.is.available())
                        {
                           // Wait for the full expected size block
                           for(int charIndex = 0; charIndex <= BLOCK_SIZE + 2; charIndex++)
                           {
                              thisChar = serialConnection.is.read();
                              if(thisChar == -1)
                              {
                                 break;
                              }
                              receiveBuffer.append((char)thisChar);
                           }
                           lastAvailable = 0;
                           // After the block is written, blockIndex moves on and is compared with
                           // expectedBlocks; for example, with blockCount 2 the file ends once
                           // block 2 is accepted and blockIndex becomes 3.
                           if(processBlock())
                           {
                              reply = 'K';
                              state = STATE_BLOCK;
                              blockIndex++;
                              progressDialog.setText2(Main.res.getString("progD_block") + blockIndex + Main.res.getString("progD_of") + blockCount);
                              timeoutCount = 0;
                              if(blockIndex >= expectedBlocks)
                              {
                                 // The final 'K' is sent before dispose() releases parse(), which
                                 // then flushes the file and adds it to the list. The flag is
                                 // cleared here because this return skips the end of the method.
                                 serialConnection.os.write(reply);
                                 transferComplete = true;
                                 state = STATE_DONE;
                                 transferActive = true;
                                 running = true; // wait for the next file
                                 progressDialog.dispose();
                                 handlingEvent = false;
                                 return;
                              }
                            } else if(verifyChecksum(receiveBuffer, 2 + BLOCK_SIZE) &&
                                (256 * receiveBuffer.charAt(0) + receiveBuffer.charAt(1) == blockIndex -1 ))
                            {
                               // The preceding block was sent again with a correct checksum;
                               // acknowledge it to get back in sync.
                               reply = 'K';
                            } else {
                               reply = 'N';
                            }
                            receiveBuffer = new StringBuffer(BUFFER_SIZE);
                            serialConnection.is.skip(serialConnection.is.available()); // skip any remaining input
                            serialConnection.os.write(reply);
                        }
                        break;
                     case STATE_DONE:
                        // Any byte after a finished file is reported and sends the machine back to
                        // STATE_IDLE; transferActive lets timeOut() end the wait later.
                        thisChar = serialConnection.is.read();
                        if(thisChar == -1)
                        {
                           break;
                        }
                        receiveBuffer.append((char) thisChar);
                        System.out.println("CMX " + Main.res.getString("ED_dataReceived"));
                        showError("STATE ISSUE", Main.res.getString("ED_dataReceived"));
                        transferActive = true;
                        timeoutCount = 0;
                        state = STATE_IDLE;
                        break;
                     default:
                        break;
                  }
               }
               catch (IOException e)
               {
                  System.err.println("serialEvent() got: " + e);
                  // An IOException with the message "rxReadyCount_failed" is only logged, and the
                  // loop tries again; any other one shows an error and leaves the handler.
                  if(!"rxReadyCount_failed".equals(e.getMessage()))
                  {
                     System.out.println("Exit because the states caught Exception-> "+e);
                     ErrorDialog.show(contentPane, Main.res.getString("ED_serialError") + e.getMessage());
                     handlingEvent = false;
                     return;
                  }
               }
            }
            break;

         default:
            // Ignore any other SerialPortEvent types.
            break;
      }
      handlingEvent = false;
   }


   /**
    * Runs the timeout behavior: choosing a port, sending the polling 'N', and ending the receive
    * loop.
    */
   public void timeOut()
   {

      if(0 == Main.comPortFlag)
      {
         // No port chosen yet: after a few timeouts while idle, try the next port.
         timeoutCount++;
         // The third timeout in a row while idle on an unchosen port resets the count and moves to
         // the next port; for example, counts 1 and 2 do nothing and 3 switches.
         if((state == STATE_IDLE)&&(2 < timeoutCount))
         {
            timeoutCount = 0;
            serialConnection.tryNextPort(38400);
            return;
         }
      }
      // There are no open COM ports
      if(!serialConnection.isOpen())
      {
         return;
      }
      receiveBuffer = new StringBuffer(BUFFER_SIZE);
      try
      {
         // A lone 'N' asks the gauge to send again whatever it is sending.
         serialConnection.os.write('N');
         receiveBuffer = new StringBuffer(BUFFER_SIZE);
      }
      catch (IOException eI)
      {
         System.out.println("Timeout writing 'N' got Exception-> "+eI);
         ErrorDialog.show(contentPane, Main.res.getString("ED_serialError"));
      }
      // After a completed file, stop waiting for more once the timeout count is exceeded
      if(transferActive)
      {
         // Once a file has finished, the count rises on each timeout; with no reset in between,
         // the tenth timeout finds 9 and ends the loop. Before any file has finished, timeouts
         // never end parse().
         if(8 < timeoutCount)
         {
            // Ending the wait in any state other than STATE_IDLE or STATE_RESET is also reported
            // as an error.
            if((state != STATE_RESET) && (state != STATE_IDLE))
            {
               System.out.println("CMX Time Out count exceeded in Multi Reader. state = "+state);
               showError("TIME OUT", "Time out count exceeded");
            }
            timeoutCount = 0;
            running = false;  // ends the loop in parse()
            // Disposing the modal dialog returns control to parse(), which then sees running false
            // and finishes.
            progressDialog.dispose();
         } else {
            timeoutCount++;
         }
      }
   }
}
