/*
 * Restores grid files to a gauge over a serial port, and a byte-driven state machine decides what
 * goes out next. parse runs the dialogs and file loop on the caller's side. Each modal
 * ProgressDialog blocks parse until serialEvent disposes it on a 'K' from the gauge, so the two
 * methods take turns. They share state, the current block buffer and the open input stream: parse
 * reads a file's first block, and serialEvent reads the rest as the gauge acknowledges. timeOut is
 * called from the SerialMonitor and nudges stalled states.
 */
package com.weltatix.serial;

import com.weltatix.CMXcolor.CmxLngFileFilter;
import com.weltatix.CMXcolor.DfxGridFilter;
import com.weltatix.cmx.CmxGridFilter;
import com.weltatix.dak3.Main;
import com.weltatix.mvx.MvxGridFilter;
import com.weltatix.util.ErrorDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Used both as the port's event listener and as the monitor's user, so data callbacks and timeout
 * callbacks come to the same object and share its fields.
 */
public class GaugeMultiWriter implements SerialPortEventListener, SerialMonitorUser
{
    // protocol states driven by the bytes received from the gauge
    private static final int STATE_IDLE = 0;
    private static final int STATE_ERASING = 1;
    private static final int STATE_GAUGE_FOUND = 2;
    private static final int STATE_WAIT_START = 3;
    private static final int STATE_SEND_HEADER = 4;
    private static final int STATE_SEND_BLOCKS = 5;
    /**
     * Once set, further bytes fall to the default branch and only poke the monitor.
     */
    private static final int STATE_DONE = 6;

    /**
     * Length of the name field in every header, and of both gridName and eraseCommand.
     */
    private static final int NAME_LENGTH = 21;
    /**
     * Bytes per data block; a file holds a two-byte block count followed by blocks of this size,
     * and the first block carries the grid name at offsets 1 to 21.
     */
    private static final int BLOCK_SIZE = 528;
    /**
     * Only an initial capacity hint for each block buffer; a buffer never holds more than
     * BLOCK_SIZE chars.
     */
    private static final int BUFFER_CAPACITY = 560;

    private final char gridTypeG = 'G';
    private final char gridTypeH = 'H';
    private final char gridTypeI = 'I';

    /**
     * Sent as the type byte of the erase header and compared with incoming bytes in
     * STATE_WAIT_START; stays 'G' or its last value when gaugeStyle matches none of the cases in
     * parse.
     */
    private char currentGridType = gridTypeG;

    private int state;

    /**
     * Opened per file in parse and read further by serialEvent, so it must stay open until the
     * last block of that file is sent.
     */
    private FileInputStream inputStream;

    private char[] gridName;
    private char []eraseCommand;
    private StringBuffer blockBuffer;

    /**
     * Index of the block now in blockBuffer; resent unchanged when the gauge answers with anything
     * but 'K'.
     */
    private int blockIndex;
    private int blockCount;
    /**
     * One past the last block index to send: blocks 0 through blockCount go out.
     */
    private int blockLimit;

    private JFrame frame;
    private JPanel panel;
    /**
     * Reset by every received byte, so timeOut acts only after two calls with no data between
     * them.
     */
    private int timeoutCount;
    private SerialConnection connection = new SerialConnection(this);
    private ProgressDialog progressDialog;
    private Main mainApp;
    private SerialMonitor monitor;

    /**
     * Constructor
     */
    public GaugeMultiWriter(JFrame frame)
    {
        this.frame = frame;
        this.panel = (JPanel) frame.getContentPane();

		int position = 0;
		// Holds DELETE ALL NOW and a NUL in the first 15 slots; slots 15 to 20 keep Java's default
		// zero char, so the header still carries exactly NAME_LENGTH name bytes.
		eraseCommand = new char[NAME_LENGTH];

		eraseCommand[	position++]='D';
		eraseCommand[	position++]='E';
		eraseCommand[	position++]='L';
		eraseCommand[	position++]='E';
		eraseCommand[	position++]='T';
		eraseCommand[	position++]='E';
		eraseCommand[	position++]=' ';
		eraseCommand[ 	position++]='A';
		eraseCommand[	position++]='L';
		eraseCommand[	position++]='L';
		eraseCommand[	position++]=' ';
		eraseCommand[	position++]='N';
		eraseCommand[	position++]='O';
		eraseCommand[	position++]='W';
        eraseCommand[	position++]='\0';

    }

