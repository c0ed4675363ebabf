package com.weltatix.mx;

import com.weltatix.dak3.Main;
import com.weltatix.serial.SerialConnection;
import com.weltatix.util.ErrorDialog;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.comm.CommPortOwnershipListener;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

	 /**<p>This class handles the input from the serial port. The main
	  * program functionality, reading and recording from port, is handled 
	  *by this class. It receives the input and writes it out into the 
	  * file selected by the user.
	  * 
	  * <p>MxSerialReader receives data from the serial port, collects it in a
	  * buffer and writes it into a file, and opens and closes the serial port
	  * connection. It implements SerialPortEventListener
	  * and CommPortOwnershipListener.
	  * 
	  * @see SerialPortEventListener
	  * @see CommPortOwnershipListener
	*/
public class MxSerialReader implements SerialPortEventListener, CommPortOwnershipListener {
   
	//creates a an output Stream, initially null.
	private FileOutputStream os=null;
	//serial connection
	private SerialConnection serialConnection;
	//true if there is a serial connection
	private boolean connected = false;
	//initial capacity of the buffer holding the received data.
	private static final int BUFFER_SIZE = 20000;
	//String buffer to store received data.
	private StringBuffer receivedData;
	//true once data has started arriving from the port.
	private volatile boolean startedReceiving;
	//true once Done has written the received data to the file.
	private boolean dataSaved;
	//Main application window.
	private Main mainApp;
	//Dialog box which asks the user to start sending data
	//and then click done to finish.
	private JDialog progressDialog;
	//A JFileChooser for selecting the output file.
	private JFileChooser fileChooser;
	//button for clicking Done in the dialog box
	private JButton doneButton;
	//labels shown in the progress dialog
	private JLabel startLabel, doneLabel;
    
    //Constructor
    public MxSerialReader(Main mainApp)
    {
    	//main class
    	this.mainApp = mainApp;
    }
    
