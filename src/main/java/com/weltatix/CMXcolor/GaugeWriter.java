/*
 * Uploads one grid, setup or logo file to a gauge over a serial link at 38400 baud. parse asks for
 * a file and reads its block count and first block. It then sends a header and blocks on a modal
 * progress dialog. serialEvent runs the reply protocol on the serial thread: a 'K' moves handshake
 * to transfer and then acknowledges each block, 'E' asks whether to overwrite, and any other byte
 * makes it resend. When the last block is acknowledged, or anything fails, state becomes
 * STATE_DONE and the dialog is disposed. That releases parse, which closes the file, the monitor
 * and the port.
 */
package com.weltatix.CMXcolor;

import com.weltatix.cmx.CmxFileFilter;
import com.weltatix.cmx.CmxGridFilter;
import com.weltatix.dak3.Main;
import com.weltatix.mvx.MvxFileFilter;
import com.weltatix.mvx.MvxGridFilter;
import com.weltatix.mvx.MvxSetupFilter;
import com.weltatix.serial.ProgressDialog;
import com.weltatix.serial.SerialConnection;
import com.weltatix.serial.SerialConnectionException;
import com.weltatix.serial.SerialMonitor;
import com.weltatix.serial.SerialMonitorUser;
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

public class GaugeWriter implements SerialPortEventListener, SerialMonitorUser {
	
	/**
	 * Protocol phase shared by parse, the header and block writers, timeOut and serialEvent;
	 * STATE_IDLE is never assigned, so an instance starts at 0 until parse sets STATE_HANDSHAKE.
	 */
	private static final int STATE_IDLE = 0,STATE_HANDSHAKE = 1,STATE_TRANSFER = 2,STATE_DONE = 3;
	/**
	 * Width of the name field in the header; the setup and logo names below are exactly this long,
	 * with a NUL as their last character.
	 */
	private static final int NAME_LENGTH = 21;
	/**
	 * Bytes per block read from the file and sent, not counting the two index bytes and the
	 * checksum byte.
	 */
	private static final int BLOCK_SIZE = 528;
	private static final int BUFFER_CAPACITY = 560;
	
	private int  state;
	private FileInputStream inputStream;
	/**
	 * Name sent in the header; for a grid it is copied from the first block, otherwise it is a
	 * fixed padded name.
	 */
	private char[] fileName;
	private StringBuffer blockBuffer;
	/**
	 * Number of the block now in blockBuffer; it is zero here only from the field default, since
	 * parse does not reset it.
	 */
	private int blockIndex;
	/**
	 * Block count read big-endian from the file's first two bytes and echoed in the header.
	 */
	private int blockCount;
	/**
	 * How many blocks are sent: one more than blockCount for a grid, blockCount for setup and logo
	 * data.
	 */
	private int totalBlocks;
	private int reserved;
	


    private JFrame frame;
    private JPanel contentPane;
 
   
    /**
     * Counts monitor timeouts while the port is still being auto-detected; reset only when the
     * next port is tried.
     */
    private int timeoutCount;
    private SerialConnection connection = new SerialConnection(this);
    private ProgressDialog progressDialog;
    
    private Main app;
    private SerialMonitor monitor;
    /**
     * At most one of these three flags is set by the extension check, and they decide the header
     * command, the name and totalBlocks.
     */
    private boolean isGrid;
    private boolean isSetup;
    private boolean isLogo;

