/*
 * A non-modal firmware-upgrade settings dialog with absolute layout. Its controls are filled from
 * static fields on Main. On OK it writes the choices back to Main and starts either a GaugeUserUp
 * (upgradeMode 0) or a GaugeBootUp (upgradeMode 1): it opens the connection and calls parse, or
 * shows an error dialog if the connection fails. The flash-size radio buttons are only given text,
 * bounds and a button group for gauge styles 3, 4 and 5.
 */
package com.weltatix.serial;

import com.weltatix.dak3.Main;
import com.weltatix.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UpgradeSettings extends JDialog 
{
	BorderLayout borderLayout1 = new BorderLayout();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JCheckBox verbose = new JCheckBox();
	JRadioButton smallFlash = new JRadioButton();
	JRadioButton largeFlash = new JRadioButton();
	ButtonGroup deviceType = new ButtonGroup();
	JComboBox baudSelect = new JComboBox();
	JRadioButton bootMode = new JRadioButton();
	JRadioButton userMode = new JRadioButton();
	ButtonGroup upgradeMode = new ButtonGroup();

    Main parentFrame;
    GaugeUserUp gaugeUserUp;
    GaugeBootUp gaugeBootUp;
    
	int baudIndex;

	/**
	 * The dialog is owned by a fresh, never-shown Frame. Any exception from initUI is printed, so
	 * the dialog is still built, possibly with controls left unfinished.
	 */
	private UpgradeSettings(Frame frame, String title, Main _parentFrame) 
	{
		super(frame, title, false);
        // With no layout manager, every component must get explicit bounds through setBounds, or
        // it will not be sized.
        setLayout(null);

        parentFrame = _parentFrame;

		try 
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initUI();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public UpgradeSettings(Main parentFrame) 
	{
		this(new Frame(), Main.res.getString("Upgrade_settings"), parentFrame);
	}



    private void initUI() throws Exception
    {
    	setSize(310, 170);
    	setResizable(false);
          
        // Move the window
        setLocationRelativeTo(getContentPane());
    	
    	okButton.setBounds(new Rectangle(6, 111, 76, 20));
    	okButton.setText(Main.res.getString("BT_OK"));
    	okButton.setToolTipText(Main.res.getString("Upgrade_OK"));
        okButton.addActionListener(new UpgradeSettings_okButton_actionAdapter(this));
        
    	cancelButton.setBounds(new Rectangle(207, 109, 76, 23));
    	cancelButton.setText(Main.res.getString("BT_Cancel"));
        cancelButton.addActionListener(new UpgradeSettings_cancelButton_actionAdapter(this));
        
    	verbose.setText(Main.res.getString("VerboseOutput"));
    	verbose.setBounds(new Rectangle(145, 26, 140, 23));
    	verbose.setToolTipText(Main.res.getString("Verbose_Tip"));
		verbose.setSelected(Main.upgradeVerbose);
		
		if(Main.gaugeStyle == 3 || Main.gaugeStyle == 4 || Main.gaugeStyle == 5)
        {
	    	smallFlash.setText(Main.res.getString("smallFlash_Text"));
	    	smallFlash.setToolTipText(Main.res.getString("smallFlash_ToolTipText"));
	    	smallFlash.setBounds(new Rectangle(2, 55, 132, 20));
	        // Both flash buttons share the user-mode adapter, so choosing either one rebuilds the
	        // baud list the same way the user-mode button does.
	        smallFlash.addActionListener(new UpgradeSettings_userMode_actionAdapter(this));
        
	        largeFlash.setText(Main.res.getString("largeFlash_Text"));
	        largeFlash.setToolTipText(Main.res.getString("largeFlash_ToolTipText"));
	        largeFlash.setBounds(new Rectangle(2, 80, 132, 20));
	        largeFlash.addActionListener(new UpgradeSettings_userMode_actionAdapter(this));
	        
	        deviceType.add(smallFlash);
	        deviceType.add(largeFlash);
		
			smallFlash.setSelected(!Main.bigFlashSpace);
        }
        
        // This runs outside the style check, so largeFlash.isSelected() in
        // okButton_actionPerformed matches Main.bigFlashSpace even when the flash buttons are not
        // shown.
        largeFlash.setSelected(Main.bigFlashSpace);
        		
    	bootMode.setText(Main.res.getString("Boot_Mode_Upgrade"));
    	bootMode.setToolTipText(Main.res.getString("Boot_Mode_Tip"));
    	bootMode.setBounds(new Rectangle(145, 80, 132, 19));
    	bootMode.addActionListener(new UpgradeSettings_bootMode_actionAdapter(this));
    	
    	userMode.setText(Main.res.getString("User_Mode_Upgrade"));
    	userMode.setToolTipText(Main.res.getString("User_Mode_Tip"));
    	userMode.setBounds(new Rectangle(145, 55, 132, 23));
    	userMode.addActionListener(new UpgradeSettings_userMode_actionAdapter(this));
        
        upgradeMode.add(bootMode);
        upgradeMode.add(userMode);
		
		// If Main.upgradeMode is neither 0 nor 1, both buttons stay unselected.
		userMode.setSelected(Main.upgradeMode == 0);
		bootMode.setSelected(Main.upgradeMode == 1);
			
    	baudSelect.setBounds(new Rectangle(6, 25, 115, 20));
    	baudSelect.addItem("9600");
		baudSelect.addItem("19200");
		baudSelect.addItem("38400");
		baudSelect.addItem("57600");
		baudSelect.addItem("115200");
		// Main.upgradeBaudIndex must be between -1 and 4. JComboBox throws
		// IllegalArgumentException for any index outside that range.
		baudSelect.setSelectedIndex(Main.upgradeBaudIndex);
		baudIndex = baudSelect.getSelectedIndex();

		this.getContentPane().add(baudSelect);
		this.getContentPane().add(verbose);
		this.getContentPane().add(smallFlash);
		this.getContentPane().add(largeFlash);
		this.getContentPane().add(bootMode);
		this.getContentPane().add(userMode);
		this.getContentPane().add(cancelButton);
		this.getContentPane().add(okButton);
    	
    }






	public void cancelButton_actionPerformed(ActionEvent e) 
	{
		dispose();
	}


	public void okButton_actionPerformed(ActionEvent e) 
	{
		
		// The content pane is used only as the parent component for the error dialogs.
		JPanel errorPane = (JPanel)this.getContentPane();
		
		Main.upgradeVerbose = verbose.isSelected();
		
		Main.bigFlashSpace = largeFlash.isSelected();
		Main.upgradeBaudIndex = baudSelect.getSelectedIndex();
		Main.upgradeBaudIndex = baudSelect.getSelectedIndex();

		// If neither radio button is selected, Main.upgradeMode keeps its previous value, and that
		// value still picks the branch below.
		if(userMode.isSelected())
		{
			Main.upgradeMode = 0;
		}
		else if(bootMode.isSelected())
		{
			Main.upgradeMode = 1;
		}

		if(Main.upgradeMode == 0)
		{
			gaugeUserUp = new GaugeUserUp(parentFrame);
			try 
			{
				// A false return (for example, the port is already in use) and a
				// SerialConnectionException both lead to the same ED_openSerial message.
				if(gaugeUserUp.openConnection(parentFrame))
				{
					gaugeUserUp.parse();
				}
				else
				{
					ErrorDialog.show(errorPane, Main.res.getString("ED_openSerial"));
				}
			} 
			catch (SerialConnectionException sce) 
			{
				ErrorDialog.show(errorPane, Main.res.getString("ED_openSerial"));
			}
		}
		else if(Main.upgradeMode == 1)
		{
			gaugeBootUp = new GaugeBootUp(parentFrame);
			try 
			{
				if(gaugeBootUp.openConnection(parentFrame))
				{
					gaugeBootUp.parse();
				}
				else
				{
					ErrorDialog.show(errorPane, Main.res.getString("ED_openSerial"));
				}
			} 
			catch (SerialConnectionException sce) 
			{
				ErrorDialog.show(errorPane, Main.res.getString("ED_openSerial"));
			}
		}  

		// The dialog is disposed after either branch, and also when upgradeMode matches neither,
		// so OK always closes the window.
		dispose();
	}


    public void bootMode_actionPerformed(ActionEvent e)
    {
		// The current index is saved before the list is cleared and restored afterwards. For
		// example, if 38400 (index 2) was selected, index 2 is selected again after the same five
		// rates are added back.
		baudIndex = baudSelect.getSelectedIndex();
		baudSelect.removeAllItems();
    	baudSelect.addItem("9600");
		baudSelect.addItem("19200");
		baudSelect.addItem("38400");
		baudSelect.addItem("57600");
		baudSelect.addItem("115200");
		baudSelect.setSelectedIndex(baudIndex);
	}
	
    public void userMode_actionPerformed(ActionEvent e)
    {
		// This does the same save, rebuild and restore as bootMode_actionPerformed, so the
		// selected baud rate survives switching the mode or the flash size.
		baudIndex = baudSelect.getSelectedIndex();
		baudSelect.removeAllItems();
    	baudSelect.addItem("9600");
		baudSelect.addItem("19200");
		baudSelect.addItem("38400");
		baudSelect.addItem("57600");
		baudSelect.addItem("115200");
		baudSelect.setSelectedIndex(baudIndex);
	}
}
