/*
 * Reads, writes and displays one thickness reading of a grid log. The first constructor reads a
 * header from a BinaryFile: a flags word, four thicknesses and a CRC. When the grid saves
 * graphics, it also reads a waveform snapshot with its own CRC. outputReading writes the same
 * fields back in the same order, so any change to one must be mirrored in the other. The location
 * string comes from getThisID and incAddress or from row and column arithmetic, depending on
 * grid.logType. actionPerformed builds a detail frame only when the reading is not already listed
 * in grid.openLocs, and the frame listener removes it again when the frame is closing.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Listens both for the action that opens this reading's detail frame and for that frame's
 * internal-frame events; the reading fields it fills are not declared here, so they come from
 * ReadingDfx.
 */
public class ReadingDfxThick extends ReadingDfx  implements ActionListener, InternalFrameListener
{
	/**
	 * Panel that draws the wave array; createFrame replaces it on each call.
	 */
	public DfxWavePanelThick wavePanel;
	/**
	 * The frame from the latest createFrame call; actionPerformed brings it to the front while
	 * this reading is still in grid.openLocs.
	 */
	public ReadingFrameDfxThick frame;

	public static final int BSCANwidth = 187;

	/*
	 * Constructor, reads one reading from the data file.
	 * index is the reading's position; it is also used to build the location name.
	 */
	public ReadingDfxThick(	BinaryFile dFile, 
							GridDfx _grid,
							int index) throws Exception
	{
		// The grid must be set first, because saveGraphics picks the short or full layout below
		// and logType picks how the location is built.
		grid=_grid;

		// Resetting the running CRC here makes getCRC cover exactly the flags word and the four
		// floats that follow.
		dFile.clearCRC();
		flags=
		dFile.getUnsignedInt();
		// Example: flags 0x325 gives pulseWidth 3, measureMode 2, displayMode 2 (shift binds
		// tighter than &, so it is (0x325>>1)&7) and scanModeOn true.
		pulseWidth=			(flags >> 8) & 0xf;
		measureMode= 		(flags >> 4) & 0xf;
		displayMode= 		flags >> 1 & 0x7;
		scanModeOn=			1 == (flags & 0x1);
		
		dispThickness=(float)dFile.getFloat();
		coatingThickness=(float)dFile.getFloat();
		minThickness=(float)dFile.getFloat();
		maxThickness=(float)dFile.getFloat();

		// A header CRC mismatch marks the reading deleted rather than failing the load, so a
		// damaged entry still keeps the file aligned.
		int chk=	dFile.getCRC();
		int stored=
				dFile.getUnsignedInt();

		isDeleted=
			(chk != stored);

		if(stored != 0xffff && chk != stored)
		{
			isDeleted= true;
		}
		
		// The short form holds only the header. After every 26th reading (index 25, 51, ...) come
		// 8 padding chars, which must be consumed or every later reading is read from the wrong
		// offset.
		if(!grid.saveGraphics)	//short form
		{
			if((index+1) % 26 != 0)
				;
			else
				for(int i=0;i<8;i++)	
					dFile.getChar();	//straight burn, 8 padding words
		}
		else
		{
			/*
			 * points of interest
			 */
			wave=	new int[240];
	
			/*
			 * snap-shot, initial
			 */
			dFile.clearCRC();

			// Every read from here on must match outputReading's write order field by field. One
			// missing or extra read shifts all later values and breaks the waveform CRC.
			b_StartDelay=
				dFile.getFloat();

			b_DepthWidth=					//(depth)
				dFile.getFloat();

			systemVelocity= 
				(float)dFile.getFloat();
			probeDelay=				
				dFile.getFloat();
				
			// These reads and the later unusedSpace reads only advance the file position.
			// outputReading writes zeros in their place, not the values read.
			unusedSpace=		dFile.getChar();	//bit set
			unusedSpace=		dFile.getChar();	//not used
			unusedSpace=		dFile.getChar();	//not used
			unusedSpace=		dFile.getChar();	//not used
			numGates=			dFile.getChar();
			threshold=			dFile.getChar();

			thresholdG2=		dFile.getChar();
			thresholdG3=		dFile.getChar();
			// Gate times and delays are read as longs. convertClicksToLength and SetMeasDfx later
			// turn them into lengths for display.
			widthTimeG1		=dFile.getLong();		//long int numbers
			widthTimeG2		=dFile.getLong();
			widthTimeG3		=dFile.getLong();
			startTimeG1		=dFile.getLong();
			startTimeG2		=dFile.getLong();
			startTimeG3		=dFile.getLong();
			delay			=dFile.getLong();
			waveDataStart	=dFile.getLong();
			detectTimeG1	=dFile.getLong();
			detectTimeG2	=dFile.getLong();	
			detectTimeG3	=dFile.getLong();
			zeroCross		=dFile.getFloat();
			zeroCrossG2		=dFile.getFloat();		
			zeroCrossG3		=dFile.getFloat();
			
			// The snapshot flags byte; only bit 0 (AGC) is used.
			readingFlags= dFile.getChar();

			// Only bit 0 becomes useAgc. readingFlags itself is kept so that outputReading writes
			// the byte back unchanged.
			useAgc= 1 == (readingFlags & 0x1);
			unusedSpace=		dFile.getChar();	//signal polarity, not used
			gain=				dFile.getInt();
			dispZoom=			dFile.getInt();		//dispZoom+dispSubZoom, this is whole portion
			agcMaxGain=			dFile.getInt();
			// dispSubZoom is read as a separate char after the int dispZoom; both are passed
			// together to SetMeasDfx.convertZoomToLength for the Range row.
			dispSubZoom=		dFile.getChar();	//this is partial, signed char
			unusedSpace=		dFile.getChar();	//unused, continue from above signed char
			unusedSpace=		dFile.getInt();		//not used
			currProbeIndex=		dFile.getChar();
			agcTarget=			dFile.getChar();
			damping=			dFile.getChar();
			flawFrequency=		dFile.getChar();		

			unusedSpace=		dFile.getChar();
			unusedSpace=		dFile.getChar();
			unusedSpace			=dFile.getChar();
			unusedSpace			=dFile.getChar();
	
			//mark the A-scan data/graphics
			for(int i=0;i<wave.length;i++)
				wave[i]=			dFile.getChar();

			/*
			 * end of snap-shot, initial
			 */
			chk=dFile.getCRC();
			// Unlike the header, a waveform CRC mismatch aborts the load with an exception
			// carrying the index. A stored value of 0xffff skips the check.
			stored=dFile.getUnsignedInt();
			if(stored != 0xffff)
				if(chk != stored)
			throw new Exception("Waveform CRC error, loc="+index);
			
			//general padding
			for(int i=0;i<166;i++)	
				unusedSpace=		dFile.getChar();
		}

		//prog data
		if(grid.logType==0)
		{
			// Example: logFirstID "A1" and index 3 give "A4", since getThisID increments the first
			// ID once per index step.
			location=getThisID(index, grid);
		}
		else if(grid.logType==1)
		{
			// Example: with numCols 10 and startRow and startCol 0, index 23 gives row 2 and col
			// 3, so the location is "D3".
			int row=index/grid.numCols+grid.startRow;	//y, rows
			int col=index%grid.numCols+grid.startCol;	//x, columns

			//columns past 'Z' use a doubled letter
			if(col>=26)
			{
				// Columns from 26 on are shifted back into the alphabet and the letter doubled:
				// col 27 becomes 1, giving "BB".
				col-=26;
				char h=(char)('A'+col);
				location=
				Character.toString(h)
				+Character.toString(h);	//double up
			}
			else
				location=Character.toString((char)('A'+col));

			// Rows are shown 1-based, so row 2 becomes "3".
			location+=Integer.toString(row+1);	//1 based
		}
	}
	/*
	 * blank Acan
	 */
	public ReadingDfxThick(GridDfx _grid, int index)
	{
		// A blank reading still gets a 240-entry wave so the wave panel has data to draw; its
		// values are all zero.
		wave= 	new int[240];

		grid=		 	_grid;
		// Marked deleted so that outputReading writes only the deleted mark for it.
		isDeleted=true;
	}
	/*
	 * output
	 */
	public void outputReading(BinaryFile dFile, int index) throws Exception
	{
		// A deleted reading is written as a run of 0xff chars in place of its fields. The short
		// form writes 20 of them, plus the 8 padding chars after every 26th index; the full form
		// writes 528. Nothing else is written for that reading.
		if(isDeleted)
		{
			if(!grid.saveGraphics)
			{
				for(int i=0;i<20;i++)	//DELETED MARK!
					dFile.putChar((char)0xff);

				if((index+1) % 26 != 0)
					;
				else
					for(int i=0;i<8;i++)	dFile.putChar((char)0xff);
			}
			else
			{
				for(int i=0;i<528;i++)	//DELETED MARK!
					dFile.putChar((char)0xff);
			}

			return;
		}

		// The CRC is reset so the value written below covers only the flags word and the four
		// floats, matching what the reader checks.
		dFile.clearCRC();

		// The raw flags word is written, not the decoded pulseWidth, measureMode, displayMode and
		// scanModeOn. Changing those fields alone does not change the file.
		dFile.putInt(flags);	
		dFile.putFloat(dispThickness);	//this is visual
		dFile.putFloat(coatingThickness);
		dFile.putFloat(minThickness);
		dFile.putFloat(maxThickness);

		// The CRC of the header just written; the reader recomputes it over the same five values
		// and compares.
		dFile.putInt(dFile.getCRC());
		//full form, WORD alignments
		if(grid.saveGraphics)
		{
			//snap-shot, initial--------------
			dFile.clearCRC();

			//points of interest
			dFile.putFloat(b_StartDelay);
			dFile.putFloat(b_DepthWidth);
			dFile.putFloat(systemVelocity);
			dFile.putFloat(probeDelay);

			// The four bit-set chars the reader skips are written as zeros.
			for(int i=0;i<4;i++)
				dFile.putChar((char)0);	//bit set, not used
			dFile.putChar((char)numGates);	
			dFile.putChar((char)threshold);
			dFile.putChar((char)thresholdG2);
			dFile.putChar((char)thresholdG3);
			dFile.putLong(widthTimeG1);	
			dFile.putLong(widthTimeG2);
			dFile.putLong(widthTimeG3);
			dFile.putLong(startTimeG1);
			dFile.putLong(startTimeG2);
			dFile.putLong(startTimeG3);	
			dFile.putLong(delay);
			dFile.putLong(waveDataStart);
			dFile.putLong(detectTimeG1);
			dFile.putLong(detectTimeG2);	
			dFile.putLong(detectTimeG3);
			dFile.putFloat(zeroCross);
			dFile.putFloat(zeroCrossG2);	
			dFile.putFloat(zeroCrossG3);
			
			// The byte read earlier is written back as is; useAgc is not re-encoded into it.
			dFile.putChar((char)readingFlags);
				
			dFile.putChar((char)0);	//signal polarity
			dFile.putInt(gain);
			dFile.putInt((int)dispZoom);	//dispZoom+dispSubZoom
			dFile.putInt(agcMaxGain);
			dFile.putChar((char)dispSubZoom);	
			dFile.putChar((char)0);	//unused
			dFile.putInt(0);	//not used
			dFile.putChar((char)currProbeIndex);
			dFile.putChar((char)agcTarget);
			dFile.putChar((char)damping);
			dFile.putChar((char)flawFrequency);
			for(int i=0;i<4;i++)
				dFile.putChar((char)0);
			
			//scan data
			for(int i=0;i<wave.length;i++)
				dFile.putChar((char)wave[i]);
				
			//end of init-------------------------------
			dFile.putInt(dFile.getCRC());

			//remainder WORD alignment
			for(int i=0;i<166;i++)
				dFile.putChar((char)0xff);	//padding
		}
		else if((index+1) % 26 == 0)
		{
			// The short form's 8 padding words after every 26th reading, as the reader expects.
			for(int i=0;i<8;i++)	dFile.putChar((char)0xff);
		}
	}
    /*
     * frame stuff
     */
    private JInternalFrame createFrame()
    {
    	// yLoc is the top edge of the next label row. Each block below adds vSpacer after its row,
    	// and the final frame height is yLoc+60.
    	int yLoc=200;
		int vSpacer=12;
		int hSpacer=110;

    	// A new wave panel and frame are built on every call and stored in the fields, replacing
    	// the previous ones.
    	wavePanel=new DfxWavePanelThick(this);
    	wavePanel.setBorder(
    		BorderFactory.createEtchedBorder());

		frame= new ReadingFrameDfxThick(
			this,Main.res.getString("LB_Loc")+location
			,false
			,true
			,false
			,true);

        Container frameContentPane=frame.getContentPane();

        frame.setTitle(Main.res.getString("LB_Loc")+location);
		frame.setResizable(true);

        // With no layout manager, every component must get explicit bounds, or it is not shown.
        frameContentPane.setLayout(null);
        frameContentPane.add(wavePanel);	//the wave graphic
        
        JLabel t1=new JLabel(
		Main.res.getString("LB_Grid"));
		t1.setBounds(20,0,150,20);
		frameContentPane.add(t1);

        JLabel t2=new JLabel(
		grid.nameLog);
		t2.setBounds(20,14,250,20);
		frameContentPane.add(t2);
		
		// The base thickness row is shown for every measure mode except 4.
		if(measureMode != 4)
		{
			JLabel t3=new JLabel("Base Mat'l: ");
			t3.setBounds(20,yLoc,250,40);
			t3.setFont(new Font("SansSerif", Font.BOLD,14));
			frameContentPane.add(t3);
			
			JLabel t4=new JLabel();
			t4.setText(Main.formatLength(dispThickness)
						+(Main.isMetric? "  MM":"  IN"));
			t4.setBounds(hSpacer,yLoc,250,40);
			t4.setFont(new Font("SansSerif", Font.BOLD,14));
			frameContentPane.add(t4);
			
			yLoc+=vSpacer;
		}
		// Modes 1 and 4 show a coating row. Mode 4 formats it with formatCoatOnly, mode 1 with
		// formatLength.
		if(measureMode == 1 || measureMode == 4)
		{
			JLabel coatLabel=new JLabel();
			coatLabel.setText("Coating:");
			
			JLabel valueLabel;
			if(measureMode == 4)
			{
				valueLabel=new JLabel(
				Main.formatCoatOnly(coatingThickness));
			}
			else
				valueLabel=new JLabel(
				Main.formatLength(coatingThickness));
			
			coatLabel.setBounds(20,yLoc,150,40);
			coatLabel.setFont(new Font("SansSerif", Font.BOLD,14));
			valueLabel.setBounds(hSpacer,yLoc,150,40);
			valueLabel.setFont(new Font("SansSerif", Font.BOLD,14));
			frameContentPane.add(coatLabel);
			frameContentPane.add(valueLabel);
			
			yLoc+=+vSpacer;
		}

		// Two extra spacers leave a gap between the large thickness rows and the detail rows.
		yLoc+=vSpacer;
		yLoc+=vSpacer;
		if(scanModeOn)
		{
			JLabel minThickness_L=new JLabel();
			JLabel minThickness_V=new JLabel();
			minThickness_L.setText("Minimum:");
			minThickness_V.setText(
			Main.formatLength(minThickness));
			minThickness_L.setBounds(20,yLoc,150,20);
			minThickness_V.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(minThickness_L);
			frameContentPane.add(minThickness_V);
			yLoc+=vSpacer;

			JLabel maxThickness_L=new JLabel();
			JLabel maxThickness_V=new JLabel();
			maxThickness_L.setText("Maximum:");
			maxThickness_V.setText(
			Main.formatLength(maxThickness));
			maxThickness_L.setBounds(20,yLoc,150,20);
			maxThickness_V.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(maxThickness_L);
			frameContentPane.add(maxThickness_V);
			yLoc+=vSpacer;
		}

		JLabel t5=new JLabel();
		JLabel t6=new JLabel();
		t5.setText("Measure Mode:");
		t6.setText(SetupDfx.measType(measureMode));
		t5.setBounds(20,yLoc,150,20);
		t6.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(t5);
		frameContentPane.add(t6);
		yLoc+=vSpacer;

		JLabel t9=new JLabel();
		JLabel t10=new JLabel();
		t9.setText("Display Mode:");
		t10.setText(ascanType());
		t9.setBounds(20,yLoc,150,20);
		t10.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(t9);
		frameContentPane.add(t10);
		yLoc+=vSpacer;
	
		//scan mode
		if(Main.st.isEng())
		{
			JLabel t5x=new JLabel();
			JLabel t6x=new JLabel();
			t5x.setText("Scan Mode:");
			t6x.setText(scanModeOn+"");
			t5x.setBounds(20,yLoc,150,20);
			t6x.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t5x);
			frameContentPane.add(t6x);
			yLoc+=vSpacer;
		}
		// bscan
		if(displayMode == 4)//B-scan
		{
			JLabel bs_s=new JLabel();
			JLabel bs_e=new JLabel();
			bs_s.setText("BScan Start:");
			bs_e.setText(Main.formatLength(b_StartDelay));
			bs_s.setBounds(20,yLoc,150,20);
			bs_e.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(bs_s);
			frameContentPane.add(bs_e);
			yLoc+=vSpacer;

			JLabel bs_sa=new JLabel();
			JLabel bs_ea=new JLabel();
			bs_sa.setText("BScan Depth:");
			bs_ea.setText(Main.formatLength(b_DepthWidth));
			bs_sa.setBounds(20,yLoc,150,20);
			bs_ea.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(bs_sa);
			frameContentPane.add(bs_ea);
			yLoc+=vSpacer;
		}
		//a-scan
		else
		{
			JLabel t5a=new JLabel();
			JLabel t6a=new JLabel();
			t5a.setText("Delay:");
			
			t6a.setText(
			SetMeasDfx.convertDelayToLength(	delay
												,systemVelocity
												,probeDelay));
			t5a.setBounds(20,yLoc,150,20);
			t6a.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t5a);
			frameContentPane.add(t6a);
			yLoc+=vSpacer;

