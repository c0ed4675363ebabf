/*
 * Paints one thickness reading's waveform panel. The constructor turns each of three gates' start,
 * stop, detect and zero-crossing times into pixel columns by subtracting reading.delay and
 * dividing by reading.dispZoom. paintComponent picks a look from reading.displayMode: a bar chart
 * for mode 4, a large thickness number for mode 5, or otherwise a background grid (modes 0 to 2
 * only), then paintGraph, then blue zero-crossing lines. The columns are fixed at construction, so
 * later changes to the reading's timing fields do not move the gates.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

class Dfx8WavePanelThick extends JPanel
{
	public ReadingDfx8Thick reading;
	/**
	 * Pixel columns for a gate's bar start, bar end and detection mark; the zero-crossing column
	 * stays a double until drawn.
	 */
	int gateOneStart, gateOneStop, gateOneDetect;
	double gateOneZero;
	int gateTwoStart, gateTwoStop, gateTwoDetect;
	double gateTwoZero;
	int gateThreeStart, gateThreeStop, gateThreeDetect;
	double gateThreeZero;

	/**
	 * Column given to a gate stop when there is no width, and to gates hidden in measure modes 0
	 * to 2; it lies beyond the 240-pixel background grid.
	 */
	private final int gateLimit = 500;
	
	public Dfx8WavePanelThick(ReadingDfx8Thick reading)
	{
		super();
		this.reading = reading;
		this.setOpaque(true);
		this.setBackground(Color.lightGray);
		// Example: startTimeG1 120, delay 20, dispZoom 2 gives column 50; the int cast truncates
		// toward zero.
		gateOneStart = (int)((reading.startTimeG1 - reading.delay)/reading.dispZoom);   
		// The 3-pixel shift here combines with the further 3-to-1-pixel offsets in paintGraph, so
		// the arrowhead lies 4 to 6 pixels left of the raw detection column.
		gateOneDetect = ((int)(((reading.detectTimeG1) - reading.delay)/(reading.dispZoom))) - 3; 
		// The zero crossing is added to the detection time before the same delay and zoom
		// conversion, so it is measured from the detection point.
		gateOneZero = (reading.zeroCrossG1+reading.detectTimeG1 - reading.delay)/(reading.dispZoom);
		// A width at or below this tiny threshold counts as no width, and the bar then runs to
		// gateLimit.
		if(reading.widthTimeG1 <= 5.877471754111438e-39) 
	   		gateOneStop = gateLimit;
     	else 
     		gateOneStop = (int)((reading.widthTimeG1 + reading.startTimeG1 - reading.delay)/(reading.dispZoom));
     	gateTwoStart = (int)((reading.startTimeG2 - reading.delay)/reading.dispZoom);
     	gateTwoDetect = ((int)(((reading.detectTimeG2) - reading.delay)/(reading.dispZoom))) - 3; 
     	gateTwoZero = (reading.zeroCrossG2+reading.detectTimeG2 - reading.delay)/(reading.dispZoom); 
     	if(reading.widthTimeG2 <= 5.877471754111438e-39) 
     		gateTwoStop = gateLimit;
     	else 
     		gateTwoStop = (int)((reading.startTimeG2 + reading.widthTimeG2 - reading.delay)/(reading.dispZoom));
     	gateThreeStart = (int)((reading.startTimeG3 - reading.delay)/reading.dispZoom);
     	gateThreeDetect = ((int)(((reading.detectTimeG3) - reading.delay)/(reading.dispZoom))) - 3; 
     	gateThreeZero = (reading.zeroCrossG3+reading.detectTimeG3 - reading.delay)/(reading.dispZoom); 
     	if(reading.widthTimeG3 <= 5.877471754111438e-39) 
     		gateThreeStop = gateLimit;
     	else 
     		gateThreeStop = (int)((reading.startTimeG3+reading.widthTimeG3 - reading.delay)/(reading.dispZoom));        
     	// In measure modes 0, 1 and 2, a detection in gate one sends every column of gates two and
     	// three to gateLimit. A detection in gate two does the same for gate three.
     	if(reading.measureMode == 0 || reading.measureMode == 1 ||
     		reading.measureMode == 2)
     	{ 
     		if(reading.detectTimeG1 != 0)
     		{
     			gateTwoStop = this.gateLimit;
     			gateTwoStart = this.gateLimit;
     			gateTwoDetect = this.gateLimit;
     			gateTwoZero = this.gateLimit;
     			gateThreeStop = this.gateLimit;
     			gateThreeStart = this.gateLimit;
     			gateThreeDetect = this.gateLimit;
     			gateThreeZero = this.gateLimit;
     		}
     		if(reading.detectTimeG2 != 0)
     		{
     			gateThreeStop = this.gateLimit;
     			gateThreeStart = this.gateLimit;
     			gateThreeDetect = this.gateLimit;
     			gateThreeZero = this.gateLimit;
     		}
     	}
	}
	
	/**
	 * Draws the waveform as one vertical line per sample from index 4 up to length minus 3, at x =
	 * i + 2, then the red gate bars. Heights use 170/128 scaling, so a value of 128 lands at y 170
	 * and 64 at y 85.
	 */
	public void paintGraph(Graphics g)
	{
		g.setColor(Color.green.darker());
		int maxPos, minPos;
		switch(reading.displayMode)
		{		
			case 0:
				// Mode 0 halves each sample before scaling, so 255 becomes 127 and lands at y 168.
				maxPos = 170*(reading.maxWaveData[3]/2)/128;
				minPos = 170*(reading.minWaveData[3]/2)/128;					
 				for(int i = 4; i < reading.minWaveData.length-2; i++)
				{
					int top = 170*(reading.minWaveData[i]/2)/128;
					int bottom = 170*(reading.maxWaveData[i]/2)/128;
					// Each segment is stretched to meet the previous column's span so steep jumps
					// stay connected. For example, a previous span of 40..60 and a current one of
					// 80..90 draws 60..90; the drawn span is then carried forward sorted.
					if(minPos < top) top = minPos;
					if(maxPos > bottom) bottom = maxPos;
					g.drawLine(i - -2,top, i - -2,bottom);
					if(top <= bottom) { maxPos = top; minPos = bottom; }
					else { maxPos = bottom; minPos = top; }
				}
				break;
				
			case 1:
				// Mode 1 scales raw samples, so 128 lands at y 170.
				maxPos = 170*(reading.maxWaveData[3])/128;
				minPos = 170*(reading.minWaveData[3])/128;
				for(int i = 4; i < reading.minWaveData.length-2; i++)
				{
					int top = 170*(reading.minWaveData[i])/128;
					int bottom = 170*(reading.maxWaveData[i])/128;
					if(minPos < top) top = minPos;
					if(maxPos > bottom) bottom = maxPos;
					g.drawLine(i - -2,top, i - -2,bottom);
					if(top <= bottom) { maxPos = top; minPos = bottom; }
					else { maxPos = bottom; minPos = top; }
				}
				break;
				
			case 2:
				// Mode 2 flips samples as 256 minus the value, which swaps which array gives the
				// top; for example, 200 becomes 56 and lands at y 74.
				maxPos = 170*(256 - reading.minWaveData[3])/128;
				minPos = 170*(256 - reading.maxWaveData[3])/128;
				for(int i = 4; i < reading.minWaveData.length-2; i++)
				{
					int top = 170*(256 - reading.maxWaveData[i])/128;
					int bottom = 170*(256 - reading.minWaveData[i])/128;
					if(minPos < top) top = minPos;
					if(maxPos > bottom) bottom = maxPos;
					g.drawLine(i - -2,top, i - -2,bottom);
					if(top <= bottom) { maxPos = top; minPos = bottom; }
					else { maxPos = bottom; minPos = top; }
				}
				break;
				
			case 3:
				// Mode 3 folds a sample to 255 minus its value only when both min and max exceed
				// 127 (200 gives 55, so y 73); otherwise the raw values are used.
				if(reading.maxWaveData[3] > 127 && reading.minWaveData[3] > 127)
				{
					maxPos = 170*(255 - reading.minWaveData[3])/128;
					minPos = 170*(255 - reading.maxWaveData[3])/128;
				}
				else
				{	
					maxPos = 170*(reading.maxWaveData[3])/128;
					minPos = 170*(reading.minWaveData[3])/128;
				}
				for(int i = 4; i < reading.minWaveData.length-2; i++)
				{
					int top, bottom;
					if(reading.maxWaveData[i] > 127 && reading.minWaveData[i] > 127)
					{
						top = 170*(255 - reading.maxWaveData[i])/128;		
						bottom = 170*(255 - reading.minWaveData[i])/128;
					}
					else
					{
						top = 170*(reading.minWaveData[i])/128;
						bottom = 170*(reading.maxWaveData[i])/128;	
					}
					// Same bridging as in the other modes, with the roles of the two carried
					// variables exchanged.
					if(maxPos < top) top = maxPos;
					if(minPos > bottom) bottom = minPos;
					g.drawLine(i - -2,top, i - -2,bottom);
					if(top <= bottom) { minPos = top; maxPos = bottom; }
					else { minPos = bottom; maxPos = top; }
				}
				break;
		}
		// Threshold heights follow the wave scaling: mode 0 halves the value, and other modes fold
		// values above 127 as 256 minus the value. For example, a threshold of 200 gives 56 and y
		// 74.
		int postition = 0;
		if(reading.displayMode == 0)
     		postition = (reading.thresholdG1/2)*170/128;
     	else
	     	if(reading.thresholdG1 <= 127)
     			postition = (reading.thresholdG1)*170/128;
     		else
	     		postition = (256-reading.thresholdG1)*170/128;
     	int postition2 = 0;
     	if(reading.displayMode == 0)
     		postition2 = (reading.thresholdG2/2)*170/128;
     	else
	     	if(reading.thresholdG2 <= 127)
     			postition2 = (reading.thresholdG2)*170/128;
     		else
     			postition2 = (256-reading.thresholdG2)*170/128;
     	int postition3 = 0;
     	if(reading.displayMode == 0)
     		postition3 = (reading.thresholdG3/2)*170/128;
     	else
	     	if(reading.thresholdG3 <= 127)
     			postition3 = (reading.thresholdG3)*170/128;
     		else
     			postition3 = (256-reading.thresholdG3)*170/128;

     	g.setColor(Color.red);
     	// Gate one is drawn in every measure mode. With a detection before its stop, the bar ends
     	// at the detection arrowhead. Otherwise, mode 3 draws the full bar with a vertical link to
     	// gate two's height, and any other mode draws the full bar with end ticks.
     	if(reading.detectTimeG1 != 0 && gateOneDetect < gateOneStop)
     	{     	
     		g.drawLine(gateOneStart,postition,gateOneDetect,postition);
     		g.drawLine(gateOneStart,postition+2,gateOneStart,postition-2);
			g.drawLine(gateOneDetect-3,postition+3,gateOneDetect-3,postition-3);
			g.drawLine(gateOneDetect-2,postition+2,gateOneDetect-2,postition-2);
			g.drawLine(gateOneDetect-1,postition+1,gateOneDetect-1,postition-1);

     	}
		else if(reading.measureMode == 3)
		{
			g.drawLine(gateOneStart,postition,gateOneStop,postition);
     		g.drawLine(gateOneStart,postition+2,gateOneStart,postition-2);
			g.drawLine(gateOneStop,postition,gateOneStop,postition2);
		}
		else
     	{
     		g.drawLine(gateOneStart,postition,gateOneStop,postition);
     		g.drawLine(gateOneStart,postition+2,gateOneStart,postition-2);
     		g.drawLine(gateOneStop,postition+2,gateOneStop,postition-2);
     	}
     	// In measure mode 3 the gates chain: with no gate-two detection, gate two is drawn in full
     	// with a link to gate three's height, and then gate three is drawn. With a gate-two
     	// detection, gate two ends at its arrowhead and gate three is not drawn.
     	if(reading.measureMode == 3)
		{
			if(reading.detectTimeG2 == 0)
			{     				
	     		g.drawLine(gateTwoStart,postition2,gateTwoStop,postition2);
	     		g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
				g.drawLine(gateTwoStop,postition2,gateTwoStop,postition3);

				if(reading.detectTimeG3 == 0)
				{
					g.drawLine(gateThreeStart,postition3,gateThreeStop,postition3);
					g.drawLine(gateThreeStop,postition3+2,gateThreeStop,postition3-2);
				}
				else
				{
					g.drawLine(gateThreeStart,postition3,gateThreeDetect,postition3);
					g.drawLine(gateThreeDetect-3,postition3+3,gateThreeDetect-3,postition3-3);
					g.drawLine(gateThreeDetect-2,postition3+2,gateThreeDetect-2,postition3-2);
					g.drawLine(gateThreeDetect-1,postition3+1,gateThreeDetect-1,postition3-1);
				}
			}
			else
			{
				g.drawLine(gateTwoStart,postition2,gateTwoDetect,postition2);
     			g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
				g.drawLine(gateTwoDetect-3,postition2+3,gateTwoDetect-3,postition2-3);
				g.drawLine(gateTwoDetect-2,postition2+2,gateTwoDetect-2,postition2-2);
				g.drawLine(gateTwoDetect-1,postition2+1,gateTwoDetect-1,postition2-1);
			}
		}
		else if(reading.measureMode != 5 && reading.measureMode != 6)
		{
			if(reading.widthTimeG1 != 0)
			{
				
				if(reading.detectTimeG2 == 0)
				{
					g.drawLine(gateTwoStart,postition2,gateTwoStop,postition2);
     				g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
     				g.drawLine(gateTwoStop,postition2+2,gateTwoStop,postition2-2);
				}
				else
				{
					g.drawLine(gateTwoStart,postition2,gateTwoDetect,postition2);
     				g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
					g.drawLine(gateTwoDetect-3,postition2+3,gateTwoDetect-3,postition2-3);
					g.drawLine(gateTwoDetect-2,postition2+2,gateTwoDetect-2,postition2-2);
					g.drawLine(gateTwoDetect-1,postition2+1,gateTwoDetect-1,postition2-1);					
				}
			}
			if(reading.widthTimeG2 != 0)
			{
				
				if(reading.detectTimeG3 == 0)
				{
					g.drawLine(gateThreeStart,postition3,gateThreeStop,postition3);
     				g.drawLine(gateThreeStart,postition3+2,gateThreeStart,postition3-2);
     				g.drawLine(gateThreeStop,postition3+2,gateThreeStop,postition3-2);
				}
				else
				{
					g.drawLine(gateThreeStart,postition3,gateThreeDetect,postition3);
     				g.drawLine(gateThreeStart,postition3+2,gateThreeStart,postition3-2);
     				g.drawLine(gateThreeDetect-3,postition3+3,gateThreeDetect-3,postition3-3);
     				g.drawLine(gateThreeDetect-2,postition3+2,gateThreeDetect-2,postition3-2);
					g.drawLine(gateThreeDetect-1,postition3+1,gateThreeDetect-1,postition3-1);
				}
			}
		}
		else
		{
			// Modes 5 and 6 always draw gates two and three; gate two's full bar ends in a
			// vertical link to gate three's height instead of a tick.
			if(reading.detectTimeG2 == 0)
			{
     			g.drawLine(gateTwoStart,postition2,gateTwoStop,postition2);
     			g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
     			g.drawLine(gateTwoStop,postition2,gateTwoStop,postition3);
			}
			else
			{     			
     			g.drawLine(gateTwoStart,postition2,gateTwoDetect,postition2);
     			g.drawLine(gateTwoStart,postition2+2,gateTwoStart,postition2-2);
     			
				g.drawLine(gateTwoDetect-3,postition2+3,gateTwoDetect-3,postition2-3);
				g.drawLine(gateTwoDetect-2,postition2+2,gateTwoDetect-2,postition2-2);
				g.drawLine(gateTwoDetect-1,postition2+1,gateTwoDetect-1,postition2-1);				
			}
			if(reading.detectTimeG3 == 0)
			{	
				g.drawLine(gateThreeStart,postition3,gateThreeStop,postition3);
				g.drawLine(gateThreeStart,postition3+2,gateThreeStart,postition3-2);
				g.drawLine(gateThreeStop,postition3+2,gateThreeStop,postition3-2);				
			}
			else
			{				
				g.drawLine(gateThreeStart,postition3,gateThreeDetect,postition3);
				g.drawLine(gateThreeStart,postition3+2,gateThreeStart,postition3-2);
				g.drawLine(gateThreeDetect-3,postition3+3,gateThreeDetect-3,postition3-3);
				g.drawLine(gateThreeDetect-2,postition3+2,gateThreeDetect-2,postition3-2);
				g.drawLine(gateThreeDetect-1,postition3+1,gateThreeDetect-1,postition3-1);				
			}
		}
	}
	
	/**
	 * Clears the background first, then draws exactly one of the displays chosen by displayMode.
	 */
	public void paintComponent(Graphics g)
	{	
		super.paintComponent(g);
		if(reading.displayMode == 4)
		{
			g.setColor(Color.green.darker());
			int max;
			for(int i = 0; i< 190;i++)
			{
				// The bar length is 1.334 times the sample, capped at 100 pixels, so a sample of
				// 60 draws 80 pixels and 90 draws 100.
				max = (int)(1.334*reading.minWaveData[i]);
				if(max > 100) max = 100;
				g.drawLine(i,0,i,max);	
			}
			g.setColor(Color.lightGray.darker());
			g.drawLine(0, 20, 187, 20);
			g.drawLine(0, 40, 187, 40);	
			g.drawLine(0, 60, 187, 60);
			g.drawLine(0, 80, 187, 80);
		}
		else
		{
			switch(reading.displayMode)
			{
				// background grid for the wave display modes
				case 0:
				case 1:
				case 2:
					g.setColor(Color.lightGray.darker()); 
					// Nine lines each way, 24 pixels apart across and 17 pixels apart down,
					// spanning 240 by 170.
					for(int i = 1; i<10; i++)
					{
						g.drawLine(0, 17*i, 240, 17*i);				
						g.drawLine(24*i, 0, 24*i, 170);																	
					}
					break;
				
				// thickness shown as large text only
				case 5:
					g.setFont(new Font("SANS_SERIF",Font.BOLD,50));
					// Measure mode 4 shows the coating thickness under a small label; any other
					// mode shows dispThickness.
					if(reading.measureMode == 4)
					{ 
						g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
						g.drawString("COAT:", 5, 25);		
						g.setFont(new Font("SANS_SERIF",Font.BOLD,30));
						g.drawString(Main.formatLength(reading.coatingThickness), 34, 75);      		
					}  
					else
					{
						g.setFont(new Font("SANS_SERIF",Font.BOLD,50));      		
						g.drawString(Main.formatLength(reading.dispThickness),34,75);
					}
					// Returns early, so no wave, gates or zero-crossing lines are drawn over the
					// number.
					return;

				default:
					break;
			}  
			paintGraph(g);
			g.setColor(Color.blue.darker());   
			// Each zero-crossing line sits 4 pixels right of its converted column, so 50.7 draws
			// at x 54 and a gate sent to gateLimit draws at 504.
			g.drawLine((int)((gateOneZero - -2 + 2.0)),0,(int)((gateOneZero - -2 + 2.0)),170);
			g.drawLine((int)((gateTwoZero - -2 + 2.0)),0,(int)((gateTwoZero - -2 + 2.0)),170);  
			g.drawLine((int)((gateThreeZero - -2 + 2.0)),0,(int)((gateThreeZero - -2 + 2.0)),170);
		}
	}   	
}