    public GaugeWriter(JFrame frame) {
        this.frame = frame;
        contentPane = (JPanel)frame.getContentPane();
    }
    

    
    /**
     * Keeps the parent so a detected port can be saved later; Main.comPortFlag is passed to
     * openConnection, and a value of 0 makes timeOut and the handshake treat the port as not yet
     * fixed.
     */
    public boolean openConnection(Main parent) throws SerialConnectionException {
    	app = parent;
    	return connection.openConnection(Main.comPortFlag, 38400);
    }

    
    /**
     * Runs the whole upload on the caller's thread and returns only once the progress dialog
     * closes or an early exit path runs. Each early exit closes the connection and kills the
     * monitor.
     */
    public void parse() {
      	monitor = new SerialMonitor(this);
    	monitor.start();
     	
      	// Each gauge style offers its own set of file filters and accepts its own grid and setup
      	// extensions. Styles 8, 9 and 10 also accept .BIN logo data, while styles 3 to 7 do not.
      	if(Main.gaugeStyle == 8){

      		try {
        		JFileChooser fileChooser = new JFileChooser();
          		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          		if(Main.defaultPath != null) fileChooser.setCurrentDirectory(new File(Main.defaultPath));
          		fileChooser.setMultiSelectionEnabled(false);
          		// Each setFileFilter call makes that filter the current one, so the last filter
          		// set is the one selected when the dialog opens.
          		fileChooser.setFileFilter(new CmxSetupFilter());
          		fileChooser.setFileFilter(new CmxColorGridFilter());
          		fileChooser.setFileFilter(new CmxColorFileFilter());
          		fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
          		fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
          		File file = null;	  	
          		// The monitor is paused while the user picks a file and resumed only after a
          		// recognised file, so time spent in the dialog is not counted.
          		monitor.pause();
            	int fReturn = fileChooser.showOpenDialog(contentPane);
            	// Cancel or close ends the upload before any file is opened.
            	if(fReturn != JFileChooser.APPROVE_OPTION) {
            		connection.closeConnection();
            		monitor.killIt();
            		return;
            	}

            	 file = fileChooser.getSelectedFile();
       	    	inputStream = new FileInputStream(file);
       	    	app.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
       	    	 
            	 // The extension is upper-cased first, so "grid.ccx" and "GRID.CCX" are both taken
            	 // as a grid.
            	 if(file.getName().toUpperCase().endsWith(".CCX")){
             
                 	 isGrid = true;
                 	 isSetup = false;
                 	 isLogo = false;
                 	 // blockCount has not been read from the file yet, so this value is replaced
                 	 // by the recomputation after the header is read.
                 	 totalBlocks = blockCount + 1;
               		}
            	 else if (file.getName().toUpperCase().endsWith(".CSX")) {
             		isGrid = false;
             		isSetup = true;
             		isLogo = false;
             		totalBlocks = blockCount;
             		}
            	 else if (file.getName().toUpperCase().endsWith(".BIN")) {
              		isGrid = false;
              		isSetup = false;
              		isLogo = true;
              		totalBlocks = blockCount;
              		}
            	 else{
            		 // The file was already opened above, so it is closed here along with the port
            		 // and monitor.
            		 ErrorDialog.show(contentPane, Main.res.getString("ED_Not_setup_grid"));
            		 connection.closeConnection();
            		 monitor.killIt();
            		 inputStream.close();
            		 return;
            	 }
          		monitor.unpause();
			} catch (IOException e) {
				// Also catches a file that cannot be opened; progressDialog is normally still null
				// here, hence the check.
				if (progressDialog != null) progressDialog.dispose();
				connection.closeConnection();
				monitor.killIt();
              	 ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
            	 return;
			}
      	}
      	
      	// Same flow as style 8, but with the .CCL grid and .CLX setup extensions.
      	if(Main.gaugeStyle == 9){

      		try {
        		JFileChooser fileChooser = new JFileChooser();
          		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          		if(Main.defaultPath != null) fileChooser.setCurrentDirectory(new File(Main.defaultPath));
          		fileChooser.setMultiSelectionEnabled(false);
          		fileChooser.setFileFilter(new CmxLngSetupFilter());
          		fileChooser.setFileFilter(new CmxLngGridFilter());
          		fileChooser.setFileFilter(new CmxLngFileFilter());
          		fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
          		fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
          		File file = null;	  	
          		monitor.pause();
            	int fReturn = fileChooser.showOpenDialog(contentPane);
            	if(fReturn != JFileChooser.APPROVE_OPTION) {
            		connection.closeConnection();
            		monitor.killIt();
            		return;
            	}

            	 file = fileChooser.getSelectedFile();
       	    	inputStream = new FileInputStream(file);
       	    	app.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
       	    	 
            	 if(file.getName().toUpperCase().endsWith(".CCL")){
             
                 	 isGrid = true;
                 	 isSetup = false;
                 	 isLogo = false;
                 	 totalBlocks = blockCount + 1;
               		}
            	 else if (file.getName().toUpperCase().endsWith(".CLX")) {
             		isGrid = false;
             		isSetup = true;
             		isLogo = false;
             		totalBlocks = blockCount;
             		}
            	 else if (file.getName().toUpperCase().endsWith(".BIN")) {
              		isGrid = false;
              		isSetup = false;
              		isLogo = true;
              		totalBlocks = blockCount;
              		}
            	 else{
            		 ErrorDialog.show(contentPane, Main.res.getString("ED_Not_setup_grid"));
            		 connection.closeConnection();
            		 monitor.killIt();
            		 inputStream.close();
            		 return;
            	 }
          		monitor.unpause();
			} catch (IOException e) {
				if (progressDialog != null) progressDialog.dispose();
				connection.closeConnection();
				monitor.killIt();
              	 ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
            	 return;
			}
      	}
      	
      	// Same flow with the .DFX grid and .DVX setup extensions.
      	if(Main.gaugeStyle == 10){

      		try {
        		JFileChooser fileChooser = new JFileChooser();
          		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          		if(Main.defaultPath != null) fileChooser.setCurrentDirectory(new File(Main.defaultPath));
          		fileChooser.setMultiSelectionEnabled(false);
          		fileChooser.setFileFilter(new DfxSetupFilter());
          		fileChooser.setFileFilter(new DfxGridFilter());
          		fileChooser.setFileFilter(new DfxFileFilter());
          		fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
          		fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
          		File file = null;	  	
          		monitor.pause();
            	int fReturn = fileChooser.showOpenDialog(contentPane);
            	if(fReturn != JFileChooser.APPROVE_OPTION) {
            		connection.closeConnection();
            		monitor.killIt();
            		return;
            	}

            	 file = fileChooser.getSelectedFile();
       	    	inputStream = new FileInputStream(file);
       	    	app.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
       	    	 
            	 if(file.getName().toUpperCase().endsWith(".DFX")){
             
                 	 isGrid = true;
                 	 isSetup = false;
                 	 isLogo = false;
                 	 totalBlocks = blockCount + 1;
               		}
            	 else if (file.getName().toUpperCase().endsWith(".DVX")) {
             		isGrid = false;
             		isSetup = true;
             		isLogo = false;
             		totalBlocks = blockCount;
             		}
            	 else if (file.getName().toUpperCase().endsWith(".BIN")) {
              		isGrid = false;
              		isSetup = false;
              		isLogo = true;
              		totalBlocks = blockCount;
              		}
            	 else{
            		 ErrorDialog.show(contentPane, Main.res.getString("ED_Not_setup_grid"));
            		 connection.closeConnection();
            		 monitor.killIt();
            		 inputStream.close();
            		 return;
            	 }
          		monitor.unpause();
			} catch (IOException e) {
				if (progressDialog != null) progressDialog.dispose();
				connection.closeConnection();
				monitor.killIt();
              	 ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
            	 return;
			}
      	}
      	
      	// Styles 6 and 7 share the CMX filters, with .CGX as the grid extension and .CSX as the
      	// setup extension.
      	if(Main.gaugeStyle == 6 || Main.gaugeStyle == 7){

      		try {
        		JFileChooser fileChooser = new JFileChooser();
          		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          		if(Main.defaultPath != null) fileChooser.setCurrentDirectory(new File(Main.defaultPath));
          		fileChooser.setMultiSelectionEnabled(false);
          		fileChooser.setFileFilter(new CmxSetupFilter());
          		fileChooser.setFileFilter(new CmxGridFilter());
          		fileChooser.setFileFilter(new CmxFileFilter());
          		fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
          		fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
          		File file = null;	  	
          		monitor.pause();
            	int fReturn = fileChooser.showOpenDialog(contentPane);
            	if(fReturn != JFileChooser.APPROVE_OPTION) {
            		connection.closeConnection();
            		monitor.killIt();
            		return;
            	}

            	 file = fileChooser.getSelectedFile();
       	    	inputStream = new FileInputStream(file);
       	    	app.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
       	    	 
            	 if(file.getName().toUpperCase().endsWith(".CGX")){
             
                 	 isGrid = true;
                 	 isSetup = false;
                 	 isLogo = false;
                 	 totalBlocks = blockCount + 1;
               		}
            	 else if (file.getName().toUpperCase().endsWith(".CSX")) {
             		isGrid = false;
             		isSetup = true;
             		isLogo = false;
             		totalBlocks = blockCount;
             		}
            	 else{
            		 ErrorDialog.show(contentPane, Main.res.getString("ED_Not_setup_grid"));
            		 connection.closeConnection();
            		 monitor.killIt();
            		 inputStream.close();
            		 return;
            	 }
          		monitor.unpause();
			} catch (IOException e) {
				if (progressDialog != null) progressDialog.dispose();
				connection.closeConnection();
				monitor.killIt();
              	 ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
            	 return;
			}
      	}
      	
      	// Styles 3 to 5 use the MVX filters, with .GVX as the grid extension and .SVX as the setup
      	// extension.
      	if(Main.gaugeStyle == 3 || Main.gaugeStyle == 4 || Main.gaugeStyle == 5){

      		try {
        		JFileChooser fileChooser = new JFileChooser();
          		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          		if(Main.defaultPath != null) fileChooser.setCurrentDirectory(new File(Main.defaultPath));
          		fileChooser.setMultiSelectionEnabled(false);
          		fileChooser.setFileFilter(new MvxSetupFilter());
          		fileChooser.setFileFilter(new MvxGridFilter());
          		fileChooser.setFileFilter(new MvxFileFilter());
          		fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
          		fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
          		File file = null;	  	
          		monitor.pause();
            	int fReturn = fileChooser.showOpenDialog(contentPane);
            	if(fReturn != JFileChooser.APPROVE_OPTION) {
            		connection.closeConnection();
            		monitor.killIt();
            		return;
            	}

            	 file = fileChooser.getSelectedFile();
       	    	inputStream = new FileInputStream(file);
       	    	app.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
       	    	 
            	 if(file.getName().toUpperCase().endsWith(".GVX")){
             
                 	 isGrid = true;
                 	 isSetup = false;
                 	 isLogo = false;
                 	 totalBlocks = blockCount + 1;
               		}
            	 else if (file.getName().toUpperCase().endsWith(".SVX")) {
             		isGrid = false;
             		isSetup = true;
             		isLogo = false;
             		totalBlocks = blockCount;
             		}
            	 else{
            		 ErrorDialog.show(contentPane, Main.res.getString("ED_Not_setup_grid"));
            		 connection.closeConnection();
            		 monitor.killIt();
            		 inputStream.close();
            		 return;
            	 }
          		monitor.unpause();
			} catch (IOException e) {
				if (progressDialog != null) progressDialog.dispose();
				connection.closeConnection();
				monitor.killIt();
              	 ErrorDialog.show(contentPane, Main.res.getString("ED_writingFile"));
            	 return;
			}
      	}
      	
  
    	blockCount = 0;
    	blockBuffer = new StringBuffer(BUFFER_CAPACITY);
    	// The first two bytes give the count high byte first, so bytes 0x01 and 0x2C give 256 + 44
    	// = 300. The next 528 bytes become block 0, which goes out once the handshake succeeds. A
    	// -1 from read at end of file is stored as the char 0xFFFF.
    	try {
        		// block count, high byte first
        		blockCount = 256 * inputStream.read() + inputStream.read();

        		// read the first block
                for (int i = 0; i < BLOCK_SIZE; i++) blockBuffer.append((char)inputStream.read());
         } 
    	
    	catch (IOException e) {
    	      // No progress dialog exists yet, so only the port and monitor need releasing.
    	      ErrorDialog.show(contentPane, Main.res.getString("ED_reading_file"));
    	      connection.closeConnection();
    	      monitor.killIt();
    	      return;
    	    }

    	fileName = new char[NAME_LENGTH];
    	for (int i = 0; i < NAME_LENGTH; i++) {
    		if(isGrid){
        		// A grid takes its name from bytes 1 to 21 of the first block; byte 0 is skipped.
        		fileName[i] = blockBuffer.charAt((i + 1));
    		}
    		else if (isSetup){
    	    	// Setup and logo data get fixed names that end in NUL, which serialEvent uses as
    	    	// the end when it shows the name.
    	    	fileName[i] = "SETUP_DATA          \0".charAt(i);
    		}
    		
    		else if (isLogo){
    	    	fileName[i] = "LOGO_DATA           \0".charAt(i);
    		}
    	} 

    	// For example, blockCount 10 gives 11 grid blocks, indices 0 to 10, but 10 setup blocks,
    	// indices 0 to 9.
    	if(isGrid)
    		totalBlocks = blockCount + 1;
    	else if(isSetup)
    		totalBlocks = blockCount;
    	else if(isLogo)
    		totalBlocks = blockCount;
    	
    	// set up monitor
    	monitor.killIt();
    	// A fresh monitor replaces the one that ran during file selection before the handshake
    	// begins.
    	monitor = new SerialMonitor(this);
    	monitor.start();

    	// The state must be set before writeHeader, because a write failure there sets STATE_DONE,
    	// and the gauge's reply is handled only in STATE_HANDSHAKE.
    	state = STATE_HANDSHAKE;
    	progressDialog = new ProgressDialog(frame);
    	progressDialog.setText1(Main.res.getString("progD_Text1"));
    	progressDialog.setText2(Main.res.getString("progD_Text21"));
  
    	if(isGrid)
    		progressDialog.setText3(Main.res.getString("progD_a_grid"));
    	else if (isSetup)
    		progressDialog.setText3(Main.res.getString("progD_setups"));
    	else if (isLogo)
    		progressDialog.setText3("LOGO STUFF");
    	// Sends the header without overwrite; a gauge that already has the file answers 'E', which
    	// leads to the question in serialEvent.
    	writeHeader();

    	// setVisible on a modal dialog blocks here until serialEvent, sendBlock or writeHeader
    	// disposes it, which is how parse waits for the transfer to end.
    	progressDialog.setModal(true);
    	// If the header write already failed, the dialog is disposed and state is STATE_DONE, so
    	// showing it would block with nothing left to close it.
    	if (state != STATE_DONE) progressDialog.setVisible(true);
    	
    	// exit condition . . done . .
    	try {
    		// Reached after the dialog closes for any reason: success, refusal to overwrite or a
    		// serial error.
    		inputStream.close();
    	} 	catch (IOException e) {
    		ErrorDialog.show(contentPane, Main.res.getString("ED_reading_file"));
    		monitor.killIt();
    		connection.closeConnection();
    		return;
    	}

	    monitor.killIt();
    	connection.closeConnection();
    }
      
