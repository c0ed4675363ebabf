/*
 * Downloads a file from a gauge over a serial port using a stop-and-wait handshake. parse sends an
 * initial 'N' and shows a modal progress dialog, and serialEvent then drives a state machine on
 * the connection's input. A 26-char header must arrive three times identically, each copy answered
 * with 'N', before promptForFile asks for a target file, writes the block count and sends 'K' to
 * request data. Each 531-byte block is then checked by writeBlock and answered 'K' or 'N' until
 * lastBlockIndex blocks are written. timeOut, called by the SerialMonitor, either moves to the
 * next port or nudges the gauge with 'N', and parse releases the stream, monitor and port once the
 * dialog closes.
 */
package com.weltatix.serial;

import com.weltatix.CMXcolor.CmxColorGridFilter;
import com.weltatix.CMXcolor.CmxLngGridFilter;
import com.weltatix.CMXcolor.CmxLogoFilter;
import com.weltatix.CMXcolor.DfxGridFilter;
import com.weltatix.CMXcolor.DfxSetupFilter;
import com.weltatix.cmx.CmxGridFilter;
import com.weltatix.CMXcolor.CmxSetupFilter;
import com.weltatix.dak3.Main;
import com.weltatix.mvx.MvxGridFilter;
import com.weltatix.mvx.MvxSetupFilter;
import com.weltatix.util.DebugInfoDialog;
import com.weltatix.util.ErrorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * This handles the chores of talking to a gauge when downloading
 * data. See too SerialConnection for other methods called.
 */
public class GaugeReader implements SerialPortEventListener,SerialMonitorUser{
    
    /**
     * Protocol states held in state; only the two block states wait for a full 531-byte frame
     * before reading.
     */
    private static final int STATE_HEADER_WAIT = 0;   // waiting for the first header
    private static final int STATE_HEADER_CHECK = 1;  // waiting for the header to be repeated
    private static final int STATE_HEADER_ACK = 2;    // header confirmed, ask for the target file
    private static final int STATE_BLOCK_FIRST = 3;   // waiting for the first data block
    private static final int STATE_BLOCK_NEXT = 4;    // waiting for the following data blocks, or a file's only one
    private static final int STATE_DONE = 5;          // transfer finished or cancelled
    private static final int STATE_RESERVED = 6;
    /**
     * Length of the header's name field; a whole header is this plus 5, i.e. 26 chars: type byte,
     * ':', 21 name chars, ':', then two block-count bytes.
     */
    private static final int SHORT_MESSAGE_LENGTH = 21;
    /**
     * Data bytes per block; a frame on the wire is 2 index bytes + 528 data bytes + 1 checksum
     * byte = 531 bytes.
     */
    private static final int BLOCK_DATA_SIZE = 528;
    /**
     * Only the starting capacity of each fresh inputBuffer; a StringBuffer grows past it if more
     * arrives.
     */
    private static final int BUFFER_SIZE = 2000;
    
    private int state;
    /**
     * Reply chosen in a block state and written back to the gauge: 'K' accepts the block, 'N' asks
     * for it again.
     */
    private int responseByte;
    private FileOutputStream outputStream = null;
    private File outputFile;
    /**
     * Set true only after the last block is acknowledged; closeResources deletes outputFile while
     * it is false.
     */
    private boolean completed;
    private SerialConnection connection;
    private StringBuffer inputBuffer;
    /**
     * First accepted header; later copies must equal it, and it supplies the default file name and
     * the block count.
     */
    private StringBuffer headerBuffer;
    