			JLabel t5b=new JLabel();
			JLabel t6b=new JLabel();
			t5b.setText("Range:");
			t6b.setText(
			SetMeasDfx.convertZoomToLength(dispZoom, dispSubZoom, systemVelocity));
			t5b.setBounds(20,yLoc,150,20);
			t6b.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t5b);
			frameContentPane.add(t6b);
			yLoc+=vSpacer;
		}
		JLabel t5v=new JLabel();
		JLabel t6v=new JLabel();
		t5v.setText("Velocity:");
		t6v.setText(SetupDfx.velocity(systemVelocity));
		t5v.setBounds(20,yLoc,150,20);
		t6v.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(t5v);
		frameContentPane.add(t6v);
		yLoc+=vSpacer;

		if(Main.st.isEng())
		{
			JLabel t11va=new JLabel();
			JLabel t12va=new JLabel();
			t11va.setText("Probe Zero:");
			t12va.setText(
				Main.formatLength(probeDelay));
			t11va.setBounds(20,yLoc,150,20);
			t12va.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t11va);
			frameContentPane.add(t12va);
			yLoc+=vSpacer;

			JLabel t11=new JLabel();
			JLabel t12=new JLabel();
			t11.setText("Num. Gates:");
			t12.setText(numGates+"");
			t11.setBounds(20,yLoc,150,20);
			t12.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t11);
			frameContentPane.add(t12);
			yLoc+=vSpacer;
	
			JLabel agcOn=new JLabel();
			JLabel agcOnV=new JLabel();
			agcOn.setText("AGC On:");
			agcOnV.setText(useAgc+"");
			agcOn.setBounds(20,yLoc,150,20);
			agcOnV.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(agcOn);
			frameContentPane.add(agcOnV);
			yLoc+=vSpacer;
		}

		// With AGC on, target and maximum gain are shown instead of the fixed gain.
		if(useAgc)
		{
			JLabel agc_Thresh=new JLabel();
			JLabel agc_ThreshV=new JLabel();
			agc_Thresh.setText("AGC Target:");
			agc_ThreshV.setText(SetupDfx.thresholdThick(agcTarget));
			agc_Thresh.setBounds(20,yLoc,150,20);
			agc_ThreshV.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(agc_Thresh);
			frameContentPane.add(agc_ThreshV);
			yLoc+=vSpacer;

			JLabel agc_Max=new JLabel();
			JLabel agc_MaxV=new JLabel();
			agc_Max.setText("AGC Max Gain:");
			agc_MaxV.setText(SetMeasDfx.gainThick(agcMaxGain));
			agc_Max.setBounds(20,yLoc,150,20);
			agc_MaxV.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(agc_Max);
			frameContentPane.add(agc_MaxV);
			yLoc+=vSpacer;
		}
		else
		{
			JLabel t7=new JLabel();
			JLabel t8=new JLabel();
			t7.setText("Gain:");
			t8.setText(SetMeasDfx.gainThick(gain));
			t7.setBounds(20,yLoc,150,20);
			t8.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t7);
			frameContentPane.add(t8);
			yLoc+=vSpacer;
		}

		JLabel tInputs=new JLabel();
		JLabel tInputsV=new JLabel();
		tInputs.setText("Trans. Num.:");
		// currProbeIndex is stored 0-based and shown 1-based.
		tInputsV.setText((currProbeIndex+1)+"");
		tInputs.setBounds(20,yLoc,150,20);
		tInputsV.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(tInputs);
		frameContentPane.add(tInputsV);
		yLoc+=vSpacer;

		JLabel t13=new JLabel();
		JLabel t14=new JLabel();
		t13.setText("Gate Start:");
		t14.setText(
		SetMeasDfx.convertDelayToLength(	startTimeG1
											,systemVelocity
											,probeDelay));
		t13.setBounds(20,yLoc,150,20);
		t14.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(t13);
		frameContentPane.add(t14);
		yLoc+=vSpacer;

		JLabel thresh=new JLabel();
		JLabel threshV=new JLabel();
		thresh.setText("Threshold:");
		threshV.setText(SetupDfx.thresholdThick(threshold));
		thresh.setBounds(20,yLoc,150,20);
		threshV.setBounds(hSpacer,yLoc,150,20);
		frameContentPane.add(thresh);
		frameContentPane.add(threshV);
		yLoc+=vSpacer;
		
		if(Main.st.isEng())
		{
			JLabel t15=new JLabel();
			JLabel t16=new JLabel();
			t15.setText("Delay:");
			t16.setText(convertClicksToLength(delay));
			t15.setBounds(20,yLoc,150,20);
			t16.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t15);
			frameContentPane.add(t16);
			yLoc+=vSpacer;

			JLabel t17=new JLabel();
			JLabel t18=new JLabel();
			t17.setText("Wave Start:");
			t18.setText(convertClicksToLength(waveDataStart));
			t17.setBounds(20,yLoc,150,20);
			t18.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t17);
			frameContentPane.add(t18);
			yLoc+=vSpacer;

			JLabel t19=new JLabel();
			JLabel t20=new JLabel();
			t19.setText("Gate Start:");
			t20.setText(
			SetMeasDfx.convertClicksToLength(startTimeG1, systemVelocity, probeDelay));
			t19.setBounds(20,yLoc,150,20);
			t20.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t19);
			frameContentPane.add(t20);
			yLoc+=vSpacer;

			JLabel t21=new JLabel();
			JLabel t22=new JLabel();
			t21.setText("Gate Stop:"); 
			t22.setText(convertClicksToLength(widthTimeG1));
			t21.setBounds(20,yLoc,150,20);
			t22.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t21);
			frameContentPane.add(t22);
			yLoc+=vSpacer;

			JLabel t23=new JLabel();
			JLabel t24=new JLabel();
			t23.setText("Detect Time:");
			t24.setText(
			convertClicksToLength(detectTimeG1));
			t23.setBounds(20,yLoc,150,20);
			t24.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t23);
			frameContentPane.add(t24);
			yLoc+=vSpacer;

			JLabel t25=new JLabel();
			JLabel t26=new JLabel();
			t25.setText("Zero Cross:");
			t26.setText(Main.formatLength(zeroCross));
			t25.setBounds(20,yLoc,150,20);
			t26.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t25);
			frameContentPane.add(t26);
			yLoc+=vSpacer;
		}
		
		// Gate 2 rows appear only when numGates is above 1, and gate 3 rows only when it is above
		// 2.
		if(numGates > 1)
		{
			JLabel t13v=new JLabel();	
			JLabel t14v=new JLabel();
			t13v.setText("Gate 2 Start:");
			t14v.setText(
			SetMeasDfx.convertDelayToLength(	startTimeG2
												,systemVelocity
												,probeDelay));
			t13v.setBounds(20,yLoc,150,20);
			t14v.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(t13v);
			frameContentPane.add(t14v);
			yLoc+=vSpacer;

			if(Main.st.isEng())
			{
				JLabel t19v=new JLabel();
				JLabel t20v=new JLabel();
				t19v.setText("Gate 2 Stop:");
				t20v.setText(convertClicksToLength(widthTimeG2));
				t19v.setBounds(20,yLoc,150,20);
				t20v.setBounds(hSpacer,yLoc,150,20);
				frameContentPane.add(t19v);
				frameContentPane.add(t20v);
				yLoc+=vSpacer;

				JLabel t23v=new JLabel();
				JLabel t24v=new JLabel();
				t23v.setText("Detect Time G2:");
				t24v.setText(convertClicksToLength(detectTimeG2));
				t23v.setBounds(20,yLoc,150,20);
				t24v.setBounds(hSpacer,yLoc,150,20);
				frameContentPane.add(t23v);
				frameContentPane.add(t24v);
				yLoc+=vSpacer;

				JLabel t25v=new JLabel();
				JLabel t26v=new JLabel();
				t25v.setText("Zero Cross G2:");
				t26v.setText(Main.formatLength(zeroCrossG2));
				t25v.setBounds(20,yLoc,150,20);
				t26v.setBounds(hSpacer,yLoc,150,20);
				frameContentPane.add(t25v);
				frameContentPane.add(t26v);
				yLoc+=vSpacer;
			}
			
			JLabel tshld_v=new JLabel();
			JLabel tshldV_v=new JLabel();
			tshld_v.setText("Threshold G2:");
			tshldV_v.setText(SetupDfx.thresholdThick(thresholdG2));
			tshld_v.setBounds(20,yLoc,150,20);
			tshldV_v.setBounds(hSpacer,yLoc,150,20);
			frameContentPane.add(tshld_v);
			frameContentPane.add(tshldV_v);
			yLoc+=vSpacer;
			
			if(numGates > 2)
			{
				if(Main.st.isEng())
				{
					JLabel tak_sa=new JLabel();
					JLabel tak_sav=new JLabel();
					tak_sa.setText("Gate 3 Start:");
					tak_sav.setText(convertClicksToLength(startTimeG3));
					tak_sa.setBounds(20,yLoc,150,20);
					tak_sav.setBounds(hSpacer,yLoc,150,20);
					frameContentPane.add(tak_sa);
					frameContentPane.add(tak_sav);
					yLoc+=vSpacer;

					JLabel tak_ta=new JLabel();
					JLabel tak_tav=new JLabel();
					tak_ta.setText("Gate 3 Stop:");
					tak_tav.setText(convertClicksToLength(widthTimeG3));
					tak_ta.setBounds(20,yLoc,150,20);
					tak_tav.setBounds(hSpacer,yLoc,150,20);
					frameContentPane.add(tak_ta);
					frameContentPane.add(tak_tav);
					yLoc+=vSpacer;

					JLabel tak_dt=new JLabel();
					JLabel tak_dtv=new JLabel();
					tak_dt.setText("Detect Time G3:");
					tak_dtv.setText(convertClicksToLength(detectTimeG3));
					tak_dt.setBounds(20,yLoc,150,20);
					tak_dtv.setBounds(hSpacer,yLoc,150,20);
					frameContentPane.add(tak_dt);
					frameContentPane.add(tak_dtv);
					yLoc+=vSpacer;
				
					JLabel tak_zc=new JLabel();
					JLabel tak_zcV=new JLabel();
					tak_zc.setText("Zero Cross G3:");
					tak_zcV.setText(Main.formatLength(zeroCrossG3));
					tak_zc.setBounds(20,yLoc,150,20);
					tak_zcV.setBounds(hSpacer,yLoc,150,20);
					frameContentPane.add(tak_zc);
					frameContentPane.add(tak_zcV);
					yLoc+=vSpacer;
				}

				JLabel tt_shld=new JLabel();
				JLabel tt_shldV=new JLabel();
				tt_shld.setText("Threshold G3:");
				tt_shldV.setText(SetupDfx.thresholdThick(thresholdG3));
				tt_shld.setBounds(20,yLoc,150,20);
				tt_shldV.setBounds(hSpacer,yLoc,150,20);
				frameContentPane.add(tt_shld);
				frameContentPane.add(tt_shldV);
				yLoc+=vSpacer;
			}
		}

		//general correction
		yLoc+=5;

		if(displayMode == 4)//bscan
		{
			//panel
			wavePanel.setBounds(30,40,188,110);
		
			//graticules
			gratOne=
			new JLabel(Main.formatLabel(b_StartDelay));
			// The six graticule labels mark start plus k/5 of the depth for k from 0 to 5.
			// Example: start 0.5 and depth 1.0 give 0.5, 0.7, 0.9, 1.1, 1.3 and 1.5.
			gratTwo=
			new JLabel(Main.formatLabel(b_StartDelay+(1.0*b_DepthWidth/5)));
			gratThree=
			new JLabel(Main.formatLabel(b_StartDelay+(2.0*b_DepthWidth/5)));
			gratFour=
			new JLabel(Main.formatLabel(b_StartDelay+(3.0*b_DepthWidth/5)));
			gratFive=
			new JLabel(Main.formatLabel(b_StartDelay+(4.0*b_DepthWidth/5)));
			gratSix=
			new JLabel(Main.formatLabel(
				b_StartDelay+(b_DepthWidth)));

			// Labels sit 20 pixels apart, from y 35 to 135, beside the B-scan panel placed at y
			// 40.
			gratOne.setBounds(3,35,60,10);
			gratTwo.setBounds(3,55,60,10);
			gratThree.setBounds(3,75,60,10);
			gratFour.setBounds(3,95,60,10);
			gratFive.setBounds(3,115,60,10);
			gratSix.setBounds(3,135,60,10);
		
			frameContentPane.add(gratOne);
			frameContentPane.add(gratTwo);
			frameContentPane.add(gratThree);
			frameContentPane.add(gratFour);
			frameContentPane.add(gratFive);
			frameContentPane.add(gratSix);
		
			Font small=new Font("SANS_SERIF",Font.PLAIN,10);
			gratOne.setFont(small);
			gratTwo.setFont(small);
			gratThree.setFont(small);
			gratFour.setFont(small);
			gratFive.setFont(small);
			gratSix.setFont(small);
		}
		else	//a-scan
			wavePanel.setBounds(10,40,240,170);
	
		//determine frame size
		if(displayMode == 4)
			frame.setSize(245,yLoc+60);	//width particular to bscan
		else
			frame.setSize(275,yLoc+60);	
		// Each new frame is offset 20 pixels further down and right than the last, so stacked
		// frames stay visible.
		frame.setLocation(numOpenReadings*20, numOpenReadings*20);

		frame.setFrameIcon(new ImageIcon(
		StringTable.class.getResource(Main.st.tinyIconName())));

		// The counter wraps to 0 once it exceeds 6, so offsets cycle through seven positions, 0 to
		// 120 pixels.
		numOpenReadings++;
		if(numOpenReadings > 6)
			numOpenReadings=0;

		// Registering in openLocs is what stops actionPerformed from building a second frame for
		// this reading.
		grid.openLocs.addElement(this);
		frame.setVisible(true);
		frame.addInternalFrameListener(this);

		return frame;
    }
	/*
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent e)
	{
		// If the reading is already open, its frame is raised. Otherwise a new frame is built and
		// added to the grid's desktop pane.
		if(grid.openLocs.contains(this))
		{
			frame.moveToFront();
		}
		else
		{
			ReadingFrameDfxThick f= 
			(ReadingFrameDfxThick)
			createFrame();
			grid.getDesktopPane().add(f,0);
		}
	}
	/**
	 * Example: 1000 clicks at systemVelocity 200000 gives 1000*1e-8*200000/2 = 1.0 in inch mode,
	 * or 25.4 in metric mode, before formatting.
	 */
	public String convertClicksToLength(long clicks)
	{
		double theLength=0;

		//clicks times wave-velocity
		if(Main.isMetric)
			theLength=clicks*1e-8*25.4	//mm
				*(systemVelocity)/2;	//half as traveled twice
		else
			theLength=clicks*1e-8
				*(systemVelocity)/2;
			
		return Main.formatLength(theLength);
	}

	public String polarityType()
	{
		// A threshold up to Byte.MAX_VALUE (127) reports positive polarity; anything above reports
		// negative.
		if(threshold <= Byte.MAX_VALUE)
			return 
			Main.res.getString("STAT_Pos");
		else
			return 
			Main.res.getString("STAT_Neg");
	}
	/*************************
	 * internal frame stuff
	 */
	public void internalFrameClosing(InternalFrameEvent e)
	{
		// Removing the reading when its frame closes lets the next action build a new frame.
		grid.openLocs.remove(this);
	}
	public void internalFrameClosed(InternalFrameEvent e)
	{}
	   
	public void internalFrameOpened(InternalFrameEvent e){}
	
	public void internalFrameIconified(InternalFrameEvent e)
	{}
	public void internalFrameDeiconified(InternalFrameEvent e)
	{}
	public void internalFrameActivated(InternalFrameEvent e){}
	public void internalFrameDeactivated(InternalFrameEvent e){}

	/*
	 * ID stuff
	 */
	public static String getThisID(int atLoc, GridDfx grid)
	{
		// Returns an empty ID when atLoc is beyond grid.dataYEnd or when no first ID is set.
		String ID="";
		String prevID="";
		if(grid.dataYEnd < atLoc)
			ID="";
		else if(grid.logFirstID.equals(""))
			ID="";
		else
		{
			ID=new String(grid.logFirstID);
			// When an increment fails, incAddress returns an empty string and ID keeps its last
			// value. Later steps then retry from that same value.
			for(int i=0;i<atLoc;i++)
			{
				String newID=incAddress(ID);
				if(!newID.equals(""))
				{
					ID=new String(newID);
				}
			}
		}
		
		return ID;
	}
	public static String incAddress(String address)
	{
		//returns incremented address, or an empty string on overflow or an unsupported character
		boolean ok=true;
		boolean keepGoing=true;
		char theChar;
		char chars[];
		int index;
		int minVal;
		int maxVal;
		
		//make editable buffer
		chars=address.toCharArray();
		// An empty address skips the loop with ok still true, so the result is the empty string.
		if(chars.length == 0)
		{
			index=-1;
			theChar=' ';
			keepGoing=false;
		}
		else
		{
			index=chars.length-1;
			theChar=chars[index];	//back to front, there is a last char
		}
			
		// Scans from the last char toward the first. Each digit or capital letter is incremented
		// within its own range, and a carry moves one position left.
		while(keepGoing && index >= 0 && ok)
		{
			if(theChar >= '0' && theChar <= '9')
			{
				minVal='0';
				maxVal='9';
			}
			else if(theChar >= 'A' && theChar <= 'Z')	//just letters
			{
				minVal='A';
				maxVal='Z';
			}
			else
			{
				// Any char that is not a digit or a capital letter sets ok false, so the result is
				// an empty string.
				minVal='0';
				maxVal='z';
				ok=false;
			}
			
			if(ok)
			{
				// Example: "A9" sets the last char to '0', carries into 'A', which becomes 'B',
				// giving "B0". "Z9" carries past the first char, so ok becomes false and the
				// result is empty.
				if(theChar < maxVal)
				{
					//increment and end loop
					theChar++;
					chars[index]=theChar;
					keepGoing=false;
				}
				//not < maxVal
				else
				{
					//overflow, keep going
					chars[index]=(char)minVal;
		
					if(index > 0)
					{
						index--;
						theChar=chars[index];
					}
					else
					{
						ok=false;

					}
				}
			}
		}
		
		String returnString="";
		// On success, the edited buffer keeps the input length; an overflow never adds a new
		// leading char.
		if(ok)
			returnString=String.valueOf(chars);
		
		return returnString;
	}
}