      /**
       * Header layout: one command byte, ':', the 21 name characters, ':', then the block count
       * high byte and low byte (300 goes out as 1 and 44). For a grid, yes selects the overwrite
       * command; without it, gauge style 6 still gets the overwrite command and other styles get
       * the data-log command. Setup uses the setup command and logo data sends 'T'.
       */
      private void writeHeader(boolean yes) {
        try {
        	
        	if(isGrid){
        		if(!yes){
        			if(Main.gaugeStyle != 6)
        				connection.os.write(Main.nowDataLog);
        			else
        				connection.os.write(Main.nowOverWrite);  // force overwrite.
        		}
            	else
            		connection.os.write(Main.nowOverWrite);
        	}
         	else if(isSetup)
        		connection.os.write(Main.nowSetup);
        	else if(isLogo)
        		connection.os.write('T');
        	
        	connection.os.write(':');
        	for(int i = 0; i < NAME_LENGTH ; i++){
        		connection.os.write(fileName[i]);
        	}
        	connection.os.write(':');
        	int temp = blockCount;
        	connection.os.write(temp/256);
        	temp = temp % 256;
        	connection.os.write(temp);

		} catch (IOException e) {
			// Ends the upload: disposing the dialog returns control to parse, which closes the
			// port.
			ErrorDialog.show(contentPane, Main.res.getString("ED_serialError"));
			state = STATE_DONE;
			if (progressDialog != null) progressDialog.dispose();
			return;
		}
      	
      }
      /**
       * First header of an upload, and the one resent after an unexpected handshake reply.
       */
      private void writeHeader() {
    	  writeHeader(false);
      }
 
