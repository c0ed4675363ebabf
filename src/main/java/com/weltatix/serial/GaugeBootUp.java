/*
 * Uploads a firmware image to a gauge over a serial port. parse checks the gauge style, has the
 * user pick a .BIN image, counts the bytes of the image and of the companion .cde files in the
 * working directory, reopens them, sends bitRateAdj and then blocks in a modal progress dialog.
 * While it blocks, serialEvent runs a numbered state machine: each gauge reply gathered in
 * responseBuffer triggers the next command, file record or 128-byte flash block, and timeOut
 * retries some steps. When a step disposes the dialog, parse resumes, may reopen the port at a
 * higher baud, and finally closes the streams and the connection.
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
 * Passes itself to SerialConnection and SerialMonitor, so port data and timeouts come back to
 * serialEvent and timeOut on this same object. That object keeps the whole upload's progress in
 * its fields.
 */
public class GaugeBootUp implements SerialPortEventListener, SerialMonitorUser {

	/**
	 * Companion files are read from the user.dir directory. The 2319 set serves gauge styles 6 to
	 * 10. Styles 3 to 5 use the 2145 set when Main.bigFlashSpace is set and the 2134 set
	 * otherwise.
	 */
	private static final String GEN_B_2319_FILE = "Genb2319.cde";
	private static final String GEN_M_2319_FILE = "Genm2319.cde";
	private static final String GEN_S_2319_FILE = "Gens2319.cde";
	private static final String GEN_W_2319_FILE = "Genw2319.cde";
	private static final String U_GEN_2145_FILE = "uGen2145.cde";
	private static final String GEN_M_2145_FILE = "Genm2145.cde";
	private static final String GEN_W_2145_FILE = "Genw2145.cde";
	private static final String U_GEN_2134_FILE = "uGen2134.cde";
	private static final String GEN_M_2134_FILE = "Genm2134.cde";
	private static final String GEN_W_2134_FILE = "Genw2134.cde";
	/**
	 * Starting interval for each new SerialMonitor, and the one restored when state 2 falls back
	 * to state 1. Later states raise the interval to 3000 with setNewTime.
	 */
	private static final int MONITOR_INTERVAL_MS = 500;
	/**
	 * Also turns bytesSent into the block number shown in the dialog, for example 384 / 128 =
	 * block 3.
	 */
	private static final int BLOCK_SIZE = 128; // Program flash block size (bytes)
	/**
	 * Index 0 holds the 0x50 command, 1 to 4 the address and 5 to 132 the data. sendChecksumPacket
	 * sends the first 133 chars and then the checksum from its own array.
	 */
	private static final int PACKET_SIZE = 133+1; // Add one for tracking checksum
	/**
	 * Case labels for the steps handled by serialEvent and timeOut. The order of steps comes from
	 * the assignments inside each case, not from these values.
	 */
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_8 = 8;
	private static final int STATE_9 = 9;
	private static final int STATE_10 = 10;
	private static final int STATE_11 = 11;
	private static final int STATE_12 = 12;
	private static final int STATE_13 = 13;
	private static final int STATE_14 = 14;
	private static final int STATE_15 = 15;
	private static final int STATE_16 = 16;
	private static final int STATE_17 = 17;
	private static final int STATE_18 = 18;
	private static final int STATE_19 = 19;
	private static final int STATE_20 = 20;
	private static final int STATE_21 = 21;
	private static final int STATE_22 = 22;
	private static final int STATE_23 = 23;
	private static final int STATE_24 = 24;	
	private static final int STATE_25 = 25;
	/**
	 * Has the same value as STATE_21, so setting it after the set2134 baud command lands in the
	 * STATE_21 case.
	 */
	private static final int STATE_21_ALT = 21;
	/**
	 * Only feeds BUFFER_CAPACITY, the starting capacity of each new responseBuffer (528 + 32 = 560
	 * chars); a StringBuffer grows past it if a reply is longer.
	 */
	private static final int RESPONSE_SIZE = 528;
	private static final int BUFFER_CAPACITY = RESPONSE_SIZE + 32;
	/**
	 * Current step. It is written by parse, serialEvent, sendFile and sendProgramBlock, and read
	 * by serialEvent and timeOut.
	 */
	private int state;
	/**
	 * upgradeStream holds the chosen .BIN image, which sendProgramBlock sends in blocks. The other
	 * four hold .cde files; each is counted, closed and reopened so that sending starts from its
	 * first byte.
	 */
	private FileInputStream upgradeStream;
	private FileInputStream kernelStream;
	private FileInputStream mainModStream;
	private FileInputStream setBaudStream;
	private FileInputStream programStream;
	private String upgradeFileName;
	/**
	 * Bytes received since the last reset. Each step replaces it with an empty buffer before
	 * sending its command, so the matching reply starts at index 0.
	 */
	private StringBuffer responseBuffer;
	private char[] packet;
	/**
	 * Byte counts found by reading each file to its end in parse. sendFile sends them as the
	 * record length, and they drive the progress percentages.
	 */
	private long upgradeFileSize;
	private long kernelSize;
	private long mainModSize;
	private long programSize;
	private long setBaudSize;
	/**
	 * Offset of the next flash block in the image, sent as the 4-byte address and advanced by
	 * BLOCK_SIZE per block; it holds the field default 0 until the first block.
	 */
	private long bytesSent;
	/**
	 * Last byte written while loading the kernel. States 3 and 4 wait until the gauge echoes this
	 * exact byte before sending the next one.
	 */
	private char currentByte;
	/**
	 * Kernel bytes still to send. It is set to kernelSize once the low size byte goes out and is
	 * decremented once per echoed byte.
	 */
	private long kernelRemaining;
	/**
	 * Set for baud indexes 2 to 4 (38400 and up). The port first runs at 19200, and parse reopens
	 * it at the chosen rate once the gauge acknowledges the baud command.
	 */
	private boolean useHighBaud = false;
	/**
	 * Frame position, later replaced by the position of the first progress dialog just before it
	 * is disposed. It places the dialog shown after the baud change.
	 */
	private int dialogX;
	private int dialogY;
	private JFrame frame;
	private JPanel panel;
	/**
	 * Calls to timeOut since it last acted, compared against timeoutLimit.
	 */
	private int timeoutCount;
	/**
	 * Counts timeOut actions in STATE_1 when comPortFlag is 0; the third one moves to the next
	 * port.
	 */
	private int portRetryCount;
	/**
	 * Number of timeOut calls ignored before one acts: 1 while searching for the gauge, 2 once it
	 * has answered bitRateAdj.
	 */
	private int timeoutLimit;
	/**
	 * Its is and os streams carry every byte this class reads and writes.
	 */
	private SerialConnection serialConnection = new SerialConnection(this);