    /**
     * Opens the serial connection on the configured port.
     * @param main Main
     */
    public boolean openConnection (Main main)
            throws SerialConnectionException
    {
        mainApp = main;
        monitor = new SerialMonitor(this);
        // IDLE makes serialEvent ignore any bytes that arrive before parse starts the handshake.
        state = STATE_IDLE;

        monitor.start();
        // The flag is passed through as the port setting; 38400 baud matches the rate used by
        // tryNextPort in timeOut.
        return connection.openConnection( Main.comPortFlag,38400 );
    }

    /**
    * Stops serial connection.
    */
    public void closeConnection ()
    {
        // The monitor is stopped before the port is closed.
        monitor.killIt();
        connection.closeConnection();
    }

    /**
    * deletes all grids in gauge an downloads new grids previously backuped
    */
    public void parse()
    {
        JFileChooser fc = null;
        int mainX = frame.getX() + 20;
        int mainY = frame.getY() + 40;
        int posX = mainX;
        int posY = mainY;

        // Styles 9 and 10 share the 'I' type; any other style keeps the previous letter.
        if( Main.gaugeStyle == 3 )
        {
            currentGridType = gridTypeG;
        }
        else if( Main.gaugeStyle == 7 )
        {
            currentGridType = gridTypeH;
        }
        else if ( Main.gaugeStyle == 9 )
        {
            currentGridType = gridTypeI;
        }
        else if ( Main.gaugeStyle == 10 )
        {
            currentGridType = gridTypeI;
        }

        int result = JOptionPane.showConfirmDialog( panel, Main.res.getString("QD_Erases_all")
                + Main.res.getString("QD_Shure_Backup")
                + Main.res.getString("QD_Specific"), Main.res.getString("QD_Restore_Grids"),
                                                    JOptionPane.YES_NO_OPTION );
        // Declining ends the whole restore here, as the else branch holds all remaining work.
        if ( result != JOptionPane.YES_OPTION )
        {
            closeConnection();
        }
        else
        {
            fc = new JFileChooser();

            if( null != Main.defaultPath )
            {
                fc.setCurrentDirectory( new File( Main.defaultPath ) );
            }
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY );
            fc.setDialogTitle (Main.res.getString("QD_Select_Files"));
            fc.setMultiSelectionEnabled( true );
            // Styles without a case here keep the chooser's default filter, so all files are
            // listed.
            if( Main.gaugeStyle == 3 )
            {
                fc.setFileFilter (new MvxGridFilter());
            }
            else if( Main.gaugeStyle == 7 )
            {
                fc.setFileFilter (new CmxGridFilter());

            }
            else if( Main.gaugeStyle == 10 )
            {
                fc.setFileFilter (new DfxGridFilter());

            }
            else if( Main.gaugeStyle == 9 )
            {
                fc.setFileFilter (new CmxLngFileFilter());

            }
            fc.setApproveButtonText( Main.res.getString("QD_Download"));
            fc.setDialogTitle (Main.res.getString("QD_Download_to_gauge"));
            if( null != Main.defaultPath )
            {
                fc.setCurrentDirectory( new File( Main.defaultPath ) );
            }
            result = fc.showDialog( panel, Main.res.getString("QD_Select") );
            if( result == JFileChooser.APPROVE_OPTION )
            {
                // The chosen files' folder becomes the default path and is saved.
                Main.defaultPath = fc.getCurrentDirectory().getAbsolutePath();
                Main.save();
                // Set before the erase header goes out, so the gauge's first reply is handled as
                // the start handshake.
                state = STATE_WAIT_START;
                progressDialog = new ProgressDialog (frame);
                progressDialog.setLocation( posX, posY );
                progressDialog.setText1 (Main.res.getString("QD_Please_activate"));
                progressDialog.setText2 (Main.res.getString("QD_XFER_menu"));
                progressDialog.setText3 (Main.res.getString("QD_All_groups"));
                progressDialog.setModal(true);
                // Sent before setVisible because a modal dialog blocks this thread until
                // serialEvent disposes it on 'K' or the user cancels.
                sendHeader( currentGridType, eraseCommand, 0 );
                progressDialog.setVisible (true);
                if( progressDialog.wasCanceled )
                {
                    closeConnection();
                    return;
                }
                else
                {
                    // The next dialog opens where the user left this one.
                    posX = progressDialog.getX();
                    posY = progressDialog.getY();

                    File [] files = fc.getSelectedFiles();
                    final int number_files = files.length;
                    blockCount = 0;
                    boolean headerSent = false;
                    for ( int i = 0; i < number_files; i++ )
                    {
                        // The monitor stays paused while the file is opened and its first block
                        // read, and is unpaused only after that; a skipped file leaves it paused
                        // into the next iteration.
                        monitor.pause();
                        try
                        {
                            inputStream = new FileInputStream( files[i] );
                            // Only the extension matching the current gauge style is accepted; the
                            // blockLimit set in either branch is replaced once the count has been
                            // read.
                            if( (Main.gaugeStyle == 3)
                                              && (files[i].getName().toUpperCase()).endsWith( ".GVX"  ) )
                            {
                                blockLimit = blockCount + 1;
                            }
                            else if( (Main.gaugeStyle == 7 &&
                                      ((files[i].getName().toUpperCase()).endsWith( ".CGX"  )))
                                     || (Main.gaugeStyle == 9
                                         &&  (files[i].getName().toUpperCase()).endsWith( ".CCL"  ))
                                      || (Main.gaugeStyle == 10
                                         &&  (files[i].getName().toUpperCase()).endsWith( ".DFX"  ))
                                  )
                            {
                                blockLimit =  blockCount + 1;
                            }
                            else
                            {
                                ErrorDialog.show(panel,files[i].getName()
                                                 + Main.res.getString("QD_Not_data_Log") );
                                // The file is skipped; the next file sends the header if none went out yet.
                                inputStream.close();
                                continue;
                            }
                        }
                        catch( IOException e)
                        {
                            progressDialog.dispose();
                            ErrorDialog.show(panel, Main.res.getString("QD_FileSystemError") );
                            closeConnection();
                            return;
                        }
                        blockCount = 0;
                        blockIndex = 0;
                        blockBuffer = new StringBuffer( BUFFER_CAPACITY );
                        try
                        {
                            int highOrder = inputStream.read();
                            int lowOrder = inputStream.read();
                            // Big-endian count, e.g. bytes 1 and 44 give 1 * 256 + 44 = 300.
                            blockCount = (highOrder * 256) +  lowOrder;
                            for (int j = 0; j < BLOCK_SIZE; j++ )
                            {
                                char c = (char )inputStream.read();
                                blockBuffer.append( c );
                            }
                        }
                        catch( IOException e)
                        {
                            ErrorDialog.show(panel, Main.res.getString("QD_FileSystemError")
                                             + Main.res.getString("QD_CantReadFile") );
                            closeConnection();
                            return;
                        }
                        // With blockCount 3 the limit is 4, and serialEvent sends block indexes 0,
                        // 1, 2 and 3.
                        blockLimit = blockCount +  1;
                        gridName = new char[NAME_LENGTH];
                        for (int j = 0; j < NAME_LENGTH; j++ )
                        {
                            // The name starts at offset 1 of the first block, so the first char of
                            // the block is not part of it.
                            gridName[j] = blockBuffer.charAt( 1 + j );
                        }
                        // The state changes before the monitor is unpaused, so a reply or timeout
                        // is handled in the header phase rather than the erase phase.
                        state = STATE_SEND_HEADER;
                        monitor.unpause();
                        progressDialog = new ProgressDialog (frame);
                        progressDialog.setText1 (Main.res.getString("QD_Please_activate"));
                        progressDialog.setText2 (Main.res.getString("QD_XFER_menu"));
                        progressDialog.setText3 (Main.res.getString("QD_All_groups"));

                       progressDialog.setLocation( posX, posY );
                        progressDialog.setModal(true);
                        // Only the first accepted file gets its header sent from here; for later
                        // files serialEvent in STATE_SEND_HEADER resends the header on any byte
                        // but 'K', and a 'K' starts the blocks at once.
                        if( !headerSent )
                        {
                            headerSent = true;
                            // Style 3 uses 'g' as the header type, and every other style uses 'L'.
                            if( Main.gaugeStyle == 3 )
                            {
                                sendHeader( 'g', gridName, blockCount );
                            }
                            else
                            {
                                sendHeader( 'L', gridName, blockCount );
                            }
                        }
                        // Blocks until serialEvent disposes this dialog after the file's last
                        // block is acknowledged.
                        progressDialog.setVisible (true);
                        if( progressDialog.wasCanceled )
                        {
                            closeConnection();
                            return;
                        }
                        else
                        {
                            posX = progressDialog.getX();
                            posY = progressDialog.getY();
                            try
                            {
                                inputStream.close();
                            }
                            catch( IOException e)
                            {
                                ErrorDialog.show(panel, Main.res.getString("QD_FileSystemError")
                                                 + Main.res.getString("QD_CantReadFile") );
                                closeConnection();
                                return;
                            }
                        }
                    }
                }
            }
            // Reached after the last file, after the chooser is dismissed, or when every file was
            // skipped.
            closeConnection();
        }
    }

    /**
     * Sends a command header: type, name and block count.
     */
    private void sendHeader ( char type, char []fileName, int blocks )
    {
        try
        {
            // Frame layout: type, ':', 21 name bytes, ':', count high byte, count low byte;
            // write(int) sends only the low 8 bits of each char. With blocks = 300 the count goes
            // out as 1 and 44. IOExceptions are dropped here, so a failed header shows up only
            // through the gauge's replies or the monitor's timeouts.
            connection.os.write( type );
            connection.os.write( ':' );
            for ( int i = 0; i < NAME_LENGTH; i++ )
            {
                connection.os.write( fileName[i] );
            }
            connection.os.write( ':' );
            int highOrder = blocks;
            highOrder /= 256;
            connection.os.write( highOrder );
            int lowOrder = blocks;
            lowOrder %= 256;
            connection.os.write( lowOrder );
        }
        catch( IOException e ) {}
    }

    /**
     * Sends a block.
     */
    private void sendBlock ()
    {
        try
        {
            progressDialog.setText2 ("Block " + blockIndex + " of " + blockCount);
            // Skipped when blockCount is 0, which avoids a division by zero.
            if (blockCount > 0)
            {
                // The long cast keeps the product from overflowing; blockIndex 2 of blockCount 4
                // gives 3 * 100 / 4 = 75.
                int pct = (int) ((long) (1 + blockIndex) * 100 / blockCount);
                progressDialog.setBarValue (pct);
            }

            // The block index goes out big-endian before the data, e.g. index 260 is sent as 1
            // then 4.
            int highOrder = blockIndex;
            highOrder /= 256;
            connection.os.write( highOrder );

            int lowOrder = blockIndex;
            lowOrder %= 256;
            connection.os.write( lowOrder );

            // The checksum sums full char values and keeps the low byte, e.g. a sum of 1000 sends
            // 1000 % 256 = 232.
            int checksum = 0;
            for (int i = 0; i < BLOCK_SIZE; i++)
            {
                char c = blockBuffer.charAt (i);
                checksum += (int) c;
                connection.os.write( c );
            }
            int byteValue = checksum % 256;
            connection.os.write( byteValue );
        }
        catch (IOException e)
        {
            ErrorDialog.show(panel, Main.res.getString("QD_SystemError_Serial") );
            closeConnection();
        }
    }

    /**
     * Handles time out signal.
     */
    public void timeOut ()
    {
        // Two calls in a row with no data between them trigger an action and restart the count.
        this.timeoutCount += 1;
        if (2 <= this.timeoutCount )
        {
            timeoutCount = 0;
            switch( state )
            {
            // A gauge found in styles 9 or 10 that goes quiet is treated as already erasing.
            case STATE_GAUGE_FOUND:
                {
                state = STATE_ERASING;
                progressDialog.setText1 (Main.res.getString("QD_ErasnigAllData"));
                progressDialog.setText2 (Main.res.getString("QD_InGauge"));
                progressDialog.setText3 (Main.res.getString("QD_Please_wait"));
                }
                break;
            case STATE_WAIT_START:
                {
                     // While the port is not yet confirmed (flag 0), each stall in the handshake
                     // moves on to the next port and the erase header is not resent from here;
                     // this case then falls through to the default break.
                     if( 0 == Main.comPortFlag )
                     {
                        connection.tryNextPort( 38400 );
                     }

                }

            default:
                break;
            }
        }
    }

   /**
    * Handles serial input event.
    * @param event
    */
   public void serialEvent (SerialPortEvent event)
   {
        int data = 0;

        // Only DATA_AVAILABLE is handled; line and error events are ignored.
        switch (event.getEventType())
        {
            case SerialPortEvent.BI:
                break;

            case SerialPortEvent.OE:
                break;

            case SerialPortEvent.FE:
                break;

            case SerialPortEvent.PE:
                break;

            case SerialPortEvent.CD:
                break;

            case SerialPortEvent.CTS:
                break;

            case SerialPortEvent.DSR:
                break;

            case SerialPortEvent.RI:
                break;

            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                break;

            case SerialPortEvent.DATA_AVAILABLE:
            {
                // Drains every waiting byte in one event; each byte goes through the state switch
                // on its own.
                while (data != -1)
                {
                    try
                    {
                        data = connection.is.read();

                        if (data == -1)
                        {
                            return;
                        }

                        // Any byte counts as activity, so both the monitor and the timeout count
                        // are reset before the byte is interpreted.
                        monitor.poke();
                        this.timeoutCount = 0;

                        switch( state )
                        {
                            case STATE_IDLE:
                                break;

                            case STATE_WAIT_START:
                                // The gauge echoing the grid type letter means it accepted the
                                // erase command; styles 9 and 10 first show a gauge-found step,
                                // while the others go straight to erasing.
                                if (currentGridType == data )
                                {
                                    if ( ( Main.gaugeStyle == 10 )
                                            || ( Main.gaugeStyle == 9) )
                                    {
                                        state = STATE_GAUGE_FOUND;
                                        progressDialog.setText1 (Main.res.getString("QD_Gauge"));
                                        progressDialog.setText2 (Main.res.getString("QD_Found"));
                                        progressDialog.setText3 (Main.res.getString("QD_PleaseWait"));
                                    }
                                    else
                                    {
                                        state = STATE_ERASING;
                                        progressDialog.setText1 (Main.res.getString("QD_ErasnigAllData"));
                                        progressDialog.setText2 (Main.res.getString("QD_InGauge"));
                                        progressDialog.setText3 (Main.res.getString("QD_PleaseWait"));
                                    }
                                }
                                else if ('N' == data )
                                {
                                    // 'N' means the header was refused, so the erase header is
                                    // sent again.
                                    sendHeader( currentGridType, eraseCommand, 0 );
                                }
                               else
                                {
                                     break;
                                }
                                break;

                            case STATE_ERASING:
                                // A line feed (10) during erasing returns to the handshake, so the
                                // next type letter or 'N' is handled again.
                                if( 10 == data )
                                {
                                    state = STATE_WAIT_START;
                                }
                                else if( 'K' == data )
                                {
                                    // Disposing the modal dialog releases parse from its first
                                    // wait and starts the file loop.
                                    progressDialog.dispose();
                                }
                                break;

                            case STATE_GAUGE_FOUND:
                                if( 'K' == data )
                                {
                                    progressDialog.dispose();
                                }
                                else if( ('N' == data ) || ('G' == data ) )
                                {
                                    progressDialog.setText1 (Main.res.getString("QD_Please_activate"));
                                    progressDialog.setText2 (Main.res.getString("QD_XFER_menu"));
                                    progressDialog.setText3 (Main.res.getString("QD_All_groups"));

                                    state = STATE_ERASING;
                                }
                                else
                                {
                                   break;
                                }
                                break;

                           case STATE_SEND_HEADER:
                                if ('K' == data )
                                {
                                    // The first header accepted on an automatically chosen port
                                    // (flag 0) records that port as the confirmed one and saves
                                    // it, so later sessions skip the port search.
                                    if( 0 == Main.comPortFlag )
                                    {
                                        Main.comPortFlag = 1;
                                        Main.comPortName = connection.sPort.getName();
                                        mainApp.setComPort();
                                        Main.save();

                                    }
                                    state = STATE_SEND_BLOCKS;
                                    progressDialog.setText1 (Main.res.getString("QD_TRANS_BLOCK_NUM"));
                                    progressDialog.setText3 ("");
                                    progressDialog.setBarVisible( true );
                                    // Block 0 was already read into blockBuffer by parse, so it
                                    // goes out without reading the stream.
                                    sendBlock();
                                }
                                else
                                {
                                    if( Main.gaugeStyle == 3 )
                                    {
                                        // Any reply other than 'K' gets the file's header again,
                                        // using the type byte chosen as in parse.
                                        sendHeader( 'g', gridName, blockCount );
                                    }
                                    else
                                    {
                                        sendHeader( 'L', gridName, blockCount );
                                    }
                                }
                                break;

                            case STATE_SEND_BLOCKS:
                                if( 'K' == data )
                                {
                                    // Another block is read from the shared stream only while the
                                    // next index is below blockLimit; with limit 4 the last 'K'
                                    // comes after index 3.
                                    if ((1 + blockIndex) < blockLimit)
                                    {
                                        blockIndex++;
                                        blockBuffer = new StringBuffer( BUFFER_CAPACITY );
                                        for (int j = 0; j < BLOCK_SIZE; j++ )
                                        {
                                            char c = (char )inputStream.read();
                                            blockBuffer.append( c );
                                        }
                                        sendBlock();
                                    }
                                    else
                                    {
                                        // Disposing releases parse, which then closes the stream;
                                        // the return leaves any further received bytes unread for
                                        // this event.
                                        state = STATE_DONE;
                                        progressDialog.dispose();
                                        return;
                                    }
                                }
                                else
                                {
                                    // A reply other than 'K' resends the same block, since
                                    // blockIndex and blockBuffer are unchanged.
                                    sendBlock();
                                }
                                break;
                                // Reached in STATE_DONE, where bytes only keep the monitor alive.
                                default:
                                    monitor.poke();
                                break;
                        }
                    }
                    catch (IOException e)
                    {
                        ErrorDialog.show(panel, Main.res.getString("ED_serialError") + " " + e);
                        return;
                    }
                }
                // data available
                break;
            }
        }
    }
}