      /**
       * Sends blockIndex as two bytes, high first, then the 528 buffered characters, then their
       * sum modulo 256. Chars summing to 1000 give a checksum of 1000 % 256 = 232.
       */
      private void sendBlock() {
 
        try {
          progressDialog.setText2(Main.res.getString("progD_block") + ( blockIndex) + Main.res.getString("progD_of")
                  + blockCount);
          
          // The guard avoids dividing by zero. For example, blockIndex 4 of blockCount 10 shows
          // (100 * 5) / 10 = 50 percent; the long product keeps 100 times a large index from
          // overflowing an int.
          if (blockCount > 0)
            progressDialog.setBarValue((int) ((100L * (1 + blockIndex)) / blockCount));
          
          int temp = blockIndex;
          connection.os.write(temp/256);
          temp = temp % 256;
          connection.os.write(temp);
          

          int sum = 0;
          for (int i = 0; i < BLOCK_SIZE; i++) {
            char ch = blockBuffer.charAt(i);
            sum += ch;
            connection.os.write(ch);
          }
          
          sum = sum % 256;
          
          connection.os.write(sum);  

        } catch (IOException e) {
        	// The connection is closed and the monitor killed here, and the disposed dialog then
        	// lets parse repeat its own cleanup.
        	ErrorDialog.show(contentPane, Main.res.getString("ED_serialError"));
        	connection.closeConnection();
        	monitor.killIt();
        	connection.closeConnection();
        	state = STATE_DONE;
        	progressDialog.dispose();
        	return;
        }
      }   

      
      /**
       * Called by the monitor when no data has arrived; it only acts while the port is still being
       * auto-detected.
       */
      public  void timeOut(){
      	if(0 == Main.comPortFlag){
          	timeoutCount++;
      		// The check comes after the increment, so the third timeout during the handshake (3 >
      		// 2) moves to the next port.
      		if(state == STATE_HANDSHAKE && 2 < timeoutCount ){
      			timeoutCount = 0;
      			connection.tryNextPort(38400);
      		}
      	}
      }