	// Progress dialog object
	private ProgressDialog progressDialog;
	/**
	 * Set by openConnection, which must run before parse. parse and both callbacks read its
	 * comPortFlag and upgradeBaudIndex.
	 */
	private Main main;
	/**
	 * Created anew in parse at the start and again after a baud change. It is poked for each
	 * received byte and killed on completion or error; serialEvent drops incoming bytes while it
	 * is null.
	 */
	private SerialMonitor serialMonitor;
	
	/**
	 * Keeps the frame, which owns and positions the progress dialogs. Its content pane, cast to
	 * JPanel, is the parent for error dialogs and the file chooser.
	 */
	public GaugeBootUp(JFrame frame) {
		this.frame = frame;
		panel = (JPanel) frame.getContentPane();
	}

	/**
	 * Maps a baud index to a rate on main.comPortFlag: 4 is 115200, 3 is 57600, 2 is 38400, 1 is
	 * 19200, and 0 or any other value is 9600. main must already be set.
	 */
	private boolean openConnectionForBaud(int baudIndex) throws SerialConnectionException {
		if (baudIndex == 4) {
			return serialConnection.openConnection(main.comPortFlag, 115200);
		} else if (baudIndex == 3) {
			return serialConnection.openConnection(main.comPortFlag, 57600);
		} else if (baudIndex == 2) {
			return serialConnection.openConnection(main.comPortFlag, 38400);
		} else if (baudIndex == 1) {
			return serialConnection.openConnection(main.comPortFlag, 19200);
		}
		return serialConnection.openConnection(main.comPortFlag, 9600);
	}

	/**
	 * Stores main for later steps and opens at a starting rate: index 0 at 9600, and indexes 1 to
	 * 4 at 19200. Rates above 19200 are switched to only after the gauge accepts the baud command;
	 * for example, index 3 opens at 19200 now and at 57600 when parse reopens the port.
	 */
	public boolean openConnection(Main main) throws SerialConnectionException {
		this.main = main;
		if (main.upgradeBaudIndex >= 2) {
			return openConnectionForBaud(1);
		}
		return openConnectionForBaud(main.upgradeBaudIndex);	
	}

	/**
	 * Closes whichever of the five streams are set. Each close has its own try, so one failure
	 * does not stop the others from closing.
	 */
	private void closeStreams() {
		FileInputStream[] streams = {upgradeStream, kernelStream, mainModStream, programStream, setBaudStream};
		for (int i = 0; i < streams.length; i++) {
			try {
				if (null != streams[i]) {
					streams[i].close();
				}
			} catch (IOException e) {
				// Nothing more can be done for a stream that fails to close
			}
		}
	}

	/**
	 * Writes the first packetSize chars one by one, flushes, and returns their sum masked to 8
	 * bits. Example: 0x50, 0x01 and 0xC0 sum to 0x111, returned as 0x11. On an IOException it
	 * shows an error and returns 0.
	 */
	private int sendBytes(char[] packet, int packetSize) {
		int checksum = 0;
		try {
			for (int i = 0; i < packetSize; i++ ) {
				checksum += packet[i];
				serialConnection.os.write(packet[i]);
			}
			serialConnection.os.flush();			
		} catch (IOException e) {
			ErrorDialog.show(panel, "Sending packet exception!");
			return 0;
		}
		return (checksum & 0xFF);
	}

	/**
	 * Sends the packet, then one byte equal to 0x100 minus its 8-bit sum, so the bytes total a
	 * multiple of 256. Example: a sum of 0x11 gives 0xEF, and 0x11 + 0xEF = 0x100. A sum of 0
	 * gives 0x100, whose low 8 bits are 0.
	 */
	private void sendChecksumPacket(char[] packet, int packetSize) {
		char[] checksumPkt = new char[2];
		checksumPkt[0] = (char)(0x100 - sendBytes(packet, packetSize));
		sendBytes(checksumPkt, 1);
	}
	
	/**
	 * Sends one record: the length as 4 bytes, MSB first, then up to recordSize bytes of the
	 * stream, then a checksum byte. Returns true unless an exception occurs; in that case it shows
	 * the error, sets STATE_25, disposes the dialog, kills the monitor and returns false. The
	 * gauge's reply is handled by whatever state the caller set before calling.
	 */
	private boolean sendFile(FileInputStream progFile, long recordSize) {
		boolean errorFound = true;
		int checksum = 0;
		try {
			// Example: recordSize 0x00012345 goes out as 0x00, 0x01, 0x23, 0x45, and each of these
			// bytes also enters the checksum.
			char charTemp = (char)((recordSize >> 24) & 0xFF);
			checksum += charTemp;
			serialConnection.os.write(charTemp);

			charTemp = (char)((recordSize >> 16) & 0xFF);
			checksum += charTemp;
			serialConnection.os.write(charTemp);

			charTemp = (char)((recordSize >> 8) & 0xFF);
			checksum += charTemp;
			serialConnection.os.write(charTemp);

			charTemp = (char)((recordSize >> 0) & 0xFF);
			checksum += charTemp;
			serialConnection.os.write(charTemp);

			int recordIndex;
			int fileByte;
			fileByte = progFile.read();
			// Stops after recordSize bytes or at the end of the stream, whichever comes first.
			// Each byte updates the dialog with its index and the percent done, for example byte
			// 1000 of 4000 shows 25.
			for (recordIndex = 0; (recordIndex < recordSize) && (fileByte != -1); fileByte = progFile.read(), recordIndex++) {
				String blockNumberStr = String.valueOf(recordIndex);
				progressDialog.setText3(blockNumberStr);
				long totalPercent = (recordIndex*100)/recordSize;
				progressDialog.setBarValue((int) totalPercent);
				checksum += fileByte & 0xFF;
				serialConnection.os.write((char)fileByte);
			}
			// A recordSize of 0 makes this division throw ArithmeticException, which the catch
			// below handles as a failed send.
			long totalPer = (recordIndex*100)/recordSize;
			progressDialog.setBarValue((int) totalPer);
			// checksum is not masked, but only its value modulo 256 reaches the byte. Example: a
			// sum of 0x1234 gives 0x100 - 0x1234, whose low 8 bits 0xCC bring 0x34 up to 0x100.
			serialConnection.os.write((char)(0x100-checksum));
		}catch (Exception  e) {
			ErrorDialog.show(panel, "IO excepton :"+e.toString());
			errorFound = false;
			state = STATE_25;
			progressDialog.dispose();
			serialMonitor.killIt();
		}
		return errorFound;
	}