    /**openConnection() asks for the output file, opens the serial port and
     * shows the progress dialog while data is received.
     */
    public void openConnection()
    {
	    	//A JFileChooser for saving files.
    	    fileChooser = new JFileChooser();
    	    /*sets the selectable file type to files only (not directory.)
    	     */
    	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	    //If Main.defaultpath is not null, current directory is set to it.
    	    if(mainApp.defaultPath!=null)
    	    	fileChooser.setCurrentDirectory(new File(mainApp.defaultPath));
    	    //Dialog title is set
    	    fileChooser.setDialogTitle(mainApp.res.getString("FD_DownloadTitle"));
    	    //fileChooser dialog is shown and its value saved in int approveOption
    	    //It can be Approve or Cancel. If approveoption == 0 then, approve, that 
    	    //is ok, else cancel.
    	    int approveOption = fileChooser.showDialog(this.mainApp, 
    	    					mainApp.res.getString("FD_ApproveButton2"));
    	    
    	    //If file selected exists, a confirm dialog box is shown to check whether user
    	    //wants to overwrite the file. If the user answers yes, approveOption stays 0,
    	    //otherwise it becomes non-zero.
    	    if(approveOption==0 && fileChooser.getSelectedFile().exists())
    	    	approveOption = JOptionPane.showConfirmDialog(mainApp.contentPane,
    	    							mainApp.res.getString("QD_FileExists"),
    	    							mainApp.res.getString("QD_title"), 
    	    							JOptionPane.YES_NO_OPTION);
    	    //if approveOption !=0, return
    	    if(approveOption!=0)
    	    	return;
    	    	
    	    //Gets the selected file, stores the current directory in defaultpath
    	    //of Main class, and saves the information.
    	    File file = fileChooser.getSelectedFile();
    	    String filePath = file.getPath();       
    	    // The directory is remembered and saved before the file and the port are opened, so it
    	    // is kept even when either of them fails.
    	    mainApp.defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
    	    mainApp.save();


    	// Creating the stream creates or truncates the file before the port is tried, which is why
    	// the overwrite question has to come first.
    	try
    	{
 
    	    //try to create an output stream for file object.
    	    	os = new FileOutputStream(file);

    		//Buffer which stores received data initialized to BUFFER_SIZE.
    		receivedData = new StringBuffer(BUFFER_SIZE);
    		startedReceiving = false;
    		dataSaved = false;
    		//new Serial connection
    		serialConnection = new SerialConnection(this);
    		//open the serial port at 9600 baud.
    		if(!serialConnection.openConnection(mainApp.comPortFlag, 9600))
    		{
    			// Returns with connected still false, so closeConnection() stays a no-op.
    			ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(),mainApp.res.getString("ED_openSerial"));
    			closeOutput();
    			return;
    		}
    			
    	}//end of try
    	catch (IOException e)
    	{
    		// This catch has to stay ahead of the general one: file errors get their own message,
    		// and anything else thrown while setting up the port gets the open-serial message.
    		ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(),mainApp.res.getString("ED_writingFile"));
    		closeOutput();
    		return;
    	}
    	catch (Exception e)
    	{
    		ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(),mainApp.res.getString("ED_openSerial"));
    		closeOutput();
    		return;
    	}
    	
    	// Set only once both the file stream and the port are open; closeConnection() and isOpen()
    	// depend on it.
    	connected = true;
    	
    	//create a new Dialog box
    	progressDialog = new JDialog(mainApp, true);
    	//set title
   		progressDialog.setTitle(mainApp.res.getString("QD_in_progress"));
   		//add window listener
   		progressDialog.addWindowListener(new MxSerialReader.myWindowHandler());
   		//set resizable to false because we want the size to not change.
   		progressDialog.setResizable(false);
   		
   		//create a content pane, it's content are set later.
       	Container cp = progressDialog.getContentPane();
       	//create a new JPanel p1
       	JPanel p1 = new JPanel();
       	/*set it's layout to Grid layout. It will be a 3*1 grid, in which labels
       	 * startlabel and donelabel will be placed and a panel p2 which will be
       	 * added later which will hold the done button.
       	 */
       	p1.setLayout(new GridLayout(3,0));
       	// The empty border only adds padding around the three rows.
       	p1.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
       	cp.add(p1);
       	//new panel p2 is created which holds the done button.
       	JPanel p2 = new JPanel();
       	p2.setLayout(new FlowLayout());
       	//new JButton done is created for the dialog, and added to the panel.
       	doneButton = new JButton(mainApp.res.getString("BT_Done"));
       	p2.add(doneButton);
       	//Done button is enabled
       	//only after data has started arriving.
       	doneButton.setEnabled(startedReceiving);
       	
       	//Create a new JLabel to display startlabel.
       	startLabel = new JLabel(mainApp.res.getString("QD_START_SENDING"));
        startLabel.setHorizontalAlignment(SwingConstants.CENTER);
        //Create a new JLabel to display Done label.
        doneLabel = new JLabel(mainApp.res.getString("QD_CLICK_DONE"));
        doneLabel.setHorizontalAlignment(SwingConstants.CENTER);
        //Add the labels to the panel p1, i.e. they will be placed in p1.
        p1.add(startLabel);
        p1.add(doneLabel);
        //p2 is added in the contentpane p1.
        p1.add(p2);
        // pack() must run before setLocation so that getWidth/getHeight are real sizes for
        // centering. With the main window at x=100, width 800 and a dialog 200 wide:
        // 100+(800-200)/2 = 400.
        progressDialog.pack();
        progressDialog.setLocation(this.mainApp.getX() + (this.mainApp.getWidth() - progressDialog.getWidth())/2,	mainApp.getY()+(mainApp.getHeight() - progressDialog.getHeight())/2);
        
	   	//Add an action listener to the button Done.
	   	doneButton.addActionListener(new MxSerialReader.myActionListener());
	   	//show the dialog box and set it to modal, meaning no actions possible
	   	//in any other frame when it is open.
	   	progressDialog.setModal(true);
	   	// The dialog is modal, so this call blocks until Done or closing the window disposes it;
	   	// the frame below is built only after that.
	   	progressDialog.setVisible(true);

		// The frame is built only when Done has written the buffer to the file.
		if (!dataSaved)
			return;
		try
		{   	
 	    	//creates a new mxframe m containing the file
 	    	MxFrame m = new MxFrame(fileChooser.getSelectedFile(), mainApp);
 	    	JInternalFrame f = m.buildFrame();
			mainApp.desktop.add(f, 0);
			f.setSelected(true);
		}//end of try.
		catch (Exception e)
		{
	    	ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(),mainApp.res.getString("ED_Invalid_Data_File_"));
		}//end of catch.
	}//end of openConnection()
	
	//Close Connection does what its name says
	public void closeConnection()
	{
		/*if there is no such connection, just return.
		 */
	   	if (!connected)
	   		return;

	   	// Reached only while connected, so the port is never closed twice.
	   	serialConnection.closeConnection();
	   	//set connected to false.
	   	connected = false;
	}
	
	//closes the output file stream, if any, ignoring close errors.
	private void closeOutput()
	{
		if (os != null)
		{
			try { os.close(); } catch (IOException e) { }
			os = null;
		}
	}
	
	//returns a boolean showing whether there is a connection or not.
	public boolean isOpen()
	{
		// True only between a successful openConnection() and closeConnection().
		return connected;
	}
	
	/** serialEvent() handles serial port events. When data is available
	 * it enables the 'done' button and appends the incoming data to the buffer.
	 */
    public void serialEvent(SerialPortEvent evt) 
    {
    	int newData = -1;

    	// All other event types are ignored.
    	if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE)
    	{
    		//if startedReceiving was false, now set it to true
    		if (!startedReceiving)
    		{
    			// Only the first data event enables Done, so the user can't finish before anything
    			// has arrived.
    			startedReceiving=true;
    			//set the done button to enabled.
    			if (doneButton != null)
    				doneButton.setEnabled(true);
    		}
    		//read the data from the input stream and store it in the buffer.
    		try
            {
            	// Drains the stream until read() returns -1, and each call appends every byte that
            	// arrives.
            	while ((newData = serialConnection.is.read()) != -1)
				{
	                // Each byte becomes one char in the range 0–255, with no charset decoding.
	                receivedData.append((char) newData);
	      		}
     		}
            catch ( IOException e )
            {
            	// On a read error the data already buffered is kept, and the error is only
            	// printed.
            	System.err.println(e);
            }

    		return;
        } //end of if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE)
    }//end of serialEvent()

    /**
     * ownershipChange() is called when the port ownership changes. It notifies
     * the user when another application requests the port.
     */
    public void ownershipChange(int type) 
    {
    	// Other ownership changes are ignored.
    	if(type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED)
    		{
    			//display the appropriate error message.
    			ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(), mainApp.res.getString("ED_Port_in_use"));
    		}
    }
    
    /**class to handle button presses.
     *When done button is pressed it writes the received Data into the output file specified
     * by the user. It writes into the stream itself, and then flushes all the data
     * onto the file, thus saving it. And then closes the port and the file.
     * 
     */
	public class myActionListener implements ActionListener
   	{
    	public void actionPerformed(ActionEvent e)
    	{
            try
			{
            	// write(int) keeps the low 8 bits, so chars 0–255 go back out as the bytes that
            	// were read.
            	for (int i = 0; i < receivedData.length(); i++)
            		os.write(receivedData.charAt(i)); 
			
            	os.flush();
            	// The file is closed here on success; closeConnection() touches only the port.
            	os.close();
            	dataSaved = true;
            }//end of try
            catch (IOException ioe)
            {
				//error handler for file save problems.
				ErrorDialog.show((javax.swing.JPanel)mainApp.getContentPane(), mainApp.res.getString("ED_write_file"));
				closeOutput();
            }//end of catch
            // The port is closed even when writing the file failed.
            closeConnection();
            //disposes the dialog box.
	   	  	progressDialog.dispose();
     	}//end of actionPerformed
	}//end of myActionListener
   	
   	/**class to handle Window events. it handles the windowClosing() method
   	 */
   	public class myWindowHandler extends WindowAdapter {
   		public void windowClosing(WindowEvent e)
	   	{
	   		// Closing the window closes the port and the file without writing the buffer to the file.
	   		closeConnection();
	   		closeOutput();
	   		progressDialog.dispose();
	   	}
   	}
}//end of public class MxSerialReader implements SerialPortEventListener, CommPortOwnershipListener
