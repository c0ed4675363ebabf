package com.weltatix.serial;

import com.weltatix.CMXcolor.CmxColorGridFilter;
import com.weltatix.CMXcolor.CmxLngFileFilter;
import com.weltatix.CMXcolor.DfxGridFilter;
import com.weltatix.cmx.CmxGridFilter;
import com.weltatix.dak3.Main;
import com.weltatix.mvx.MvxGridFilter;
import com.weltatix.util.DebugInfoDialog;
import com.weltatix.util.ErrorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Reads files from a gauge over the serial port. It uses a handshake of 'N' (NACK) and 'K' (ACK)
 * bytes, a repeated 26-byte header, then 531-byte blocks. Each completed file is added to the list
 * parse returns.
 */
public class GaugeMultiReader implements SerialPortEventListener, SerialMonitorUser
{
  /** These are different states, during the get */
  private final static int STATE_IDLE             = 0;
  private final static int STATE_HEADER_CONFIRM   = 1;
  private final static int STATE_ACK_WAIT         = 3;
  private final static int STATE_BLOCKS           = 4;
  private final static int STATE_BLOCKS_ACK       = 5;
  private final static int STATE_TIMED_OUT        = 6;

  private final static int HEADER_SIZE        = 21;
  /** Constant for data block size from gauge */
  private final static int BLOCK_SIZE         = 528;
  /** Constant for reserve buffer size */
  private final static int BUFFER_SIZE        = 1000;

  /** state of reading/writing/errors */
  private int state;
  private int unusedCount;

  /** stream to write data to, from gauge */
  private FileOutputStream outStream = null;

  private File outFile;

  /** if data transfer was complete */
  private boolean fileComplete;

  /** creates the serial port link for custom controller to PC */
  private SerialConnection connection;

  /** temporarily holds data as it comes in before writing */
  private StringBuffer recBuffer;
  //the header info we got from gauge
  private StringBuffer headerBuffer;
  /** block count */
  private int blockCount;
  private int expectedBlocks;
  private int blockNum;

  private JPanel panel;
  /** parent frame for the dialogs */
  private JFrame frame;

  private ErrorDialog errorDialog;
  private ProgressDialog progressDialog;
  private DebugInfoDialog debugDialog;

  // debugging
  private int checksumErrors = 0;
  private int wrongIdCount = 0;

  private int timeoutCount;
  private int lastPending = -1;
  private int portRetryCount;
  private SerialMonitor serialMonitor;
  private boolean parsing;
  private boolean gotResponse;

  private int progressX;
  private int progressY;

  private boolean noPath = false;

  private boolean skipWriting = true;

  Vector fileList = new Vector();

  // whether the header marks a data log; a data log carries one more block than a setup file
  private boolean nowDataLog;

  /** the calling main application */
  private Main mainApp;


  public GaugeMultiReader(JFrame fram)
  {
    super();
    connection = new SerialConnection(this);

    frame = fram;
    panel = (JPanel) frame.getContentPane();

    errorDialog = new ErrorDialog(frame);

    // The directory is asked for at construction. If the user cancels, noPath makes parse return
    // null.
    chooseDirectory();
  }

  public boolean openConnection(Main mainCaller)
    throws SerialConnectionException
  {
    mainApp = mainCaller;
    return connection.openConnection(Main.comPortFlag, 38400);
  }

  private void showError(String title, String message)
  {
    errorDialog.showModeless(title, message);
    // The message is also copied to the progress dialog's third line when a dialog exists.
    if (progressDialog != null)
      progressDialog.setText3(message);
  }