    /**
     * Timeouts counted while no port is stored; reaching 3 in STATE_HEADER_WAIT moves to the next
     * port.
     */
    private int timeOutCount;
    /**
     * Block count from header bytes 24 and 25, also written as the first two bytes of the output
     * file.
     */
    private int blockCount;
    /**
     * Number of blocks to receive: blockCount+1 for data logs, blockCount otherwise.
     */
    private int lastBlockIndex;
    /**
     * Index of the next block expected; it rises only after a block is written.
     */
    private int blockIndex;
    private int headerValue;
    private JPanel panel;
    private JFrame frame;
    private ProgressDialog progressDialog;
    private DebugInfoDialog debugInfoDialog;
    /**
     * Counters for the closing debug text; parse never resets them, so they add up over repeated
     * parse calls on one reader.
     */
    private int checksumErrors = 0;
    private int timeOuts = 0;
    private int blockErrors = 0;
    private JFileChooser fileChooser;
    private SerialMonitor serialMonitor;
    /**
     * Set from the first header byte in STATE_HEADER_WAIT; promptForFile uses them to pick the
     * filter, extension and block total.
     */
    private boolean isDataLog,isSetup,isLogo;
    private Main mainApp;
    /**
     *Creates new GaugeReader
     */
    public GaugeReader(JFrame frame) {
	connection = new SerialConnection(this);
	this.frame = frame;
	// The content pane is the parent of the file chooser and message dialogs.
	panel = (JPanel) frame.getContentPane();
    }
    
    public boolean openConnection(Main main) throws SerialConnectionException{
	mainApp = main;		//store reference to the mainForm
	// Opens at 38400 baud; the port scanning in timeOut uses the same rate.
	return connection.openConnection(Main.comPortFlag,38400);
    }
    
    /**
     * Performs all transfer chores until the file is received or the transfer ends.
     */
public File parse(){
	// A new monitor is started on every parse, so timeouts are counted from before the first
	// header arrives.
	serialMonitor = new SerialMonitor(this);
	timeOutCount = 0;
	serialMonitor.start();
	blockIndex = 0;
	// Only blockIndex and state are reset here; completed and outputFile keep their values until
	// promptForFile sets them.
	state = STATE_HEADER_WAIT;
	inputBuffer = new StringBuffer(BUFFER_SIZE);
	progressDialog = new ProgressDialog(frame);
	if(Main.gaugeStyle==7){
	    progressDialog.setText1(Main.res.getString("progD_Power"));
	    if(Main.gaugeStyle==6){
		progressDialog.setText2(Main.res.getString("progD_Connect"));
		progressDialog.setText3(Main.res.getString("prodD_DownLog"));
	    }
	    else
	    {
	    progressDialog.setText2(Main.res.getString("progD_Text2"));
		progressDialog.setText3(Main.res.getString("progD_Text3"));
	    }
	}
	else{
	    progressDialog.setText1(Main.res.getString("progD_Text1"));
	    progressDialog.setText2(Main.res.getString("progD_Text2"));
	    progressDialog.setText3(Main.res.getString("progD_Text3"));
	}
	try {
	    // This first 'N' asks the gauge for its header; a write failure is only logged, and
	    // timeOut resends 'N' later while the port is open.
	    connection.os.write('N');
	    connection.os.flush();
	}catch(IOException e){
	    System.out.println("Exception writing initial NACK!");
	}
	progressDialog.setModal(true);
	// Being modal, this call blocks while serialEvent runs the transfer, and returns once the
	// dialog is disposed on completion, cancellation or error.
	progressDialog.setVisible(true);
	// Runs on every way out of the transfer, so an unfinished file is deleted and the port is
	// closed.
	closeResources();
	if(debugInfoDialog!=null){
	    debugInfoDialog.setText1("Checksum Errors = " +checksumErrors);
	    debugInfoDialog.setText2("Block Errors= " +blockErrors);
	    debugInfoDialog.setText3("Time Outs = " +timeOuts);
	    debugInfoDialog.setVisible(true);
	}
	// null if no file was ever chosen on this reader; otherwise the chosen file, which
	// closeResources has deleted unless completed is true.
	return outputFile;
    }
    
    /**
     * The stream is closed before the file is deleted, since an unfinished file is removed only
     * when completed is false.
     */
    private void closeResources(){
	try {
	    if (null != outputStream) { outputStream.close(); }
	} catch (IOException e) {}
	// just in case we were interrupted
	if (! completed && null != outputFile) { outputFile.delete(); }
	if (null != serialMonitor) { serialMonitor.killIt(); }
	if ((connection!=null)&&(connection.isOpen())) {
	    connection.closeConnection();
	}
    }
    