	/**
	 * Sends the next 128-byte block of the image as a 0x50 frame and advances bytesSent. Once the
	 * stream reports nothing left, it sends lastPrgPacket and moves to STATE_19. STATE_18 calls it
	 * on every 0x06, so the reply to one block triggers the next.
	 */
	private void sendProgramBlock() {
		int checksum = 0;
		try{
			responseBuffer = new StringBuffer(BUFFER_CAPACITY);
			// available() is the end test here, both for whether another block exists and for when
			// to start padding.
			if (upgradeStream.available() > 0) {
				/* Send 134 bytes (total) to gauge
					Byte 0: 0x50
					Byte 1: Address MSByte
					Byte 2: Address ...
					Byte 3: Address ...
					Byte 4: Address LSByte
					Bytes 5-132: 128 bytes of data
					Byte 133: 1 byte checksum
				*/
				packet = new char[PACKET_SIZE];

				// Send program block command
				packet[0] = 0x50;

				// Send 4 bytes - program address MSB first
				packet[1] = (char)((bytesSent >> 24) & 0xFF);
				// Example: bytesSent 384 (0x180) gives the address bytes 0x00, 0x00, 0x01, 0x80.
				packet[2] = (char)((bytesSent >> 16) & 0xFF);
				packet[3] = (char)((bytesSent >> 8) & 0xFF);
				packet[4] = (char)((bytesSent >> 0) & 0xFF);

				//Send data block (128) 0xFF presereved filler
				int i = 5;
				int fileByte;
				// Fills indexes 5 to 132, padding with 0xFF once the image runs out. Example: a
				// 300-byte image sends blocks at 0, 128 and 256, and the last one holds 44 file
				// bytes and 84 fillers.
				while (i<(PACKET_SIZE-1)) {
					if (upgradeStream.available() > 0) {
						fileByte = upgradeStream.read();
						packet[i] = (char)(fileByte & 0xFF);
					} else {
						packet[i] = 0xFF;
					}
					checksum += packet[i];
					i += 1;
				}
				// Complete final checksum
				sendChecksumPacket(packet, PACKET_SIZE-1);

				// Update total progress
				String blockNumberStr = String.valueOf(bytesSent/BLOCK_SIZE);
				// The block number is bytesSent / 128 taken before the increment, so the first
				// block shows 0.
				progressDialog.setText3(blockNumberStr);
				progressDialog.setBarVisible(true);
				// The percent is also taken before this block is added: for a 300-byte image the
				// three blocks show 0, 42 and 85.
				long totalPercent = (bytesSent*100L)/upgradeFileSize;
				progressDialog.setBarValue((int)totalPercent);
				bytesSent += BLOCK_SIZE;
			} else { // End of file, do final programming and verification
				// Set progress bar to finished
				long totalPercent = (bytesSent*100L)/upgradeFileSize;
				progressDialog.setBarValue((int)totalPercent);
				responseBuffer = new StringBuffer(BUFFER_CAPACITY);
				// The gauge's reply to this packet is handled in STATE_19, which then sends
				// reqCheckSum.
				sendBytes(GaugeUpgrade.lastPrgPacket, GaugeUpgrade.lastPrgPacket.length);
				state = STATE_19;
			}
		} catch (IOException  e) {
			// Disposing the dialog on a read failure lets parse return from setVisible and close
			// up; state is left unchanged.
			progressDialog.dispose();
			serialMonitor.killIt();
			System.out.println("IO Exception:" + e);
		}
	}