  public Vector parse()
  {
    if (noPath)
    {
      cleanup();
      return null;  // failed to select a path, or skipped selecting one
    }

    serialMonitor = new SerialMonitor(this);

    portRetryCount = 0;
    timeoutCount = 0;
    serialMonitor.start();

    fileList = new Vector();

    parsing = true;
    gotResponse = false;   /* something initial happened from gauge */

    progressDialog = new ProgressDialog(frame);
    progressDialog.setText1(Main.res.getString("progD_Text1") );
    progressDialog.setText2(Main.res.getString("progD_Text2"));
    progressDialog.setText3(Main.res.getString("progD_Text31"));

    recBuffer = new StringBuffer(BUFFER_SIZE);
    blockNum = 0;

    state = STATE_IDLE;

    // send an initial NACK to prompt the gauge
    try
    {
      // This first 'N' prompts the gauge to start sending a header.
      connection.os.write('N');
      connection.os.flush();
    }
    catch (IOException ioe)
    {
      System.out.println("Exception writing initial NACK!");
    }

    while (parsing)
    {
      parsing = false;
      fileComplete = false;

      // The modal dialog blocks this thread until the serial or timeout handler disposes it. The
      // parsing and fileComplete values they set meanwhile decide whether another file is read.
      progressDialog.setModal(true);
      progressDialog.setVisible(true);

      try
      {
        // fileComplete is reset before the dialog opens, so it is true here only when a file
        // finished while the dialog was shown.
        if (fileComplete && null != outFile)
        {
          outStream.flush();

          fileList.add(outFile);
          outStream.close();

          outFile = null;
        }
      }
      catch (IOException e)
      {
        showError("PARSING ISSUE", Main.res.getString("ED_writingFile"));
      }
      // The next dialog is placed where the last one stood, using the position saved when the file
      // completed.
      progressDialog = new ProgressDialog(frame);
      progressDialog.setLocation(progressX, progressY);

      progressDialog.setText1(Main.res.getString("progD_Text11") );
      progressDialog.setText2(Main.res.getString("progD_Text22"));
      }

    cleanup();

    if (debugDialog != null)
    {
      debugDialog.setText1("CheckSum = " + checksumErrors);
      debugDialog.setText2("Time outs = " + timeoutCount);
      debugDialog.setText4("Wrong Packet ID = " + wrongIdCount);
      debugDialog.setVisible(true);
    }

    return (fileList);
  }

  private void cleanup()
  {

    try
    {
      // An unfinished output file is closed and deleted so a broken transfer leaves no partial
      // file. The stream is closed first because an open file may not be deletable.
      if (!fileComplete && null != outFile)
      {
        outStream.close();
        outFile.delete();
        outStream = null;
        outFile = null;
      }
      if (null != outStream)
      {
        outStream.flush();
      }
      }
      catch (IOException e)
      {
      ErrorDialog.show(panel, Main.res.getString("ED_writingFile"));
    }

    if (null != serialMonitor) serialMonitor.killIt();

    if (connection != null && connection.isOpen())
    {
      connection.closeConnection();
    }
  }

