/*
 * Draws one thickness reading on a light grey panel, as a waveform with its measurement gates, a
 * bar plot or a large number, chosen by reading.displayMode. The constructor turns each gate's
 * start, stop, detect and zero-cross times into pixel columns once through
 * reading.scaleTimeToPixel, so later changes to those times are not shown until a new panel is
 * built. paintComponent picks the view and, for waveform views, calls paintGraph for the trace and
 * red gate markers, then adds blue zero-cross lines.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

class DfxWavePanelThick extends JPanel
{
	public ReadingDfxThick reading;
	int gateOneStart;
	int gateOneStop;
	int gateOneDetect;
	int gateOneZero;
	int gateTwoStart;
	int gateTwoStop;
	int gateTwoDetect;
	int gateTwoZero;
	int gateThreeStart;
	int gateThreeStop;
	int gateThreeDetect;
	int gateThreeZero;
	/**
	 * GATE_OFFSET is 0, so the subtract-then-add around start and detect pixels leaves them
	 * unchanged; detect times are moved 1 and zero-cross times 4 time units later before scaling.
	 */
	final int GATE_OFFSET = 0;
	final int DECT_OFFSET = 1;
	final int ZERO_OFFSET = 4;
	/**
	 * Column used as a gate's stop when it has no width and to push gates 2 and 3 aside; it lies
	 * right of the 240-pixel grid drawn in paintComponent.
	 */
	private final int maxPixel = 500;

	public DfxWavePanelThick(ReadingDfxThick reading)
	{
		this.reading = reading;
		setOpaque(true);
		setBackground(Color.lightGray);
		gateOneStart = reading.scaleTimeToPixel(reading.startTimeG1-GATE_OFFSET)+GATE_OFFSET;
		gateOneDetect = reading.scaleTimeToPixel(reading.detectTimeG1+DECT_OFFSET)+GATE_OFFSET;
		gateOneZero= reading.scaleTimeToPixel(reading.detectTimeG1+(long)reading.zeroCross+ZERO_OFFSET);
		// A width of zero makes the gate run to column 500 instead of ending at start plus width.
		if (reading.widthTimeG1 == 0)
			gateOneStop = maxPixel;
		else 
			gateOneStop = reading.scaleTimeToPixel(reading.startTimeG1+reading.widthTimeG1);
		gateTwoStart = reading.scaleTimeToPixel(reading.startTimeG2-GATE_OFFSET)+GATE_OFFSET;
		gateTwoDetect = reading.scaleTimeToPixel(reading.detectTimeG2+DECT_OFFSET)+GATE_OFFSET;
		gateTwoZero= reading.scaleTimeToPixel(reading.detectTimeG2+(long)reading.zeroCross+ZERO_OFFSET);
		if (reading.widthTimeG2 == 0)
			gateTwoStop = maxPixel;
		else 
			gateTwoStop = reading.scaleTimeToPixel(reading.startTimeG2+reading.widthTimeG2);
		gateThreeStart = reading.scaleTimeToPixel(reading.startTimeG3-GATE_OFFSET)+GATE_OFFSET;
		gateThreeDetect = reading.scaleTimeToPixel(reading.detectTimeG3+DECT_OFFSET)+GATE_OFFSET;
		gateThreeZero= reading.scaleTimeToPixel(reading.detectTimeG3+(long)reading.zeroCross+ZERO_OFFSET);
		if (reading.widthTimeG3 == 0)
			gateThreeStop = maxPixel;
		else 
			gateThreeStop = reading.scaleTimeToPixel(reading.startTimeG3+reading.widthTimeG3);
		// In measure modes 0 to 2, a gate 1 detection moves every gate 2 and 3 position to column
		// 500, and a gate 2 detection does the same for gate 3, so only gates up to the first
		// detection stay in the drawn area.
		if ((reading.measureMode == 0) || (reading.measureMode == 1) || (reading.measureMode == 2))
		{
			if (reading.detectTimeG1 != 0)
			{
				gateTwoStop = maxPixel;
				gateTwoStart = maxPixel;
				gateTwoDetect = maxPixel;
				gateTwoZero = maxPixel;
				gateThreeStop = maxPixel;
				gateThreeStart = maxPixel;
				gateThreeDetect = maxPixel;
				gateThreeZero = maxPixel;
			}	
			if (reading.detectTimeG2 != 0)
			{
				gateThreeStop = maxPixel;
				gateThreeStart = maxPixel;
				gateThreeDetect = maxPixel;
				gateThreeZero = maxPixel;
			}	
		}							
		
	}
	public void paintGraph(Graphics g)
	{
		int thresX, thresY, thresX2, thresY2;
		g.setColor(Color.green.darker());
		
		// The loop stops one short of the end because mode 0 joins each sample to the next;
		// display modes other than 0 to 2 draw no trace. Mode 0 halves the sample and scales 128
		// to 170 pixels in integer steps: 200 gives 100*170/128 = 132. Modes 1 and 2 draw a bar
		// from that height to row 170, flipping the sample first when threshold is 127 or more, so
		// 200 becomes 56*170/128 = 74.
		for (int i = 0; i < reading.wave.length - 1; i++)
		{
			switch(reading.displayMode)
			{
				case 0:
					g.drawLine(i, reading.wave[i]/2*170/128, i+1, reading.wave[i+1]/2*170/128);
					break;
				case 1:
				case 2:
					if (reading.threshold >= 127)
					{
						g.drawLine(i, (256-reading.wave[i])*170/128, i, 170);
					}
					else
					{
						g.drawLine(i, reading.wave[i]*170/128, i, 170);
					}
			}
			
		}

		// Threshold heights use the same scaling as the trace so markers line up with it; outside
		// mode 0 a threshold below 127 is used as is, otherwise as 256 minus it. The thresX
		// offsets are always 0.
		if (reading.displayMode == 0)
		{
			thresX = 0;
			thresY = reading.threshold/2 * 170/128;
		}
		else
		{
			thresX = 0;
			if (reading.threshold < 127)
			{
				thresY = reading.threshold * 170/128;
			}
			else
			{
				thresY = (256 - reading.threshold) * 170/128;
			}
		}
		if (reading.displayMode == 0)
		{
			thresX2 = 0;
			thresY2 = reading.thresholdG2/2 * 170/128;
		}
		else
		{
			thresX2 = 0;
			// Whether the gate 2 and gate 3 thresholds are flipped is decided by the gate 1
			// threshold, not by thresholdG2 or thresholdG3.
			if (reading.threshold < 127)
			{
				thresY2 = reading.thresholdG2 * 170/128;
			}
			else
			{
				thresY2 = (256 - reading.thresholdG2) * 170/128;
			}
		}
		
		int thresX3, thresY3;
		
		if (reading.displayMode == 0)
		{
			thresX3 = 0;
			thresY3 = reading.thresholdG3/2 * 170/128;
		}
		else
		{
			thresX3 = 0;
			if (reading.threshold < 127)
			{
				thresY3 = reading.thresholdG3 * 170/128;
			}
			else
			{
				thresY3 = (256 - reading.thresholdG3) * 170/128;
			}
		}
		g.setColor(Color.red);
		// A detected gate runs from start to detect column with a tick at the start and three
		// shrinking strokes (6, 4 and 2 pixels) just left of the detect column as an arrowhead;
		// this form needs the detect column to lie before the stop column.
		if (reading.detectTimeG1  != 0 && gateOneDetect < gateOneStop)
		{
      g.drawLine(gateOneStart+thresX, thresY, gateOneDetect+thresX, thresY);
			g.drawLine(gateOneStart+thresX, thresY+2, gateOneStart+thresX, thresY-2);
			g.drawLine(gateOneDetect+thresX-3, thresY+3, gateOneDetect+thresX-3, thresY-3);
			g.drawLine(gateOneDetect+thresX-2, thresY+2, gateOneDetect+thresX-2, thresY-2);
			g.drawLine(gateOneDetect+thresX-1, thresY+1, gateOneDetect+thresX-1, thresY-1);
		}
		else
		{      
			// Without a gate 1 detection, mode 3 ends the gate 1 line with a vertical step from
			// its threshold height to gate 2's, joining the gates; other modes put a tick at the
			// stop.
			if (reading.measureMode == 3)
			{   
				g.drawLine(gateOneStart+thresX, thresY, gateOneStop+thresX, thresY);
				g.drawLine(gateOneStart+thresX, thresY+2, gateOneStart+thresX, thresY-2);
				g.drawLine(gateOneStop+thresX2, thresY, gateOneStop+thresX2, thresY2);
			}
			else
			{
				g.drawLine(gateOneStart+thresX, thresY, gateOneStop+thresX, thresY);
				g.drawLine(gateOneStart+thresX, thresY+2, gateOneStart+thresX, thresY-2);
				g.drawLine(gateOneStop+thresX, thresY+2, gateOneStop+thresX, thresY-2);
			}
		}
		
		// Mode 3 chains the gates: only when gate 2 has no detection is it drawn in full with a
		// step to gate 3's height, followed by gate 3; a gate 2 detection ends the chain at its
		// arrowhead.
		if (reading.measureMode == 3)
		{
			if (reading.detectTimeG2  == 0)
			{
				g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoStop+thresX2, thresY2);
				g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
				g.drawLine(gateTwoStop+thresX2, thresY2, gateTwoStop+thresX2, thresY3);
				if (reading.detectTimeG3  == 0)
				{
					g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeStop+thresX3, thresY3);
					g.drawLine(gateThreeStop+thresX3, thresY3+2, gateThreeStop+thresX3, thresY3-2);
				}
				else
				{
					g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeDetect+thresX3, thresY3);
					g.drawLine(gateThreeDetect+thresX3-3, thresY3+3, gateThreeDetect+thresX3-3, thresY3-3);
					g.drawLine(gateThreeDetect+thresX3-2, thresY3+2, gateThreeDetect+thresX3-2, thresY3-2);
					g.drawLine(gateThreeDetect+thresX3-1, thresY3+1, gateThreeDetect+thresX3-1, thresY3-1);
				}
			}
			else
			{
				g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoDetect+thresX2, thresY2);
				g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
				g.drawLine(gateTwoDetect+thresX2-3, thresY2+3, gateTwoDetect+thresX2-3, thresY2-3);
				g.drawLine(gateTwoDetect+thresX2-2, thresY2+2, gateTwoDetect+thresX2-2, thresY2-2);
				g.drawLine(gateTwoDetect+thresX2-1, thresY2+1, gateTwoDetect+thresX2-1, thresY2-1);
			}
		}
		else
		{
			// Measure modes 5 and 6 always draw gates 2 and 3, each full width or up to its
			// detection.
			if ((reading.measureMode == 5) || (reading.measureMode == 6))
			{
				if (reading.detectTimeG2 == 0)
				{								
					g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoStop+thresX2, thresY2);
					g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
					g.drawLine(gateTwoStop+thresX2, thresY2, gateTwoStop+thresX2, thresY3);
				}
				else
				{
					g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoDetect+thresX2, thresY2);
					g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
					g.drawLine(gateTwoDetect+thresX2-3, thresY2+3, gateTwoDetect+thresX2-3, thresY2-3);
					g.drawLine(gateTwoDetect+thresX2-2, thresY2+2, gateTwoDetect+thresX2-2, thresY2-2);
					g.drawLine(gateTwoDetect+thresX2-1, thresY2+1, gateTwoDetect+thresX2-1, thresY2-1);
				}
				if (reading.detectTimeG3 == 0)
				{
					g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeStop+thresX3, thresY3);
					g.drawLine(gateThreeStart+thresX3, thresY3+2, gateThreeStart+thresX3, thresY3-2);
					g.drawLine(gateThreeStop+thresX3, thresY3+2, gateThreeStop+thresX3, thresY3-2);
				}
				else
				{
					g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeDetect+thresX3, thresY3);
					g.drawLine(gateThreeStart+thresX3, thresY3+2, gateThreeStart+thresX3, thresY3-2);
					g.drawLine(gateThreeDetect+thresX3-3, thresY3+3, gateThreeDetect+thresX3-3, thresY3-3);
					g.drawLine(gateThreeDetect+thresX3-2, thresY3+2, gateThreeDetect+thresX3-2, thresY3-2);
					g.drawLine(gateThreeDetect+thresX3-1, thresY3+1, gateThreeDetect+thresX3-1, thresY3-1);
				}
			}				
			else
			{
				// In the remaining modes gate 2 appears only when gate 1 has a width and gate 3
				// only when gate 2 has one; in modes 0 to 2 the constructor may have moved them to
				// column 500.
				if (reading.widthTimeG1 != 0) 
				{        
					if (reading.detectTimeG2 == 0)
					{
						g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoStop+thresX2, thresY2);
						g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
						g.drawLine(gateTwoStop+thresX2, thresY2+2, gateTwoStop+thresX2, thresY2-2);
					}
					else
					{
						g.drawLine(gateTwoStart+thresX2, thresY2, gateTwoDetect+thresX2, thresY2);
						g.drawLine(gateTwoStart+thresX2, thresY2+2, gateTwoStart+thresX2, thresY2-2);
						g.drawLine(gateTwoDetect+thresX2-3, thresY2+3, gateTwoDetect+thresX2-3, thresY2-3);
						g.drawLine(gateTwoDetect+thresX2-2, thresY2+2, gateTwoDetect+thresX2-2, thresY2-2);
						g.drawLine(gateTwoDetect+thresX2-1, thresY2+1, gateTwoDetect+thresX2-1, thresY2-1);
					}
				}
				if (reading.widthTimeG2 != 0) 
				{
					if (reading.detectTimeG3 == 0)
					{
						g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeStop+thresX3, thresY3);
						g.drawLine(gateThreeStart+thresX3, thresY3+2, gateThreeStart+thresX3, thresY3-2);
						g.drawLine(gateThreeStop+thresX3, thresY3+2, gateThreeStop+thresX3, thresY3-2);
					}
					else
					{
						g.drawLine(gateThreeStart+thresX3, thresY3, gateThreeDetect+thresX3, thresY3);
						g.drawLine(gateThreeStart+thresX3, thresY3+2, gateThreeStart+thresX3, thresY3-2);
						g.drawLine(gateThreeDetect+thresX3-3, thresY3+3, gateThreeDetect+thresX3-3, thresY3-3);
						g.drawLine(gateThreeDetect+thresX3-2, thresY3+2, gateThreeDetect+thresX3-2, thresY3-2);
						g.drawLine(gateThreeDetect+thresX3-1, thresY3+1, gateThreeDetect+thresX3-1, thresY3-1);
					}
				}
			}
		}	
	}
	public void paintComponent(Graphics g)
	{		
		super.paintComponent(g);
		// Display mode 4 plots the first 190 samples as bars hanging from the top, each scaled by
		// 1.334 and capped at 100 pixels, so 60 gives an 80-pixel bar; the wave array must hold at
		// least 190 samples.
		if (reading.displayMode == 4)
		{
			
			g.setColor(Color.green.darker());
			for (int i = 0; i < 190; i++)
			{
				int val = (int)(reading.wave[i] * 1.334);
				if (val > 100)
					val = 100;
				g.drawLine(i,0,i,val);
			}
			g.setColor(Color.lightGray.darker());
			g.drawLine(0,20,187,20);
			g.drawLine(0,40,187,40);
			g.drawLine(0,60,187,60);
			g.drawLine(0,80,187,80);
			g.drawLine(0,100,187,100);
		}	
		else
		{
			switch(reading.displayMode)
			{
				case 0:
				case 1:
				case 2:
					g.setColor(Color.lightGray.darker());
					// Nine lines each way at 17- and 24-pixel steps split the 240 by 170 area into
					// a 10 by 10 grid.
					for (int i=1; i<10; i++)
					{
						g.drawLine(0,i*17,240,i*17);
						g.drawLine(i*24,0,i*24,170);
					}
					break;
				// Display mode 5 shows only a number formatted by Main.formatLength, the coating
				// thickness under "COAT:" when measureMode is 4, otherwise the displayed
				// thickness, and returns before any waveform drawing.
				case 5:
					g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));
					if (reading.measureMode == 4)
					{
						g.setFont(new Font("SANS_SERIF", Font.BOLD, 12));
						g.drawString("COAT:", 5, 25);
						g.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
						g.drawString(Main.formatLength(reading.coatingThickness), 34, 75);
					}
					else
					{
						g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));
						g.drawString(Main.formatLength(reading.dispThickness), 34, 75);
					}
					return;		
			}
			// Any other display mode skips the grid and goes straight to the markers; blue
			// zero-cross lines sit 2 pixels right of each zero column.
			paintGraph(g);
			g.setColor(Color.blue.darker());
			g.drawLine(gateOneZero+2,0,gateOneZero+2,170);
			g.drawLine(gateTwoZero+2,0,gateTwoZero+2,170);
			g.drawLine(gateThreeZero+2,0,gateThreeZero+2,170);
		}
	}
}