    /**
     * Runs from serialEvent once the header is confirmed. Returns true only when a file is opened,
     * its two-byte block count written and 'K' sent; on cancel, a declined overwrite or an I/O
     * error it disposes the progress dialog, which lets parse return, and returns false.
     */
    private boolean promptForFile(){
	try {
	    // The monitor stays paused through the dialogs and is unpaused only after the file is
	    // open.
	    serialMonitor.pause();
	    completed = false;
	    String defaultFileName = new String();
	    // Builds the name from header chars 2 to 22, stopping at a NUL and replacing characters
	    // not allowed in Windows file names with '~', e.g. "RUN 1/A" becomes "RUN 1~A".
	    for (int i = 2; i < 2 + SHORT_MESSAGE_LENGTH; i++) {
		if (0 == headerBuffer.charAt(i)) { break; } // stop at end of string
		if ((headerBuffer.charAt(i) == '/') || (headerBuffer.charAt(i) == '\\')
		|| (headerBuffer.charAt(i) == ':') || (headerBuffer.charAt(i) == '*')
		|| (headerBuffer.charAt(i) == '?') || (headerBuffer.charAt(i) == '\"')
		|| (headerBuffer.charAt(i) == '<') || (headerBuffer.charAt(i) == '>')
		|| (headerBuffer.charAt(i) == '|')) {
		    defaultFileName += '~'; // just in case we have some invalid characters in there somehow
		} else { defaultFileName += headerBuffer.charAt(i); }
	    }
	    // block count is sent big-endian in bytes 24 and 25 of the header
	    blockCount = 256 * headerBuffer.charAt(24) + headerBuffer.charAt(25);
	    fileChooser = new JFileChooser();
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fileChooser.setMultiSelectionEnabled(false);
	    fileChooser.setDialogTitle(Main.res.getString("FD_DownloadTitle"));
	    // set the default path
	    if (Main.defaultPath != null) {
		fileChooser.setCurrentDirectory(new File(Main.defaultPath));
	    }
	    // Each gauge style picks a filter and extension; a data log has one block more than the
	    // header's count, so a count of 3 means 4 blocks for a data log and 3 for a setup or logo
	    // file.
	    if (Main.gaugeStyle == 3 || Main.gaugeStyle == 4 || Main.gaugeStyle == 5) {
		if(isDataLog){
		    fileChooser.setFileFilter(new MvxGridFilter());
		    defaultFileName = defaultFileName.trim() + ".GVX" ;
		    lastBlockIndex = blockCount+1;
		}
		else{
		    fileChooser.setFileFilter(new MvxSetupFilter());
		    defaultFileName = defaultFileName.trim() + ".SVX" ;
		    lastBlockIndex = blockCount;
		}
	    }
	    else if (Main.gaugeStyle == 6 || Main.gaugeStyle == 7){
		if(isDataLog){
		    fileChooser.setFileFilter(new CmxGridFilter());
		    defaultFileName = defaultFileName.trim() + ".CGX" ;
		    lastBlockIndex = blockCount+1;
		}
		else{
		    fileChooser.setFileFilter(new CmxSetupFilter());
		    defaultFileName = defaultFileName.trim() + ".CSX" ;
		    lastBlockIndex = blockCount;
		}
	    }
	    else if(Main.gaugeStyle == 8){
		if(isDataLog){
		    fileChooser.setFileFilter(new CmxColorGridFilter());
		    defaultFileName = defaultFileName.trim() + ".CCX" ;
		    lastBlockIndex = blockCount+1;
		}
		else if(isSetup){
		    fileChooser.setFileFilter(new CmxSetupFilter());
		    defaultFileName = defaultFileName.trim() + ".CSX" ;
		    lastBlockIndex = blockCount;
		}
		else if(isLogo){
		    fileChooser.setFileFilter(new CmxLogoFilter());
		    defaultFileName = defaultFileName.trim() + ".bin" ;
		    lastBlockIndex = blockCount;
		}
	    }
	    else if(Main.gaugeStyle == 9){
		if(isDataLog){
		    fileChooser.setFileFilter(new CmxLngGridFilter());
		    defaultFileName = defaultFileName.trim() + ".CCL" ;
		    lastBlockIndex = blockCount+1;
		}
		else if(isSetup){
		    fileChooser.setFileFilter(new CmxSetupFilter());
		    defaultFileName = defaultFileName.trim() + ".CLX" ;
		    lastBlockIndex = blockCount;
		}
		else if(isLogo){
		    fileChooser.setFileFilter(new CmxLogoFilter());
		    defaultFileName = defaultFileName.trim() + ".bin" ;
		    lastBlockIndex = blockCount;
		}
	    }
	    else if(Main.gaugeStyle == 10){
		if(isDataLog){
		    fileChooser.setFileFilter(new DfxGridFilter());
		    defaultFileName = defaultFileName.trim() + ".DFX" ;
		    lastBlockIndex = blockCount+1;
		}
		else if(isSetup){
		    fileChooser.setFileFilter(new DfxSetupFilter());
		    defaultFileName = defaultFileName.trim() + ".DVX" ;
		    lastBlockIndex = blockCount;
		}
		else if(isLogo){
		    fileChooser.setFileFilter(new CmxLogoFilter());
		    defaultFileName = defaultFileName.trim() + ".bin" ;
		    lastBlockIndex = blockCount;
		}
	    }
	    fileChooser.setSelectedFile(new File(defaultFileName));
	    int fileSelectionResult = fileChooser.showDialog(panel, Main.res.getString("FD_ApproveButton3"));
	    // Declining to overwrite counts as a cancel, which ends the whole transfer instead of
	    // reopening the chooser.
	    if (fileChooser.getSelectedFile().exists() && (fileSelectionResult == JFileChooser.APPROVE_OPTION)) {
		int questionResult =
		JOptionPane.showConfirmDialog(panel, Main.res.getString("QD_FileExists"),
		Main.res.getString("QD_title"),JOptionPane.YES_NO_OPTION );
		if (questionResult != JOptionPane.YES_OPTION) {
		    fileSelectionResult = JFileChooser.CANCEL_OPTION;
		}
	    }
	    if (fileSelectionResult == JFileChooser.APPROVE_OPTION) {
		outputFile = fileChooser.getSelectedFile();
		// Remembers the chosen folder and saves settings before the file is created.
		Main.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Main.save();
		// The file starts with blockCount as two big-endian bytes (258 is written as 1 then 2),
		// followed by 528 data bytes per accepted block.
		outputStream = new FileOutputStream(outputFile);
		headerValue = blockCount;
		outputStream.write(headerValue / 256);
		headerValue %= 256;
		outputStream.write(headerValue);
		progressDialog.setText1(Main.res.getString("progD_Tranferring"));
		 progressDialog.setText2(Main.res.getString("progD_gridData"));
		progressDialog.setText3("");
		progressDialog.setBarVisible(true);
		// Made non-modal so it can show block progress while serial events continue.
		progressDialog.setModal(false);
		progressDialog.setVisible(true);
		// Header copies sent while the dialogs were open would otherwise be read as the start of
		// the first block.
		connection.is.skip(connection.is.available());	// skip the contents of the input stream before reading
		serialMonitor.unpause();
		// Only STATE_BLOCK_NEXT checks for the last block, so a file of one block starts there.
		state = (lastBlockIndex > 1) ? STATE_BLOCK_FIRST : STATE_BLOCK_NEXT;
		inputBuffer = new StringBuffer(BUFFER_SIZE);
		connection.os.write('K');// request data packet
		connection.os.flush();
		return true;
	    }
	    progressDialog.dispose();
	    return false;
	}
	catch (IOException e) {
	    progressDialog.dispose();
	    ErrorDialog.show(panel, Main.res.getString("ED_writingFile"));
	    return false;
        }
    }
    