	/**
	 * Runs one upgrade session and needs openConnection to have been called first. The gauge style
	 * is checked before any file is opened. The image and companion files must all open and be
	 * counted before the monitor starts and the first command goes out.
	 */
	public void parse() {

		// Starts with one ignored timeOut call per action while searching for the gauge.
		timeoutLimit = 1;

		// Only styles 3 to 10 are accepted; any other style closes the port and returns before a
		// file is chosen.
		if (Main.gaugeStyle != 7
			&& Main.gaugeStyle != 8
			&& Main.gaugeStyle != 9
			&& Main.gaugeStyle != 10
			&& Main.gaugeStyle != 3
			&& Main.gaugeStyle != 4
			&& Main.gaugeStyle != 5
			&& Main.gaugeStyle != 6)
		{
			ErrorDialog.show(panel, "Invalid gauge type");
			this.serialConnection.closeConnection();
			return;
		}

		try {
			JFileChooser fileChooser = new JFileChooser();
			// Allow only files to be selected - leave out directories
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Starts the chooser in the last directory used, which is stored back once a file is
			// approved.
			if (null != Main.defaultPath) {
				fileChooser.setCurrentDirectory(new File(Main.defaultPath));
			}
			fileChooser.setMultiSelectionEnabled(false); 
			fileChooser.setFileFilter(new UpgradeFilter());
			fileChooser.setApproveButtonText(Main.res.getString("FD_ApproveButton"));
			fileChooser.setDialogTitle(Main.res.getString("FD_UploadTitle"));
			File selectedFile = null;

			int result = fileChooser.showOpenDialog(panel);

			// Cancelling or closing the chooser closes the port and ends the session.
			if (JFileChooser.APPROVE_OPTION == result) {
				selectedFile = fileChooser.getSelectedFile();
				upgradeStream = new FileInputStream (selectedFile);
				main.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
			} else {
				this.serialConnection.closeConnection();
				return;
			}

			// Only the extension is checked, without regard to case, so both x.bin and X.BIN pass.
			// A rejected file's stream is closed before returning.
			if (!(selectedFile.getName().toUpperCase().endsWith(".BIN"))) {
				ErrorDialog.show(panel, selectedFile.getName()+" has invalid extension");
				upgradeStream.close();
				this.serialConnection.closeConnection();
				return;
			} else {
				upgradeFileName = selectedFile.getName();
				upgradeFileSize = 0;
				// Counts the image by reading it a byte at a time, which leaves the stream at its
				// end; it must be rewound before any block is sent.
				while (upgradeStream.available() > 0) {
					int checkIntegrity = upgradeStream.read();
					if (checkIntegrity != -1) {
						upgradeFileSize++;
					}
				}
				if (Main.upgradeVerbose) {
					System.out.println("");
					System.out.println("File:"+upgradeFileName+" size is:"+upgradeFileSize);
				}
				//Reset the stream to the beginning of the file
				if (upgradeStream.markSupported()) {
					upgradeStream.reset();
					if (Main.upgradeVerbose) {
						System.out.println("Reset:"+selectedFile.getName());
					}
				} else {
					// FileInputStream reports markSupported as false, so this reopen is what
					// rewinds the image.
					upgradeStream.close();
					upgradeStream = new FileInputStream (selectedFile);
					if (Main.upgradeVerbose) {
						System.out.println("Reopen:"+selectedFile.getName());
					}
				}

				// Companion files are looked up in the working directory, not next to the chosen
				// image.
				String systemPath = System.getProperty("user.dir")+System.getProperty("file.separator");
				if (Main.upgradeVerbose) {
					System.out.println("System path:");
					System.out.println(systemPath);
				}

				// Test for new version gauges
				if (Main.gaugeStyle == 9
					|| Main.gaugeStyle == 10
					|| Main.gaugeStyle == 8
					|| Main.gaugeStyle == 7
					|| Main.gaugeStyle == 6)
				{
					// The kernel is opened here only to be counted. The same pattern follows for
					// the main module and program files: each is counted, closed, then opened
					// fresh in the next block.
					kernelStream = new FileInputStream((systemPath + GEN_B_2319_FILE));
				} else if (Main.gaugeStyle == 3
						|| Main.gaugeStyle == 4
						|| Main.gaugeStyle == 5)
				{
					if (Main.bigFlashSpace) {
						kernelStream = new FileInputStream((systemPath + U_GEN_2145_FILE));
					} else {
						kernelStream = new FileInputStream((systemPath + U_GEN_2134_FILE));
					}
				} else {
					ErrorDialog.show(panel, "Gauge " + Main.gaugeStyle + " upgrade type error");
					return;
				}

				// Counted the same way as the image. States 2 and 3 send the gauge only bits 0 to
				// 15 of kernelSize.
				kernelSize = 0;
				while (kernelStream.available() > 0) {
					int checkIntegrity = kernelStream.read();
					if (checkIntegrity != -1) {
						kernelSize++;
					}
				}
				if (Main.upgradeVerbose) {
					if (Main.gaugeStyle == 9
						|| Main.gaugeStyle == 10
						|| Main.gaugeStyle == 8
						|| Main.gaugeStyle == 7
						|| Main.gaugeStyle == 6)
					{
						if (Main.upgradeVerbose) {
							System.out.println("File:"+GEN_B_2319_FILE+" size is:"+kernelSize);
						}
					} else if (Main.gaugeStyle == 3
							|| Main.gaugeStyle == 4
							|| Main.gaugeStyle == 5)
					{
						if (Main.upgradeVerbose) {
							if (Main.bigFlashSpace) {
								System.out.println("File:"+U_GEN_2145_FILE+" size is:"+kernelSize);
							} else {
								System.out.println("File:"+U_GEN_2134_FILE+" size is:"+kernelSize);
							}
						}
					}
				}
				// Closed after counting and reopened below, so STATE_4 reads the kernel from its
				// first byte.
				kernelStream.close();
				if (Main.gaugeStyle == 9
					|| Main.gaugeStyle == 10
					|| Main.gaugeStyle == 8
					|| Main.gaugeStyle == 7
					|| Main.gaugeStyle == 6)
				{
					// kernelStream is reopened ready to send, while mainModStream is opened only
					// to be counted and is reopened in the next block.
					kernelStream = new FileInputStream((systemPath + GEN_B_2319_FILE));
					mainModStream = new FileInputStream((systemPath + GEN_M_2319_FILE));
				} else if (Main.gaugeStyle == 3
						|| Main.gaugeStyle == 4
						|| Main.gaugeStyle == 5)
				{
					if (Main.bigFlashSpace) {
						kernelStream = new FileInputStream((systemPath + U_GEN_2145_FILE));
						mainModStream = new FileInputStream((systemPath + GEN_M_2145_FILE));
					} else {
						kernelStream = new FileInputStream((systemPath + U_GEN_2134_FILE));
						mainModStream = new FileInputStream((systemPath + GEN_M_2134_FILE));
					}
				} else {
					ErrorDialog.show(panel, "Gauge " + Main.gaugeStyle + " upgrade type error");
					return;
				}
				mainModSize = 0;
				while (mainModStream.available() > 0) {
					int checkIntegrity = mainModStream.read();
					if (checkIntegrity != -1) {
						mainModSize++;
					}
				}
				if (Main.upgradeVerbose) {
					if (Main.gaugeStyle == 9
						|| Main.gaugeStyle == 10
						|| Main.gaugeStyle == 8
						|| Main.gaugeStyle == 7
						|| Main.gaugeStyle == 6)
					{
						if (Main.upgradeVerbose) {
							System.out.println("File:"+GEN_M_2319_FILE+" size is:"+mainModSize);
						}
					} else if (Main.gaugeStyle == 3
							|| Main.gaugeStyle == 4
							|| Main.gaugeStyle == 5)
					{
						if (Main.upgradeVerbose) {
							if (Main.bigFlashSpace) {
								System.out.println("File:"+GEN_M_2145_FILE+" size is:"+mainModSize);
							} else {
								System.out.println("File:"+GEN_M_2134_FILE+" size is:"+mainModSize);
							}
						}
					}
				}
				mainModStream.close();
				if (Main.gaugeStyle == 9
					|| Main.gaugeStyle == 10
					|| Main.gaugeStyle == 8
					|| Main.gaugeStyle == 7
					|| Main.gaugeStyle == 6)
				{
					// mainModStream is reopened for sending in STATE_8 or STATE_24; programStream
					// is opened here only to be counted.
					mainModStream = new FileInputStream((systemPath + GEN_M_2319_FILE));
					programStream = new FileInputStream((systemPath + GEN_W_2319_FILE));
				} else if (Main.gaugeStyle == 3
						|| Main.gaugeStyle == 4
						|| Main.gaugeStyle == 5)
				{
					if (Main.bigFlashSpace) {
						mainModStream = new FileInputStream((systemPath + GEN_M_2145_FILE));
						programStream = new FileInputStream((systemPath + GEN_W_2145_FILE));
					} else {
						mainModStream = new FileInputStream((systemPath + GEN_M_2134_FILE));
						programStream = new FileInputStream((systemPath + GEN_W_2134_FILE));
					}
				} else {
					ErrorDialog.show(panel, "Gauge " + Main.gaugeStyle + " upgrade type error");
					return;
				}
				programSize = 0;
				while (programStream.available() > 0) {
					int checkIntegrity = programStream.read();
					if (checkIntegrity != -1) {
						programSize++;
					}
				}
				if (Main.upgradeVerbose) {
					if (Main.gaugeStyle == 9
						|| Main.gaugeStyle == 10
						|| Main.gaugeStyle == 8
						|| Main.gaugeStyle == 7
						|| Main.gaugeStyle == 6)
					{
						if (Main.upgradeVerbose) {
							System.out.println("File:"+GEN_W_2319_FILE+" size is:"+programSize);
						}
					} else if (Main.gaugeStyle == 3
							|| Main.gaugeStyle == 4
							|| Main.gaugeStyle == 5)
					{
						if (Main.bigFlashSpace) {
							System.out.println("File:"+GEN_W_2145_FILE+" size is:"+programSize);
						} else {
							System.out.println("File:"+GEN_W_2134_FILE+" size is:"+programSize);
						}
					}
				}
				programStream.close();

				if (Main.gaugeStyle == 9
					|| Main.gaugeStyle == 10
					|| Main.gaugeStyle == 8
					|| Main.gaugeStyle == 7
					|| Main.gaugeStyle == 6)
				{
					// Final opening of the program file, which sendFile reads in STATE_17.
					programStream = new FileInputStream((systemPath + GEN_W_2319_FILE));
				} else if (Main.gaugeStyle == 3
						|| Main.gaugeStyle == 4
						|| Main.gaugeStyle == 5)
				{
					if (Main.bigFlashSpace) {
						programStream = new FileInputStream((systemPath + GEN_W_2145_FILE));
					} else {
						programStream = new FileInputStream((systemPath + GEN_W_2134_FILE));
					}
				}

				// Get dependent files sizes for new version
				if (Main.gaugeStyle == 9
					|| Main.gaugeStyle == 10
					|| Main.gaugeStyle == 8
					|| Main.gaugeStyle == 7
					|| Main.gaugeStyle == 6)
				{
					// Only styles 6 to 10 use this file, sent in STATE_10. Styles 3 to 5 send a
					// set2134 baud command in STATE_5 instead.
					setBaudStream = new FileInputStream((systemPath + GEN_S_2319_FILE));
					setBaudSize = 0;
					while (setBaudStream.available() > 0) {
						int checkIntegrity = setBaudStream.read();
						if (checkIntegrity != -1) {
							setBaudSize++;
						}
					}
					if (Main.upgradeVerbose) {
						if (Main.upgradeVerbose) {
							System.out.println("File:"+GEN_S_2319_FILE+" size is:"+setBaudSize);
						}
					}
					setBaudStream.close();
					setBaudStream = new FileInputStream((systemPath + GEN_S_2319_FILE));
				}
			}
		} catch (IOException e) {
			// Any IOException here, including a missing .cde file, closes the port and every
			// stream opened so far.
			this.serialConnection.closeConnection();
			closeStreams();
			ErrorDialog.show(panel, "IO excepton :"+e.toString());
			return;
		}

		// Fresh counters, so the first timeouts retry on the current port.
		portRetryCount = 0;
		timeoutCount = 0;
		// The monitor must exist before the first reply arrives, since serialEvent discards bytes
		// while serialMonitor is null and pokes it for each byte.
		serialMonitor = new SerialMonitor(this, MONITOR_INTERVAL_MS);
		serialMonitor.start();
		// The state and an empty buffer are set before bitRateAdj goes out, so STATE_1 finds the
		// reply at index 0.
		state = STATE_1;
		responseBuffer = new StringBuffer(BUFFER_CAPACITY);
		sendBytes(GaugeUpgrade.bitRateAdj, GaugeUpgrade.bitRateAdj.length);
		progressDialog = new ProgressDialog(frame);
		progressDialog.setText1(Main.res.getString("progD_Text1"));
		progressDialog.setText2(Main.res.getString("TO_Preform"));
		progressDialog.setText3(Main.res.getString("MI_UpdateGauge"));
		dialogX = frame.getX();
		dialogY = frame.getY();
		progressDialog.setLocation((dialogX+(frame.getWidth()/8)), dialogY+(frame.getHeight()/4));
		// On a modal dialog, setVisible blocks here until a step disposes it: STATE_20 when done,
		// STATE_12 or STATE_21 when a high baud was accepted, or an error path.
		progressDialog.setModal(true);
		progressDialog.setVisible(true);

		// Handle changing baud rate to number clicked on
		if (useHighBaud) {
			// Reached when the gauge accepted a rate of 38400 or above. The port is reopened at
			// that rate with a fresh monitor, and the gauge's next reply is handled in STATE_13 or
			// STATE_22, where timeOut resends ackAck until a reply comes.
			serialMonitor.killIt();
			this.serialConnection.closeConnection();

			// A SerialConnectionException is treated like a false return: the session ends with
			// the streams closed.
			boolean reopened = false;
			try {
				reopened = openConnectionForBaud(main.upgradeBaudIndex);
			} catch (SerialConnectionException sce) {
			}
			if (!reopened) {
				ErrorDialog.show(panel, Main.res.getString("ED_openSerial"));
				closeStreams();
				return;
			}

			serialMonitor = new SerialMonitor(this, MONITOR_INTERVAL_MS);
			serialMonitor.start();

			// Inform dialog
			String newBaudString;
			// Text for the second dialog, following the same index-to-rate mapping as
			// openConnectionForBaud.
			switch (main.upgradeBaudIndex) {
				case 0 : { newBaudString = "9600"; break; }
				case 1 : { newBaudString = "19200"; break; }
				case 2 : { newBaudString = "38400"; break; }
				case 3 : { newBaudString = "57600"; break; }
				case 4 : { newBaudString = "115200"; break; }
				default : { newBaudString = ""; break; }
			}
			// The first dialog was disposed, so a new one is shown at its saved position and
			// blocks until STATE_20 or an error disposes it.
			progressDialog = new ProgressDialog(frame);
			progressDialog.setText1(Main.res.getString("Baud_Set_To"));
			progressDialog.setText2(newBaudString);
			progressDialog.setText3(Main.res.getString("Wait_for_gauge"));
			progressDialog.setLocation(dialogX, dialogY);
			progressDialog.setModal(true);
			progressDialog.setVisible(true);
			progressDialog.setBarVisible(true);
		}

		try {
			// closeStreams in the finally then closes the image again together with the rest, and
			// it runs even when this close fails.
			upgradeStream.close();
		} catch (IOException e) {
			ErrorDialog.show(panel, Main.res.getString("ED_reading_file"));
			this.serialConnection.closeConnection();
			return;
		} finally {
			closeStreams();
		}

		// The session is over at this point, so timeouts stop and the port is closed.
		serialMonitor.killIt();
		this.serialConnection.closeConnection();

	}