  /**
  * Prepare the file to write.
  * @return             false if the file is not written (user declined overwrite, or error)
  */
  private boolean prepareOutputFile()
  {
    int i;
    String fileName = null;
    String[] fileNames = null;
    boolean overWrite = false;

    try
    {
      serialMonitor.pause();

      fileComplete = false;
      // The name is taken from header positions 2..22 and stops at the first NUL character.
      fileName = new String();

      // collect file name now
      for (i = 2; (i < 23) && ('\0' != headerBuffer.charAt(i)); i++)
      {
        // replace characters that are illegal in Windows file names
        if (headerBuffer.charAt(i) == '/' || headerBuffer.charAt(i) == '\\' || headerBuffer.charAt(i) == ':' ||
        headerBuffer.charAt(i) == '*' || headerBuffer.charAt(i) == '?' || headerBuffer.charAt(i) == '"' ||
        headerBuffer.charAt(i) == '<' || headerBuffer.charAt(i) == '>' || headerBuffer.charAt(i) == '|')
          fileName = fileName + '~';
        else
          fileName = fileName + headerBuffer.charAt(i);
      }
      // Header bytes 24 and 25 hold the block count, high byte first, e.g. 0x01, 0x10 gives 272.
      blockCount = 256 * (int) headerBuffer.charAt(24) + (int) headerBuffer.charAt(25);


      // we add file type extension now; a data log carries one extra block
      if (Main.gaugeStyle == 3 || Main.gaugeStyle == 4 || Main.gaugeStyle == 5) {
        if (nowDataLog)
        {
          fileName = fileName.trim() + ".GVX";
          expectedBlocks = (blockCount + 1);
        }
        else
        {
          fileName = fileName.trim() + ".SVX";
          expectedBlocks = blockCount;
        }
        // Names already in the chosen directory, listed for the overwrite check below.
        fileNames = new File(Main.defaultPath).list(new MvxGridFilter());
      } else if (Main.gaugeStyle == 6 || Main.gaugeStyle == 7) {
        if (nowDataLog)
        {
          fileName = fileName.trim() + ".CGX";
          expectedBlocks = (blockCount + 1);
        }
        else
        {
          fileName = fileName.trim() + ".CSX";
          expectedBlocks = blockCount;
        }
        fileNames = new File(Main.defaultPath).list(new CmxGridFilter());
      } else if (Main.gaugeStyle == 8) {
        if (nowDataLog)
        {
          fileName = fileName.trim() + ".CCX";
          expectedBlocks = (blockCount + 1);
        }
        else
        {
          fileName = fileName.trim() + ".CSX";
          expectedBlocks = blockCount;
        }
        fileNames = new File(Main.defaultPath).list(new CmxColorGridFilter());
      } else if (Main.gaugeStyle == 9) {
        if (nowDataLog)
        {
          fileName = fileName.trim() + ".CCL";
          expectedBlocks = (blockCount + 1);
        }
        else
        {
          fileName = fileName.trim() + ".CLX";
          expectedBlocks = blockCount;
        }
        fileNames = new File(Main.defaultPath).list(new CmxLngFileFilter());
      } else if (Main.gaugeStyle == 10) {
        if (nowDataLog)
        {
          fileName = fileName.trim() + ".DFX";
          expectedBlocks = (blockCount + 1);
        }
        else
        {
          fileName = fileName.trim() + ".DVX";
          expectedBlocks = blockCount;
        }
        fileNames = new File(Main.defaultPath).list(new DfxGridFilter());
      }



      // ask to overwrite if it already exists

      overWrite = false;

      for (int j=0; (overWrite == false) && (j< fileNames.length) ; j++)
      {
        // Names are compared ignoring case.
        if (fileNames[j].equalsIgnoreCase(fileName))
        {
          overWrite = true;
        }
      }

      if (overWrite)
      {
        if (JOptionPane.showConfirmDialog(panel,
          (Main.res.getString("QD_FileExists1") + fileName +
          Main.res.getString("QD_FileExists2")),
          Main.res.getString("QD_title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        {
          skipWriting = true;   /* user declined save */
        } else {
          skipWriting = false;
        }
      } else {
        skipWriting = false;   /* not already there */
      }

      if (!skipWriting) {

        outFile = new File(Main.defaultPath + File.separatorChar + fileName);
        outStream = new FileOutputStream(outFile);

        // The count goes into the file ahead of the block data, in the same two-byte order it came
        // in, so 272 is written as 1 then 16.
        int y = blockCount/256;
        outStream.write(y);
        int z = blockCount%256;
        outStream.write(z);

        progressDialog.setText1(Main.res.getString("progD_Tranferring"));
        progressDialog.setText2(Main.res.getString("progD_gridData"));
        progressDialog.setText3("");
        progressDialog.setBarVisible(true);

        serialMonitor.poke();
        serialMonitor.unpause();

        return (true);
      } else {   /* skip writing */
        outFile = null;
        return (false);
      }
    }
    catch (IOException e)
    {
      progressDialog.dispose();
      showError("FILE CREATE ERROR", Main.res.getString("ED_writingFile"));
      return(false);
    }
  }



  /**
  * Pops up a dialog asking the user what directory to get files from
  *
  */
  private void chooseDirectory()
  {
    JFileChooser fileChooser;
    int chose_file;

    fileComplete = false;

    fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setDialogTitle(Main.res.getString("FD_Create_Select"));

    if (Main.defaultPath != null)
    {
      fileChooser.setCurrentDirectory(new File(Main.defaultPath));
    }

    chose_file = fileChooser.showDialog(panel, Main.res.getString("FD_ApproveButton3"));

    if (chose_file == JFileChooser.APPROVE_OPTION)
    {
      noPath = false;
      // defaultPath is the static field read elsewhere as Main.defaultPath, so the chosen
      // directory is where received files are created.
      mainApp.defaultPath = fileChooser.getSelectedFile().getAbsolutePath();
      mainApp.save();
    }
    else
    {
      noPath = true;
    }
  }


  /**
   * @param   recBuffer packet read from serial port
   * @param   dataSize  total byte size of packet
   *
   * @return  T/F is the data correctly rec'd (pass the test)
   */
  private boolean validateChecksum(StringBuffer recBuffer, int dataSize)
  {
    int i;
    int checksum = 0;
    char checkChecksum = 0;

    // make sure incoming data is same size as expected
    if (recBuffer.length() < dataSize) {

      System.out.println("recBuff.length() = " + recBuffer.length() +
        " dataSize = " + dataSize);

      return (false);
    }

    try {
      // Indexes 0 and 1 hold the block id and are not summed. For a block, dataSize is 530: bytes
      // 2..529 (the 528 data bytes) are summed and the checksum byte is at 530. The whole packet
      // is therefore 531 bytes, BLOCK_SIZE + 3.
      for (i = 2; i < dataSize; i++)
      {
        checksum = checksum + (int)recBuffer.charAt(i);
      }

      // Only the low byte is kept, e.g. a sum of 70000 gives 112.
      checksum = checksum % 256;
      checkChecksum = recBuffer.charAt(dataSize);

    } catch (Exception e) {
      System.out.print("Validate Checksum got exception:");
      System.out.println(e);
    }

    return (checksum == (int)checkChecksum);
  }

  /**
  * Checks the received block and writes its data to the output file
  *
  */
  private boolean processBlock()
  {
    int i;

    if (BLOCK_SIZE+3 > recBuffer.length())
    {
      return (false);
    }

    // Percent done, e.g. blockNum 9 with a count of 40 gives 100 * 10 / 40 = 25.
    if (blockCount > 0)
      progressDialog.setBarValue((int)(100L*(1+blockNum)/blockCount));

    if (!validateChecksum(recBuffer, BLOCK_SIZE + 2))
    {
      checksumErrors++;

      return (false);
    }

    int gauge_block_id = 256 * recBuffer.charAt(0) + recBuffer.charAt(1);

    // First Check to see if we're out of sync...
    if (gauge_block_id != blockNum)
    {
      System.out.println("BLOCK_ID_ERROR");
      System.out.println("gauge says= " + gauge_block_id + "  DakView wants= " + blockNum);

      wrongIdCount++;
      // a repeat of the previous block is accepted
      if (gauge_block_id+1 == blockNum)
      {
        // Returning true makes the caller ACK again without writing or advancing blockNum. So a
        // block the gauge resends after missing an ACK is not stored twice.
        return (true);
      }

      return(false);
    }

    if (outStream != null)  /* otherwise we got blocks while expecting header */
    {
      // blockNum advances before the skipWriting test so it stays in step with the gauge's block
      // ids whether or not the data is kept.
      blockNum++;

      if (skipWriting) return (true);

      try
      {
        // Only the 528 data bytes are written and the id and checksum stay out. A file holds 2
        // bytes plus 528 per stored block.
        for (i = 2; i < BLOCK_SIZE+2; i++)
        {
          outStream.write(recBuffer.charAt(i));
        }
      }
      catch (IOException e)
      {
        progressDialog.dispose();
        ErrorDialog.show(panel, Main.res.getString("ED_writingFile"));

        return (false);
      }
    }
    else
    {
      return (false);
    }

    return (true);
  }


  private void onBlockFailure()
  {
    // no recovery action for a failed block yet
  }


  /**  Handles the data the gauge sends over the serial port
   */
  public void serialEvent(SerialPortEvent event)
  {
    int newData = -1;

    try {

      // while receiving blocks, skip until a whole block is available
      if ((state == STATE_BLOCKS || state == STATE_BLOCKS_ACK) &&
        BLOCK_SIZE+3 > connection.is.available()) return;

      switch (event.getEventType())
      {
        case SerialPortEvent.DATA_AVAILABLE:

          while (connection.is.available() >= 1) {
            if (null == serialMonitor) return;
            newData = connection.is.read();
            serialMonitor.poke();

            // into the buff
            recBuffer.append((char) newData);
          }
          if (-1 == newData) return;

          switch (state)
          {
            case STATE_IDLE: // -------------------------------------
              // a header packet is 26 bytes
              if (26 == recBuffer.length())
              {
                // Byte 0 marks the file type, bytes 1 and 23 must be ':', bytes 2..22 hold the
                // name and bytes 24..25 the block count.
                if (((Main.gaugeStyle == 7) || (Main.gaugeStyle == 8) || (Main.gaugeStyle == 3) ||
                    (Main.gaugeStyle == 4) || (Main.gaugeStyle == 5) || (Main.gaugeStyle == 6) || (Main.gaugeStyle == 9) || (Main.gaugeStyle == 10)) &&
                    (':' == recBuffer.charAt(1) && ':' == recBuffer.charAt(23)))
                {
                  headerBuffer = recBuffer;
                  state = STATE_HEADER_CONFIRM;

                  // we want to match what's in the gauge, and what we want to see
                  nowDataLog = (Main.nowDataLog == recBuffer.charAt(0));
                }

                // The buffer is replaced, not cleared, because headerBuffer now refers to the old
                // one. Appending to it would change the saved header used in the later
                // comparisons.
                recBuffer = new StringBuffer(BUFFER_SIZE);
                // A valid header is still answered with a NACK. The gauge must send the same
                // 26-byte header three times (here, in STATE_HEADER_CONFIRM and in STATE_ACK_WAIT)
                // before it gets the 'K' that starts the blocks.
                connection.os.write('N');   // NACK
              }
              else if (26 < recBuffer.length())
              {
                recBuffer = new StringBuffer(BUFFER_SIZE);
                // An overlong buffer is dropped along with any unread input, and a NACK asks the
                // gauge to send its header again.
                connection.is.skip(connection.is.available());
                connection.os.write('N');
              }
              break;

            case STATE_HEADER_CONFIRM:
              if (26 == recBuffer.length())
              {
                if ((Main.nowDataLog == recBuffer.charAt(0)) &&
                  (recBuffer.toString().equals(headerBuffer.toString())) &&
                  (':' == recBuffer.charAt(1) && ':' == recBuffer.charAt(23)))
                {
                  // header repeated identically, with both ':' separators

                  state = STATE_ACK_WAIT;
                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  connection.is.skip(connection.is.available());
                  connection.os.write('N');
                }
                else
                {
                  // header no match, go to idle. leave a message as to why
                  state = STATE_IDLE;
                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  // A repeat that differs goes back to idle without a NACK. Disposing the progress
                  // dialog also releases the modal wait in parse.
                  ErrorDialog.show(panel, Main.res.getString("LB_GAUGE_FILE_ERROR"));
                  progressDialog.dispose();
                }
              }
              else if (26 < recBuffer.length())
              {
                state = STATE_IDLE;
                recBuffer = new StringBuffer(BUFFER_SIZE);
                connection.is.skip(connection.is.available());
                connection.os.write('N');
              }
              break;

            case STATE_ACK_WAIT:
              if (26 == recBuffer.length())
              {
                if (recBuffer.toString().equals(headerBuffer.toString()))
                {
                  gotResponse = true;
                  timeoutCount = 0;

                  nowDataLog = (Main.nowDataLog == recBuffer.charAt(0));

                  if (prepareOutputFile())
                  {
                    // Only STATE_BLOCKS_ACK checks for the file's end, so a file of one block
                    // starts there and ends with that block.
                    state = (expectedBlocks > 1) ? STATE_BLOCKS : STATE_BLOCKS_ACK;
                    recBuffer = new StringBuffer(BUFFER_SIZE);
                    connection.os.write('K');   // ACK
                  }
                  else
                  {
                    state = STATE_IDLE;
                    parsing = false;

                    recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
                    // The gauge still gets an ACK when the file is not written. parsing = false
                    // ends the loop in parse once the dialog is disposed.
                    connection.os.write('K');
                    progressDialog.dispose();
                  }
                }
                else
                {
                  // header no match, go to idle
                  state = STATE_IDLE;
                  connection.is.skip(connection.is.available());
                  recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
                  connection.os.write('N');
                }
              }
              else if (26 < recBuffer.length())
              {
                state = STATE_IDLE;
                recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
                connection.is.skip(connection.is.available());
                connection.os.write('N');
              }
              break;

            case STATE_BLOCKS:  // --- DATA BLOCKS rec'ing -----
              if (BLOCK_SIZE+3 <= recBuffer.length())
              {
                if (processBlock())
                {
                  state = STATE_BLOCKS_ACK;

                  progressDialog.setText2(Main.res.getString("progD_block") + blockNum + Main.res.getString("progD_of")+ blockCount );

                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  // Leftover input is discarded so the next block starts at index 0 of the new
                  // buffer.
                  connection.is.skip(connection.is.available());
                  connection.os.write('K');
                }
                else    /* block failed */
                {
                  System.out.println("Got headers but ProcessBlock failed.");
                  System.out.println(" had "+recBuffer.length()+" skipping "+connection.is.available());
                  onBlockFailure();
                  // No reply goes to the gauge after a failed block. With the input emptied, the
                  // timeout handler's NACK asks for it again.
                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  connection.is.skip(connection.is.available());
                }
              } else if (BLOCK_SIZE+3 < recBuffer.length()) {
                System.out.print("Got headers but "+recBuffer.length()+" extra bytes packet "+blockNum);
                System.out.println(" "+connection.is.available()+" available");
                onBlockFailure();
                connection.is.skip(connection.is.available());
                recBuffer = new StringBuffer(BUFFER_SIZE);
              }
              break;

            case STATE_BLOCKS_ACK:  // --- DATA BLOCKS rec'ing & sending ACKS -----
              if (BLOCK_SIZE+3 <= recBuffer.length())
              {
                if (processBlock())
                {
                  progressDialog.setText2(Main.res.getString("progD_block") + blockNum + Main.res.getString("progD_of")+ blockCount );

                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  connection.is.skip(connection.is.available());
                  // blockNum counts accepted blocks. A setup file with a count of 40 ends after id
                  // 39, and a data log with the same count ends after id 40, its extra block.
                  if (blockNum >= expectedBlocks)   // this file is done
                  {
                    fileComplete = true;
                    timeoutCount = 0;

                    blockNum = 0;
                    parsing = true;

                    state = STATE_IDLE;
                    progressX = progressDialog.getX();
                    progressY = progressDialog.getY();
                    connection.os.write('K');
                    progressDialog.dispose();
                  }
                  else    /* more blocks left */
                  {
                    connection.os.write('K');
                  }
                }
                else    /* block failed */
                {
                  System.out.print("ProcessBlock failed on blockNum "+blockNum);
                  System.out.println(" had "+recBuffer.length()+" skipping "+connection.is.available());
                  onBlockFailure();
                  recBuffer = new StringBuffer(BUFFER_SIZE);
                  connection.is.skip(connection.is.available());
                }
              }
              else if (BLOCK_SIZE+3 < recBuffer.length())
              {
                System.err.print(recBuffer.length()+" extra bytes packet "+blockNum);
                System.err.println(" "+connection.is.available()+" available");
                onBlockFailure();
                recBuffer = new StringBuffer(BUFFER_SIZE);
                connection.is.skip(connection.is.available());
              }
              break;

            case STATE_TIMED_OUT:
              showError("STATE ISSUE", Main.res.getString("ED_dataReceived"));
              state = STATE_IDLE;
              break;

          } // --- end of state machine case --

          connection.os.flush();

        break;

          case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            System.err.println("Output buffer empty event");
            break;

          default:
            System.out.println("Got Unknown serial event" + event);
      } // -- end of event type case --

    } catch (IOException e) {
      System.err.println("serialEvent() got: " + e);
      // The "rxReadyCount_failed" message is only logged, not shown in a dialog.
      if (!"rxReadyCount_failed".equals(e.getMessage()))
      ErrorDialog.show(panel, Main.res.getString("ED_serialError") + e.getMessage());
      return;
    }
  }

  public void timeOut()
  {
    if (!connection.isOpen()) return;   // double check
    timeoutCount++;
    try {
      switch (state)
      {
        case STATE_IDLE:
          if (!gotResponse) {
            // While the gauge has never answered, the count is reset on each timeout, so the limit
            // below is not reached in that phase.
            timeoutCount=0;   /* haven't gotten anything from gauge, need to re-init */

            // port 0 means automatic port selection
            if (0 == Main.comPortFlag)
            {
              portRetryCount++;
              // With automatic port selection, every third timeout moves to the next port, at the
              // same 38400 baud used when opening.
              if (2 < portRetryCount)
              {
                portRetryCount = 0;
                connection.tryNextPort(38400);
              }
            }
          }
          recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
          connection.os.write('N');
          connection.os.flush();

          // give up after 2 timeouts once the gauge has responded, 4 before
          if (timeoutCount >= (gotResponse ? 2 : 4) ) {
            timeoutCount=0;
            parsing = false;
            state = STATE_TIMED_OUT;
            progressDialog.dispose();
          }
          break;

        case STATE_HEADER_CONFIRM:
        case STATE_ACK_WAIT:
          // On the third timeout the header confirm and ack-wait phases return to idle and prompt
          // the gauge again.
          if (timeoutCount > 2)
          {
            timeoutCount=0;   /* start over from idle */
            state = STATE_IDLE;
            recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
            connection.is.skip(connection.is.available());
            connection.os.write('N');
            connection.os.flush();
          }
          break;

        case STATE_BLOCKS:  // --- DATA BLOCKS rec'ing -----
        case STATE_BLOCKS_ACK:
          // A NACK is sent when no bytes are waiting, or when the waiting bytes have not grown
          // since the previous timeout. Pending bytes that are still growing are left for serialEvent.
          int pending = connection.is.available();
          if  (0 == pending || pending == lastPending)
          {
            lastPending = -1;
            System.out.print("Timeout getting BLOCKS with "+recBuffer.length());
            System.out.println(" and "+connection.is.available()+" available. NACK <----");

            recBuffer = new StringBuffer(BUFFER_SIZE);  // clear it
            connection.is.skip(connection.is.available());
            connection.os.write('N');
            connection.os.flush();
          }
          else
          {
            lastPending = pending;
          }
      }
    } catch (IOException e) {
      ErrorDialog.show(panel, Main.res.getString("ED_serialError"));
    }
  }


} // -- EOC --