    /**
     * Sums inputBuffer's chars from index 2 up to length-1 and compares the low 8 bits with the
     * char at length; called with 530, it covers the 528 data bytes and reads the checksum at
     * position 530.
     */
    private boolean checksumValid(StringBuffer buffer, int length) {
	int sum = 0;
	int index = 0;
	// first two bytes are the block index.
	for (int i = 2; i < length; ++i) {
	    sum += inputBuffer.charAt(i);
	}
	return (sum%256) == inputBuffer.charAt(length);
    }

    /**
     * Returns true for a 'K' reply and false for an 'N' reply; every path but the success path
     * starts a fresh inputBuffer, and serialEvent does it after success.
     */
    private boolean writeBlock() {
	int blkIndex = 0;
	if (blockCount > 0)
	    progressDialog.setBarValue((int) (100L * (1 + blockIndex) / (blockCount)));
	if (checksumValid(inputBuffer, BLOCK_DATA_SIZE+2)) {
        // figure out what block it is in the scheme of things.
	    blkIndex = 256 * inputBuffer.charAt(0) + inputBuffer.charAt(1);
	/*
	 * Check to see if we missed a block
	 */
	    if (blkIndex != blockIndex) {
		blockErrors++;
	/*
	 * Is it a repeat of the previous one?
	 */
		if (blkIndex + 1 == blockIndex) { // we haven't really lost anything, so ignore it and move on
		    inputBuffer = new StringBuffer(BUFFER_SIZE);
		    return true;				// tell gauge we have it ok
		}
	/*
	 * Otherwise tell the gauge to retransmit
	 */
		inputBuffer = new StringBuffer(BUFFER_SIZE);
		return false;     // needs to retransmit, we missed something
	    }
	    try {
		// Only the 528 data bytes are stored; the index and checksum bytes are dropped.
		for (int i = 2; i < BLOCK_DATA_SIZE+2; i++) {
		    outputStream.write(inputBuffer.charAt(i));
		}
	    } catch (IOException ex) {
		progressDialog.dispose();
		ErrorDialog.show(panel, Main.res.getString("ED_writingFile"));
		inputBuffer = new StringBuffer(BUFFER_SIZE);
		return false;
	    }
	} else {
	    checksumErrors++;
	    inputBuffer = new StringBuffer(BUFFER_SIZE);
	    return false;
	}
	// Advanced only after a write, so it always equals the number of blocks in the file.
	blockIndex ++;
	return true;
    }
    