    /**
     * Runs on the serial event thread, while parse is blocked in the modal dialog; every state
     * change that ends the upload disposes that dialog.
     */
    public void serialEvent(SerialPortEvent event) {  	
      switch (event.getEventType()) {
      // Line-status and output events are ignored; only incoming data drives the protocol.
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
      case SerialPortEvent.DATA_AVAILABLE:
    	  int ch = 0;
          // Drains every byte now available, so several replies in one event are each handled in
          // turn.
          while (ch != -1) {
        	  try {
        		  ch = connection.is.read();
        		  if(-1 == ch)
        			  break;
        		  
        		  switch (state) {
        		  case STATE_HANDSHAKE:
        			  monitor.poke();
        			  // 'K' means the gauge accepted the header and block 0, which parse read
        			  // earlier, is sent.
        			  if ('K' == ch) {
        				  // On the first success with auto-detection, the working port's name is
        				  // stored and saved so later uploads use it directly.
        				  if(0 == Main.comPortFlag){
        					  Main.comPortFlag = 1;
        					  Main.comPortName = connection.sPort.getName();
        					  app.setComPort();
        					  app.save();
        				  }
        				  
        				  state = STATE_TRANSFER;
        				  
        				  progressDialog.setText1(Main.res.getString("progD_TransferringBlock"));
        				  progressDialog.setText3("");
        				  progressDialog.setBarVisible(true);
        				  sendBlock();
        			  }
        			  else if ('E' == ch){
        				  StringBuffer sb = new StringBuffer();
        				  
        				  for(int i  = 0; fileName[i] != '\0'; i++){
        					  sb.append(fileName[i]);
        				  }
        				  
        				  String message = Main.res.getString("QD_FileExists1") + sb +
        				  Main.res.getString("QD_FileExists2");
        				  
        				  if (JOptionPane.showConfirmDialog(contentPane, message, Main.res.getString("QD_title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        					  writeHeader(true);
        				  else {
        					  state = STATE_DONE;
        					  progressDialog.dispose();
        					  return;
        				  }
        			  }
        			  else {
        				  // unexpected reply, resend the header
        				  writeHeader(false);
        			  }
        			  break;

        		  // In transfer, 'K' acknowledges the block just sent; any other byte causes the
        		  // same block to be sent again.
        		  case STATE_TRANSFER:
        			  monitor.poke();
        			  if ('K' == ch) {
        		    	  state = STATE_TRANSFER;
        				  // For example, with totalBlocks 11 the 'K' for index 10 fails this test
        				  // and finishes the upload.
        				  if ((blockIndex + 1) < totalBlocks) {
        					  blockIndex++;
        					  // fill up the block buffer
        					  blockBuffer = new StringBuffer(BUFFER_CAPACITY);
        					  // Reads the next 528 bytes straight into a new buffer; bytes past
        					  // the end of the file are stored as 0xFFFF.
        					  for (int i = 0; i < BLOCK_SIZE; i++) blockBuffer.append((char)inputStream.read());
        					  sendBlock();
        				  } 
        				  else {
        					  state = STATE_DONE;
        					  progressDialog.dispose();
        					  return;
        				  }
        			  } 
        			  else {
        				  sendBlock();
        			  }
        			  break;
        	  		// Bytes arriving after the end only keep the monitor from timing out.
        	  		case STATE_DONE:
        	  			monitor.poke();
        		  }

        	  }
        	  catch (IOException e) {
        		  ErrorDialog.show(contentPane, Main.res.getString("ED_serialError") + e);
        		  state = STATE_DONE;
        		  if (progressDialog != null) progressDialog.dispose();
        		  return;
        	  }

          }
          break;
        } 

      }   

}