	/**
	 * Appends every available byte to responseBuffer, poking the monitor per byte, then lets the
	 * current state inspect the buffer. When the expected reply is present, the state resets the
	 * buffer, sends the next item and moves on. If it is absent, nothing happens, so a reply split
	 * across events is checked again as it grows. Any exception disposes the dialog and closes the
	 * monitor and port.
	 */
	public void serialEvent(SerialPortEvent event) {
		int newData = -1;
		try {
			switch (event.getEventType()) {
				case SerialPortEvent.DATA_AVAILABLE:
					while ((serialConnection.is.available() >= 1)){
						if (null == serialMonitor) {
							// In serial close and want no more bytes in state machine
							return;
						}
						newData = serialConnection.is.read();
						serialMonitor.poke();
						responseBuffer.append((char)newData);
					}
					// newData stays -1 only when no byte was read, so an event with nothing to
					// read skips the state machine.
					if (newData == -1) {
						return;
					}
					switch (state) {
						case STATE_1:
							// 0x00 answers bitRateAdj. From here timeOut runs on a 3000 interval
							// and acts only on every third call.
							if (0x00 == responseBuffer.charAt(0)) {
								// Set new time-out value
								serialMonitor.setNewTime(3000);
								timeoutLimit = 2;
								state = STATE_2;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.bitRateConf, GaugeUpgrade.bitRateConf.length);
								if (Main.upgradeVerbose) {
									System.out.println("Got 0x00 bit adjust");
								}
							}
							break;

						case STATE_2:
							// 0xAA starts the kernel upload. The size goes out first, high byte
							// then low byte, and the gauge must echo each byte back.
							if (0xAA == responseBuffer.charAt(0)) {
								progressDialog.setText1(Main.res.getString("Gauge_found"));
								progressDialog.setText2(Main.res.getString("Loading_kernel"));
								progressDialog.setBarVisible(true);
								progressDialog.setBarValue(0);
								state = STATE_3;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								// Example: a kernelSize of 0x1A2B is sent as 0x1A here and 0x2B in
								// STATE_3.
								currentByte = (char)((kernelSize >>8) & 0xFF);
								serialConnection.os.write(currentByte);
							}
							break;

						case STATE_3:
							// The gauge echoes the byte sent. A different first byte leaves the
							// state unchanged.
							if (currentByte == responseBuffer.charAt(0)) {
								state = STATE_4;
								kernelRemaining = kernelSize;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								currentByte = (char)(kernelSize & 0xFF);
								serialConnection.os.write(currentByte);
							}
							break;

						case STATE_4:
							// Each echo releases the next kernel byte, and progress is taken
							// before the decrement (300 of 1200 shows 25). The post-decrement test
							// lets exactly kernelSize bytes go out. After the last echo the state
							// moves to STATE_5 without sending anything and waits for 0xAA.
							if (currentByte == responseBuffer.charAt(0)) {
								String progressNumStr = String.valueOf(kernelSize - kernelRemaining);
								progressDialog.setText3(progressNumStr);
								long totalPercent = ((kernelSize - kernelRemaining)*100L)/kernelSize;
								progressDialog.setBarValue((int) totalPercent);
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								if (kernelRemaining-- > 0) {
									int fileByte = kernelStream.read();
									if (fileByte != -1) {
										currentByte = (char)(fileByte);
										serialConnection.os.write(fileByte);
									} else {
										state = STATE_5;
									}
								} else {
									state = STATE_5;
								}
							}
							break;

						case STATE_5:
							// 0xAA confirms the kernel. Styles 6 to 10 go on to load the main
							// module. Styles 3 to 5 send the set2134 baud command for the chosen
							// index immediately, and for 38400 and up they mark that the port must
							// be reopened.
							if (0xAA == responseBuffer.charAt(0)) {
								if (Main.gaugeStyle == 9
									|| Main.gaugeStyle == 10
									|| Main.gaugeStyle == 8
									|| Main.gaugeStyle == 7
									|| Main.gaugeStyle == 6)
								{
									progressDialog.setText1(Main.res.getString("Kernel_Loaded"));
									progressDialog.setText2(Main.res.getString("Loading_Main_Mod"));
									progressDialog.setBarValue(0);
									state = STATE_6;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
								} else if (Main.gaugeStyle == 3
										|| Main.gaugeStyle == 4
										|| Main.gaugeStyle == 5)
								{
									state = STATE_21_ALT;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									if (main.upgradeBaudIndex == 0) {
										useHighBaud = false;
										sendBytes(GaugeUpgrade.set2134Baud96, GaugeUpgrade.set2134Baud96.length);
									} else if (main.upgradeBaudIndex == 1) {
										useHighBaud = false;
										sendBytes(GaugeUpgrade.set2134Baud192, GaugeUpgrade.set2134Baud192.length);
									} else if (main.upgradeBaudIndex == 2) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2134Baud384, GaugeUpgrade.set2134Baud384.length);
									} else if (main.upgradeBaudIndex == 3) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2134Baud576, GaugeUpgrade.set2134Baud576.length);
									} else if (main.upgradeBaudIndex == 4) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2134Baud1152, GaugeUpgrade.set2134Baud1152.length);
									} else {
										ErrorDialog.show(panel, "Baud setting error!");
									}
								}
							}
							break;

						case STATE_6:
							// finDataSet was acknowledged, so the main module goes out as a
							// sendFile record whose reply arrives in STATE_8.
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_8;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendFile(mainModStream, mainModSize);
							}
							break;

						case STATE_7:
							// Reply to enableLED, which is sent only in verbose mode; it rejoins
							// the path that sends finDataSet and waits in STATE_10.
							if (0x06 == responseBuffer.charAt(0)) {
								progressDialog.setText2(Main.res.getString("Loading_Main_Mod"));
								progressDialog.setBarValue(0);
								state = STATE_10;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
							}
							break;

						case STATE_8:
							// In verbose mode the enableLED step through STATE_7 is inserted; both
							// branches end up in STATE_10 after finDataSet.
							if (0x06 == responseBuffer.charAt(0)) {
								if (Main.upgradeVerbose) {
									progressDialog.setText2(Main.res.getString("Enablnig_Verbose"));
									progressDialog.setBarValue(0);
									state = STATE_7;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.enableLED, GaugeUpgrade.enableLED.length);
								} else {
									state = STATE_10;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
								}
							}
							break;

						case STATE_9:
							// Waits until at least five bytes have arrived, starting with 0x5F.
							// Byte 3 must be 0x00 before the baud command is sent; otherwise the
							// state stays as it is.
							if (0x5F == responseBuffer.charAt(0)
								&& responseBuffer.length() >= 5)
							{
								if (Main.upgradeVerbose) {
									System.out.println("Setting Baud timers.");
								}
								if (0x00 == responseBuffer.charAt(3)) {
									state = STATE_12;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);

									// Indexes 2 to 4 set useHighBaud, so STATE_12 hands the port
									// back to parse for reopening at the new rate.
									if (main.upgradeBaudIndex == 0) {
										useHighBaud = false;
										sendBytes(GaugeUpgrade.set2319Baud96, GaugeUpgrade.set2319Baud96.length);
									} else if (main.upgradeBaudIndex == 1) {
										useHighBaud = false;
										sendBytes(GaugeUpgrade.set2319Baud192, GaugeUpgrade.set2319Baud192.length);
									} else if (main.upgradeBaudIndex == 2) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2319Baud384, GaugeUpgrade.set2319Baud384.length);
									} else if (main.upgradeBaudIndex == 3) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2319Baud576, GaugeUpgrade.set2319Baud576.length);
									} else if (main.upgradeBaudIndex == 4) {
										useHighBaud = true;
										sendBytes(GaugeUpgrade.set2319Baud1152, GaugeUpgrade.set2319Baud1152.length);
									} else {
										ErrorDialog.show(panel, "Baud setting error!");
									}
								}
							}
							break;

						case STATE_10:
							// finDataSet was acknowledged. Styles 6 to 10 upload the set-baud file
							// and wait in STATE_11; styles 3 to 5 send sciBreakEnd and wait in
							// STATE_14.
							if (0x06 == responseBuffer.charAt(0)) {
								progressDialog.setText1(Main.res.getString("Main_module_loaded"));

								// Test for new version gauges
								if (Main.gaugeStyle == 9
									|| Main.gaugeStyle == 10
									|| Main.gaugeStyle == 8
									|| Main.gaugeStyle == 7
									|| Main.gaugeStyle == 6)
								{
									progressDialog.setText2(Main.res.getString("Loading_set_baud"));
									progressDialog.setBarValue(0);
									state = STATE_11;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendFile(setBaudStream, setBaudSize);
								} else if (Main.gaugeStyle == 3
										|| Main.gaugeStyle == 4
										|| Main.gaugeStyle == 5)
								{
									progressDialog.setText2("");
									state = STATE_14;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.sciBreakEnd, GaugeUpgrade.sciBreakEnd.length);									
								} else {
									ErrorDialog.show(panel, "Gauge " + Main.gaugeStyle + " set baud error");
								}
							}
							break;

						case STATE_11:
							// The set-baud file was acknowledged, and the reply to reqBootPrg is
							// parsed in STATE_9.
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_9;
								progressDialog.setText1(Main.res.getString("Baud_Loaded"));
								progressDialog.setText2("");
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.reqBootPrg, GaugeUpgrade.reqBootPrg.length);
							}
							break;

						case STATE_12:
							// 0x06 to the baud command. At a high rate nothing is sent: the
							// dialog's position is saved and the dialog is disposed, returning
							// control to parse to reopen the port. At 9600 or 19200 the session
							// continues at the current rate with ackAck.
							if (0x06 == responseBuffer.charAt(0)) {
								if (useHighBaud) {
									state = STATE_13;
									if (Main.upgradeVerbose) {
										progressDialog.setText1(Main.res.getString("Baud_rate_set"));
										System.out.print("Baud set to ");
										switch (main.upgradeBaudIndex) {
											case 0:
												if (Main.upgradeVerbose) { System.out.println("9600"); }
												progressDialog.setText2("9600");
												break;
											case 1:
												if (Main.upgradeVerbose) { System.out.println("19200"); }
												progressDialog.setText2("19200");
												break;
											case 2:
												if (Main.upgradeVerbose) { System.out.println("38400"); }
												progressDialog.setText2("38400");
												break;
											case 3:
												if (Main.upgradeVerbose) { System.out.println("57600"); }
												progressDialog.setText2("57600");
												break;
											case 4:
												if (Main.upgradeVerbose) { System.out.println("115200"); }
												progressDialog.setText2("115200");
												break;
											default:
												if (Main.upgradeVerbose) { System.out.println("ERROR!"); }
												progressDialog.setText2("ERROR!");
												break;
										}
										progressDialog.setText3("");
									}
									dialogX = progressDialog.getX();
									dialogY = progressDialog.getY();
									progressDialog.dispose();
								} else {
									state = STATE_14;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
								}
							}
							break;

						// Entered after parse reopened the port at the new rate. Any byte,
						// whatever its value, counts as the gauge answering there. The session
						// then sends finDataSet at STATE_15 with a 3000 interval.
						case STATE_13:
							{
								serialMonitor.setNewTime(3000);
								state = STATE_15;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
							}
							break;

						case STATE_14:
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_15;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
							}
							break;

						case STATE_15: // Check blank
							// Both gauge families meet here: a 0x06 to finDataSet, or for styles 3
							// to 5 to the main module record, leads to chkBlank.
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_16;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.chkBlank, GaugeUpgrade.chkBlank.length);
							}
							break;

						case STATE_16:
							// Only 0x06 to chkBlank continues. Any other first byte shows the
							// error text and sets STATE_25. The bar is reset in both cases.
							if (0x06 == responseBuffer.charAt(0)) {
								progressDialog.setText2(Main.res.getString("Baud_Loaded"));

								// Enter program state
								state = STATE_17;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.enterProgramState, GaugeUpgrade.enterProgramState.length);
							} else {
								progressDialog.setText1(Main.res.getString("STAT_Error"));
								progressDialog.setText2(Main.res.getString("Flash_not_Blank"));
								// Finished with programming
								state = STATE_25;
							}
							progressDialog.setBarValue(0);
							break;

						case STATE_17:
							// The gauge accepted enterProgramState, so the program file goes out
							// as a sendFile record and its 0x06 starts the block loop in STATE_18.
							if (0x06 == responseBuffer.charAt(0)) {
								progressDialog.setText1(Main.res.getString("Programming_gauge"));
								progressDialog.setText2(Main.res.getString("progD_TransferringBlock"));
								state = STATE_18;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								if (Main.upgradeVerbose) {
									System.out.println("After loading program flash module.");
									System.out.println("Programming the gauge");
								}
								sendFile(programStream, programSize);
							}
							break;

						case STATE_18:
							// The state stays here for every block; sendProgramBlock itself moves
							// to STATE_19 after the image ends.
							if (0x06 == responseBuffer.charAt(0)) {
								// Program next 128 bytes block
								sendProgramBlock();
							}
							break;

						case STATE_19:
							// 0x06 to lastPrgPacket, after which reqCheckSum asks for the reply
							// read in STATE_20.
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_20;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.reqCheckSum, GaugeUpgrade.reqCheckSum.length);
							}
							break;

						case STATE_20:
							// Wait until the full checksum reply has arrived
							if (0x5B == responseBuffer.charAt(0)
								&& responseBuffer.length() >= 6)
							{
								// Bytes 2 to 5 become eight lowercase hex digits, each padded to
								// two. Example: 0x0A, 0xFF, 0x00, 0x3C give 0aff003c. The result
								// is only printed in verbose mode, and byte 1 is not read.
								String checksum = "";
								if (responseBuffer.charAt(2) < 0x10) {
									checksum += "0"; 
								}
								checksum += Integer.toHexString(responseBuffer.charAt(2));
								if (responseBuffer.charAt(3) < 0x10) {
									checksum += "0"; 
								}
								checksum += Integer.toHexString(responseBuffer.charAt(3));
								if (responseBuffer.charAt(4) < 0x10) {
									checksum += "0"; 
								}
								checksum += Integer.toHexString(responseBuffer.charAt(4));
								if (responseBuffer.charAt(5) < 0x10) {
									checksum += "0"; 
								}
								checksum += Integer.toHexString(responseBuffer.charAt(5));
								// Finished with programming
								state = STATE_25;
								if (Main.upgradeVerbose) {
									System.out.println("Flash Checksum: " + checksum);
								}
								// Disposing the dialog returns parse from setVisible so it can
								// close the streams and the port.
								progressDialog.dispose();
								serialMonitor.killIt();
							}
							break;

						case STATE_21:
							// The style 3 to 5 counterpart of STATE_12, reached through
							// STATE_21_ALT. A high rate hands the port to parse and waits in
							// STATE_22; otherwise ackAck leads to STATE_23.
							if (0x06 == responseBuffer.charAt(0)) {
								if (useHighBaud) {
									state = STATE_22;
									if (Main.upgradeVerbose) {
										progressDialog.setText1(Main.res.getString("Baud_rate_set"));
										System.out.print("Baud set to ");
										switch (main.upgradeBaudIndex) {
											case 0:
												if (Main.upgradeVerbose) { System.out.println("9600"); }
												progressDialog.setText2("9600");
												break;
											case 1:
												if (Main.upgradeVerbose) { System.out.println("19200"); }
												progressDialog.setText2("19200");
												break;
											case 2:
												if (Main.upgradeVerbose) { System.out.println("38400"); }
												progressDialog.setText2("38400");
												break;
											case 3:
												if (Main.upgradeVerbose) { System.out.println("57600"); }
												progressDialog.setText2("57600");
												break;
											case 4:
												if (Main.upgradeVerbose) { System.out.println("115200"); }
												progressDialog.setText2("115200");
												break;
											default:
												if (Main.upgradeVerbose) { System.out.println("ERROR!"); }
												progressDialog.setText2("ERROR!");
												break;
										}
										progressDialog.setText3("");
									}

									dialogX = progressDialog.getX();
									dialogY = progressDialog.getY();
									progressDialog.dispose();
								} else {
									state = STATE_23;
									responseBuffer = new StringBuffer(BUFFER_CAPACITY);
									sendBytes(GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
								}
							}
							break;

						case STATE_22:
							// Unlike STATE_13, this waits for an actual 0x06 at the new rate, then
							// sends finDataSet with a 3000 interval.
							if (0x06 == responseBuffer.charAt(0)) {
								serialMonitor.setNewTime(3000);
								state = STATE_24;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
							}
							break;

						case STATE_23:
							// 0x06 to ackAck at the current rate, after which finDataSet leads to
							// STATE_24.
							if (0x06 == responseBuffer.charAt(0)) {
								state = STATE_24;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendBytes(GaugeUpgrade.finDataSet, GaugeUpgrade.finDataSet.length);
							}
							break;

						case STATE_24:
							// For styles 3 to 5 the main module is sent only here, after the baud
							// is settled. Its 0x06 arrives in STATE_15 and leads to chkBlank.
							if (0x06 == responseBuffer.charAt(0)) {
								progressDialog.setBarValue(0);
								progressDialog.setBarVisible(true);
								state = STATE_15;
								responseBuffer = new StringBuffer(BUFFER_CAPACITY);
								sendFile(mainModStream, mainModSize);
							}
							break;


						case STATE_25: // Finished do nothing
							break;

						default :
							if (Main.upgradeVerbose) {
								System.out.println("Programming BUG!");
							}
							break;
					}
					break;
				case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
					if (Main.upgradeVerbose) {
						System.out.println("Output Buffer event:" + event);
					}
					break;
				default:
					if (Main.upgradeVerbose) {
						System.out.println("Mistry serial event:" + event.getEventType());
					}
			}
		} catch (Exception e) {
			// Any failure in the handler, including a read error, disposes the dialog so parse
			// resumes, then stops the monitor and closes the port.
			progressDialog.dispose();
			serialMonitor.killIt();
			this.serialConnection.closeConnection();
			System.out.println("IO Exception:" + e);
		}
	}

	/**
	 * Acts only on every (timeoutLimit + 1)th call: with a limit of 1, call 1 returns and call 2
	 * acts and resets the count; with 2, the third call acts. STATE_1 resends bitRateAdj, STATE_2
	 * falls back to STATE_1, and states 13, 22 and 23 resend ackAck; other states only log.
	 */
	public void timeOut() {
		timeoutCount++;
		if (timeoutLimit >= timeoutCount) {
			return;
		}
		timeoutCount = 0;
		try {
			switch (state) {
				case STATE_1:
					// With comPortFlag 0, every third retry moves to the next port at the same
					// starting rate openConnection uses: 9600 for index 0, 19200 for indexes 1 to
					// 4.
					if (0 == main.comPortFlag) {
						portRetryCount++;
						if (2 < portRetryCount) {
							portRetryCount = 0;

							if (main.upgradeBaudIndex == 0) {
								serialConnection.tryNextPort(9600);
							} else if (main.upgradeBaudIndex == 1) {
								serialConnection.tryNextPort(19200);
							} else if (main.upgradeBaudIndex == 2) {
								serialConnection.tryNextPort(19200);
							} else if (main.upgradeBaudIndex == 3) {
								serialConnection.tryNextPort(19200);
							} else if (main.upgradeBaudIndex == 4) {
								serialConnection.tryNextPort(19200);
							}

							if (Main.upgradeVerbose) {
								System.out.print("COM" + serialConnection.getCurrPort() + " ");
							}
						}
					}
					sendBytes(GaugeUpgrade.bitRateAdj, GaugeUpgrade.bitRateAdj.length);
					if (Main.upgradeVerbose) {
						System.out.print("?");
					}
					break;
				// No 0xAA followed the 0x00, so the session starts over at the short interval with
				// an empty buffer and STATE_1 reads the next reply at index 0; timeoutLimit stays
				// at 2.
				case STATE_2:
					state = STATE_1;
					serialMonitor.setNewTime(MONITOR_INTERVAL_MS);
					responseBuffer = new StringBuffer(BUFFER_CAPACITY);
					sendBytes(GaugeUpgrade.bitRateAdj, GaugeUpgrade.bitRateAdj.length);
					break;

				// These states follow an ackAck or a port reopen, and resending ackAck asks the
				// gauge again until a reply comes.
				case STATE_23:
				case STATE_22:
				case STATE_13:
					responseBuffer = new StringBuffer(BUFFER_CAPACITY);
					sendBytes(GaugeUpgrade.ackAck, GaugeUpgrade.ackAck.length);
					break;

				default :
					if (Main.upgradeVerbose) {
						System.out.println("Timeout in state: " + state);
					}
					break;
			}
		} catch (Exception e) {
			// Errors here are only shown; state and the monitor are left unchanged.
			ErrorDialog.show(panel, "Timeout and got:"+e);
			return;
		}
	}
}