    /**
     * Called from javax.comm when there is activity on the interface.
     * Main loop for data reading.
     */
    public void serialEvent(SerialPortEvent event) {
	int newByte = -1;
	try{
	    // In the block states nothing is read until a full 531-byte frame is buffered, so a block
	    // is handled in one event; this test runs before the event type is checked.
	    if ((state == STATE_BLOCK_FIRST || state == STATE_BLOCK_NEXT) &&
	    BLOCK_DATA_SIZE+2+1 > (connection.is.available())) {
	        // wait until a whole block is buffered
	        return;
	    }
	    switch (event.getEventType()) {
	        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
	            break;
	    case SerialPortEvent.DATA_AVAILABLE:   // data available
		// Drains everything available into inputBuffer, reporting each byte to the monitor through
		// poke.
		while (connection.is.available() >= 1) {
		    // serialMonitor stays null until the first parse.
		    if (null == serialMonitor) { return; }
		    newByte = connection.is.read();
		    serialMonitor.poke();
		    inputBuffer.append((char) newByte);
		}
		if (-1 == newByte) { return; } // we didn't get any data somehow??
		// More than 531 buffered chars means the frame boundary was lost; the buffer and pending
		// input are dropped with no reply, leaving any reply to timeOut.
		if ((state == STATE_BLOCK_FIRST || state == STATE_BLOCK_NEXT)&&
		(inputBuffer.length() > BLOCK_DATA_SIZE+2+1)) {
		    inputBuffer = new StringBuffer(BUFFER_SIZE);
		    connection.is.skip(connection.is.available());	// drop out of sync data
		    return;
		}
		switch(state) {
		case STATE_HEADER_WAIT:
		    // A header is taken only when exactly 26 chars have arrived; fewer keep building up
		    // across events, and more are discarded below.
		    if ((SHORT_MESSAGE_LENGTH + 5 == inputBuffer.length())&&
		    ((Main.gaugeStyle == 7) || (Main.gaugeStyle == 6) ||
		    (Main.gaugeStyle == 8)||
		    (Main.gaugeStyle == 9)||
		    (Main.gaugeStyle == 10)||
		    (Main.gaugeStyle == 3) || (Main.gaugeStyle == 4) ||
		    (Main.gaugeStyle == 5))) {
			// The ':' separators at positions 1 and 23 frame the 21-char name; if either is
			// missing the gauge is asked to resend.
			if ((':' != inputBuffer.charAt(1))
			|| (':' != inputBuffer.charAt(SHORT_MESSAGE_LENGTH + 2))) {
			    state = STATE_HEADER_WAIT;
			    inputBuffer = new StringBuffer(BUFFER_SIZE);
			    stallBlock();
                    // send NACK
			    connection.os.write('N');
			    connection.os.flush();
			    return;
			}
			headerBuffer = inputBuffer;
			state = STATE_HEADER_CHECK;
			isDataLog = Main.nowDataLog == inputBuffer.charAt(0);//type of data is given by the first header byte
			isSetup = Main.nowSetup == inputBuffer.charAt(0);
			isLogo = 'T' == inputBuffer.charAt(0);
			inputBuffer = new StringBuffer(BUFFER_SIZE);
			// This 'N' asks the gauge to repeat the header for STATE_HEADER_CHECK.
			connection.os.write('N');
			connection.os.flush();
			return;
		    }
		    if(SHORT_MESSAGE_LENGTH + 5 < inputBuffer.length()) {
		        inputBuffer = new StringBuffer(BUFFER_SIZE);
		        stallBlock();
	                connection.is.skip(connection.is.available());	// drop out of sync data
                        // send NACK
		        connection.os.write('N');
		        connection.os.flush();
		    }
                    break;
		case STATE_HEADER_CHECK:
		    if (SHORT_MESSAGE_LENGTH + 5 == inputBuffer.length()) {
			// The second copy must match the first exactly and carry a known type byte; any
			// mismatch is shown as a gauge file error and ends the transfer.
			if (((inputBuffer.toString().equals(headerBuffer.toString()))) &&
			((Main.nowDataLog == inputBuffer.charAt(0))
			|| (Main.nowSetup == inputBuffer.charAt(0))
			|| (Main.nowLogo == inputBuffer.charAt(0))) &&
			(':' == inputBuffer.charAt(1))
			&& (':' == inputBuffer.charAt(SHORT_MESSAGE_LENGTH + 2))) {
			    state = STATE_HEADER_ACK;
			} else {
			    ErrorDialog.show(panel, Main.res.getString("LB_GAUGE_FILE_ERROR"));
			    progressDialog.dispose();
			    state = STATE_DONE;
			}
			inputBuffer = new StringBuffer(BUFFER_SIZE);
			// 'N' is sent on both outcomes; after a match it asks for the third copy read in
			// STATE_HEADER_ACK.
			connection.os.write('N');
			connection.os.flush();
			return;
		    }
		    if(SHORT_MESSAGE_LENGTH + 5 < inputBuffer.length()) {
		        inputBuffer = new StringBuffer(BUFFER_SIZE);
		        stallBlock();
	                connection.is.skip(connection.is.available());	// drop out of sync data
                        // send NACK
		        connection.os.write('N');
		        connection.os.flush();
		    }
                    break;
		case STATE_HEADER_ACK:
		    // Uses >= so a third copy with trailing bytes is still compared; the equality test
		    // then fails and the state falls back to STATE_HEADER_WAIT with no reply.
		    if (SHORT_MESSAGE_LENGTH + 5 <= inputBuffer.length()) {
			// The first confirmed header fixes the scanned port; storing it stops timeOut from
			// trying other ports.
			if (0 == Main.comPortFlag) {
			    Main.comPortFlag = 1;
			    Main.comPortName = connection.sPort.getName();
			    mainApp.setComPort();
			    Main.save();
			}
			if (inputBuffer.toString().equals(headerBuffer.toString())) {
			    progressDialog.setText1("CONNECTED");
			    progressDialog.setText2("");
			    progressDialog.setText3("");
			    // promptForFile blocks here in its dialogs; on success it has already set the
			    // block state and sent 'K'.
			    if (!promptForFile()) {
				state = STATE_DONE;
				return;
			    }
			} else {
		    // went out of sync, start over
			    state = STATE_HEADER_WAIT;
			}
			inputBuffer = new StringBuffer(BUFFER_SIZE);
		    }
                    break;
		case STATE_BLOCK_FIRST:
		    // e.g. with lastBlockIndex 3, block 0 is taken here and blocks 1 and 2 in
		    // STATE_BLOCK_NEXT, the last raising blockIndex to 3.
		    if (writeBlock()) {
			responseByte = 'K';
			state = STATE_BLOCK_NEXT;
			progressDialog.setText2(Main.res.getString("progD_block") +blockIndex +
			Main.res.getString("progD_of") +blockCount);
		    } else {
			responseByte = 'N';
		    }
		    inputBuffer = new StringBuffer(BUFFER_SIZE);
		    connection.os.write(responseByte);
		    connection.os.flush();
		    return;
		case STATE_BLOCK_NEXT:
		    if (writeBlock()) {
			responseByte = 'K';
			state = STATE_BLOCK_NEXT;
			progressDialog.setText2(Main.res.getString("progD_block") +blockIndex +
			Main.res.getString("progD_of") +blockCount);
			// completed is set before the dialog is disposed, since disposing lets parse run
			// closeResources, which deletes the file while completed is false.
			if (blockIndex >= lastBlockIndex) {
			    // last block received: acknowledge it and finish
			    connection.os.write(responseByte);
			    connection.os.flush();
			    completed = true;
			    progressDialog.dispose();
			    state = STATE_DONE;
			    return;
			}
		    } else {
			responseByte = 'N';
		    }
		    inputBuffer = new StringBuffer(BUFFER_SIZE);
		    connection.os.write(responseByte);
		    connection.os.flush();
		    return;
		case STATE_DONE:
		    // Data arriving after the end restarts the header search for a next read.
		    timeOutCount = 0;
		    state = STATE_HEADER_WAIT; 	// reinitialize state for next read
		    return;
		default:
		    break;
                }
                break;
	    default:
		System.out.println("Got Unknown serial event" + event);
	    }
	}catch(IOException e){
	    System.out.println("IO Exception");
	}
    }   //end serial event
    
    public void stallBlock() {  }
    /**
     * Called by the SerialMonitor when we have timed out on input
     */
public void timeOut(){
	/*
	 * While no port is stored as connected, move on to the next port
	 * after repeated time outs in the header wait state.
	 */
	if (0 == Main.comPortFlag) {
	    // Counts only while no port is stored; the third timeout in STATE_HEADER_WAIT switches
	    // port, resets the count and sends nothing on the new port.
	    timeOutCount++;
	    if ((state == STATE_HEADER_WAIT) && (2 < timeOutCount)) {
		timeOutCount = 0;
		connection.tryNextPort(38400);
		return;
	    }
	}
	// Later timeouts add to the debug total and send 'N' so the gauge resends its header or
	// current block.
	if(!connection.isOpen()) {return;}
	timeOuts++;
	try {
	    connection.os.write('N');
	    connection.os.flush();
	} catch (IOException e) {
	    System.out.println("CMX Gauge reader IO exception: "+ e +" So, close and kill!");
	    ErrorDialog.show(panel, Main.res.getString("ED_serialError"));
	}
    }
}
