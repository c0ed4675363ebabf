/*
 * Draws one reading as a trace on a grid 250 pixels wide and 170 high, with the min/max waveform
 * columns, red gate threshold bars, blue detection-time markers and red reference curves. The
 * constructor turns gate times into pixel columns once. paintComponent calls drawWaveform, which
 * calls drawCurves; drawCurves fills the static point arrays, then calls the interpolators and
 * drawSegment. Times become x as (time - delay) / dispZoom, and displayMode decides how raw sample
 * values become y.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

class Dfx8FlawWavePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public ReadingDfx8Flaw reading;
	/**
	 * Gate bounds in pixel columns, fixed at construction, so later changes to the reading's gate
	 * times are not reflected here.
	 */
	private int gate1Start;
	private int gate1End;
	private int gate2Start;
	private int gate2End;
	
	private final int defaultGateEnd = 500;
	
	public static final double DB_DOWN_2  =  Math.pow(10,(-0.1));
	public static final double DB_DOWN_6  =  Math.pow(10,(-0.3));
	public static final double DB_DOWN_10 =  Math.pow(10,(-0.5));
	public static final double DB_DOWN_12 =  Math.pow(10,(-0.6));
	public static final double DB_DOWN_14 =  Math.pow(10,(-0.7));
	
	/**
	 * Shared by every panel and rewritten by drawCurves before each use; 16 is the most adjustment
	 * points they hold. The interpolators read whatever was stored last.
	 */
	public static double[] d2ydx2 = new double[16];
	public static double[] adjPtsX = new double[16];
	public static double[] adjPtsY = new double[16];
	
	
	
	public Dfx8FlawWavePanel (ReadingDfx8Flaw r) {
		super();
		reading = r;
		setOpaque(true); 
		setBackground (Color.lightGray);
		
		// Example: startTimeG1 300, delay 100, dispZoom 2 gives column 100.
		gate1Start = (int)((r.startTimeG1 - r.delay)/(r.dispZoom));
		// A width at or below this tiny threshold counts as no width, so the gate runs to
		// defaultGateEnd.
		if (r.widthTimeG1 <= 5.877471754111438e-39) {
			gate1End  = defaultGateEnd;
		}
		else {
			gate1End   = (int)((r.widthTimeG1 + r.startTimeG1 -  r.delay)/(r.dispZoom));
		}
		gate2Start = (int)((r.startTimeG2 -  r.delay)/(r.dispZoom));
		if (r.widthTimeG2 <= 5.877471754111438e-39) {
			gate2End  = defaultGateEnd;
		}
		else {
			gate2End   = (int)((r.startTimeG2 + r.widthTimeG2 - r.delay)/(r.dispZoom));
		}
		if (r.numGates == 1) {
		}
	}
	

	private void drawWaveform (Graphics g) {
		int max, min, nextMax, nextMin, temp;
		
		//draw the waveform
		g.setColor(Color.green.darker());
		switch (reading.displayMode){
			case 0:
				// Mode 0 halves the sample, then scales 128 to 170 pixels: 200 gives 100, then
				// 17000 / 128 = 132. The seed span comes from index 3, not index 0.
				max = reading.maxWaveData[3]/2 * 170/128;
				min = reading.minWaveData[3]/2 * 170/128;
				//each column is drawn as a vertical span, widened to meet the previous column
				for (int i=1;i<reading.minWaveData.length;i++) { 
					nextMin = reading.minWaveData[i]/2 * 170/128;
					nextMax = reading.maxWaveData[i]/2 * 170/128;
					if (min < nextMin) nextMin = min;
					if (max > nextMax) nextMax = max;
					// Column i is plotted at x = i - 2.
					g.drawLine (i-2, nextMin, i-2, nextMax);
					
					// After drawing, max keeps the span's low end and min its high end, so the
					// next column is stretched to reach this one.
					if (nextMin<=nextMax) {
						max = nextMin;
						min = nextMax;
					}
					else {
						max = nextMax;
						min = nextMin;
					}
				}
				break;
				
			case 1:
				// Mode 1 inverts the sample before scaling: 200 gives 56 * 170 / 128 = 74.
				max = (256-reading.minWaveData[3]) * 170/128;
				min = (256-reading.maxWaveData[3]) * 170/128;
				//each column is drawn as a vertical span, widened to meet the previous column
				for (int i=1;i<reading.minWaveData.length;i++) { 
					nextMin = (256-reading.maxWaveData[i]) * 170/128;
					nextMax = (256-reading.minWaveData[i]) * 170/128;
					if (min < nextMin) nextMin = min;
					if (max > nextMax) nextMax = max;
					g.drawLine (i-2, nextMin, i-2, nextMax);
					
					if (nextMin<=nextMax) {
						max = nextMin;
						min = nextMax;
					}
					else {
						max = nextMax;
						min = nextMin;
					}
				}

				break;
				
			case 2:
				// Mode 2 scales the raw sample with no halving or inversion.
				max = (reading.maxWaveData[3]) * 170/128;
				min = (reading.minWaveData[3]) * 170/128;
				//each column is drawn as a vertical span, widened to meet the previous column
				for (int i=1;i<reading.minWaveData.length;i++) { 
					nextMin = (reading.minWaveData[i]) * 170/128;
					nextMax = (reading.maxWaveData[i]) * 170/128;
					if (min < nextMin) nextMin = min;
					if (max > nextMax) nextMax = max;
					g.drawLine (i-2, nextMin, i-2, nextMax);
					
					if (nextMin<=nextMax) {
						max = nextMin;
						min = nextMax;
					}
					else {
						max = nextMax;
						min = nextMin;
					}
				}

				break;
				
			case 3:
				// Mode 3 folds a column only when both its ends exceed 127, mirroring them as 255
				// - v. Here min and max keep their plain meaning, so the stretching tests compare
				// crosswise.
				if ((reading.maxWaveData[3] > 127) && (reading.minWaveData[3] > 127)) {
					min = (255-reading.maxWaveData[3]) * 170/128;
					max = (255-reading.minWaveData[3]) * 170/128;
				}
				else
				{
					min = (reading.minWaveData[3]) * 170/128;
					max = (reading.maxWaveData[3]) * 170/128;
				}

				//each column is drawn as a vertical span, widened to meet the previous column
				for (int i=1;i<reading.minWaveData.length-2;i++) { 
					if ((reading.maxWaveData[i] > 127) && (reading.minWaveData[i] > 127)) {
						nextMin = (255-reading.maxWaveData[i]) * 170/128;
						nextMax = (255-reading.minWaveData[i]) * 170/128;	
					}
					else
					{
						nextMin = (reading.minWaveData[i]) * 170/128;
						nextMax = (reading.maxWaveData[i]) * 170/128;
					}

					if (max < nextMin) nextMin = max;
					if (min > nextMax) nextMax = min;
					g.drawLine (i-2, nextMin, i-2, nextMax);
					
					if (nextMin<=nextMax) {
						min = nextMin;
						max = nextMax;
					}
					else {
						min = nextMax;
						max = nextMin;
					}
				}
				
				break;
				

		}// end of switch (reading.displayMode)
		
		//compute y values
		if(reading.displayMode == 0)
			min = reading.thresholdG1/2 * 170/128;
		else {
			// min and max are reused as the y rows of the gate 1 and gate 2 threshold bars.
			// Outside mode 0, thresholds above 127 fold as 256 - v.
			if(reading.thresholdG1 <= 127) 
				min = (reading.thresholdG1) * 170/128;
			else
				min = (256-reading.thresholdG1) * 170/128;
		}
		temp = 0;

		if(reading.displayMode == 0)
			max = reading.thresholdG2/2 * 170/128;
		else {
			if(reading.thresholdG2 <= 127) 
				max = (reading.thresholdG2) * 170/128;
			else
				max = (256-reading.thresholdG2) * 170/128;
		}

		//draw threshold indicators
		g.setColor(Color.red);
		// Each bar has short vertical ticks at both ends and is drawn only if its gate exists and
		// its alarm is on.
		if ((reading.numGates > 0) && (reading.gateOneAlrm != 0)) {
			g.drawLine(gate1Start,min,gate1End,min);
			g.drawLine(gate1Start,min+2,gate1Start,min-2);
			g.drawLine(gate1End,min+2,gate1End,min-2);
		}
		if ((reading.numGates > 1) && (reading.gateTwoAlrm != 0)) {
			g.drawLine(gate2Start,max,gate2End,max);
			g.drawLine(gate2Start,max+2,gate2Start,max-2);
			g.drawLine(gate2End,max+2,gate2End,max-2);
		}
		
		// Reference curves go over the waveform and thresholds.
		drawCurves (g);
	}
	
	
	
	
	/**
	 * Example: time 500, delay 100, dispZoom 4 gives 100. With zero zoom the raw time is returned,
	 * with no delay removed.
	 */
	public float scaleTimeToDecimator (double time) {
		float x=(float)time;
		if (reading.dispZoom != 0) {
			x=(float)((time - reading.delay)/reading.dispZoom);
		}
		return x;
	}

	
	

	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int time = 0;
		
		// Modes 0 to 3 draw the grid, with rows every 17 pixels and columns every 25. Mode 5 shows
		// only the thickness, or the coating value when measureMode is 4, and returns. Any other
		// mode skips the grid but still draws the waveform.
		switch (reading.displayMode){
		case 0:
		case 1:
		case 2:
		case 3:
			g.setColor(Color.lightGray.darker());
			for (int i=1;i<10;i++) {
				g.drawLine(0,i*17,250,i*17);
				g.drawLine(i*25,0,i*25,170);
			}

			break;
		
		case 5:
			g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));
			if(reading.measureMode == 4) {
				g.setFont(new Font("SANS_SERIF", Font.BOLD, 12));
				g.drawString("COAT:",5,25);
				g.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
				g.drawString(Main.formatLength(reading.coatingThickness),34, 75);
			}
			else {
				g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));
				g.drawString(Main.formatLength(reading.dispThickness),34, 75);
			}
			
			return;
		}
		
		
		drawWaveform (g);

			
		// In peak mode the threshold's side picks the minimum or maximum peak time; mode 1 uses
		// the detect time; other modes add the zero-crossing offset. time is never reset, so with
		// no echo a marker repeats the previous value, which starts at 0.
		if (reading.gotAnEchoG1) {
			if (reading.detectMode == 2) {
				if (reading.thresholdG1 <= 127) time = reading.detectPeakMinTimeG1;
				else time = reading.detectPeakMaxTimeG1;
			}
			else
				if (reading.detectMode == 1) 
					time = reading.detectTimeG1;
				else time = (int)reading.zeroCrossG1 + reading.detectTimeG1;
		}		
		int x1 = (int)scaleTimeToDecimator(time);

		if (reading.gotAnEchoG2) {
			if (reading.detectMode == 2) {
				if (reading.thresholdG2 <= 127) time = reading.detectPeakMinTimeG2;
				else time = reading.detectPeakMaxTimeG2;			
			}
			else
				if (reading.detectMode == 1) 
					time = reading.detectTimeG2;
				else time = (int)reading.zeroCrossG2 + reading.detectTimeG2;
		}
		int x2 = (int)scaleTimeToDecimator(time);
		

		//draw time markers
		g.setColor(Color.blue.darker());
		g.drawLine(x1-2+2,0,x1-2+2,170);
		g.drawLine(x2-2+2,0,x2-2+2,170);
	
	}		

	
	/**
	 * Computes second derivatives of a natural cubic spline through adjPtsX/adjPtsY. The second
	 * derivative is zero at both ends. A forward sweep solves the tridiagonal system into u, and
	 * back substitution fills d2ydx2. X values must rise strictly, or a divisor becomes zero.
	 */
	public void calcDeriv() {
		double[] u = new double[16]; //16 is magic number for max adjust points
		double sig,p,qn,un;
		d2ydx2[0] = u[0] = 0.0;
		for (int i=1;i<=reading.numCorrectPts-2;i++) {
			sig = (adjPtsX[i] - adjPtsX[i-1])/(adjPtsX[i+1] - adjPtsX[i-1]);
			p=sig*d2ydx2[i-1]+2.0;
			d2ydx2[i]=(sig-1.0)/p;
			u[i]=(adjPtsY[i+1]-adjPtsY[i])/(adjPtsX[i+1]-adjPtsX[i]) -
				(adjPtsY[i]-adjPtsY[i-1])/(adjPtsX[i]-adjPtsX[i-1]);
			u[i]=(6.0*u[i]/(adjPtsX[i+1]-adjPtsX[i-1])-sig*u[i-1])/p;
		}
		qn=un=0.0;
		d2ydx2[reading.numCorrectPts-1]=(qn-un*u[reading.numCorrectPts-2])/(un*d2ydx2[reading.numCorrectPts-2]+1.0);
		for (int k=reading.numCorrectPts-2;k>=0;k--){
			d2ydx2[k]=d2ydx2[k]*d2ydx2[k+1]+u[k];
		}
	}
	
	/**
	 * Returns 0 outside the point range. It recomputes the derivatives on every call, then bisects
	 * for the bracketing pair klo/khi and evaluates the cubic. Example: points at 10 and 20 with x
	 * = 15 give a = b = 0.5, so the linear part is the average of the two y values.
	 */
	private double interpolateSpline (int x) {
		double y=0.0;
		if (x<adjPtsX[0] || x>adjPtsX[reading.numCorrectPts-1]) return(0);
		calcDeriv();
		double h,a,b;
		int k,khi,klo=0;
		khi=reading.numCorrectPts-1;
		while (khi-klo>1){
			k=(khi+klo) >> 1;
			if (adjPtsX[k]>x) khi=k;
			else klo=k;
		}
		h=adjPtsX[khi]-adjPtsX[klo];
		// Two equal X values leave y at 0.
		if (h==0.0) {
			//error 0 spline pts
		}
		else{
			a=(adjPtsX[khi]-x)/h;
			b=(x-adjPtsX[klo])/h;
			y=a*adjPtsY[klo]+b*adjPtsY[khi]+((a*a*a-a)*d2ydx2[klo]+(b*b*b-b)*d2ydx2[khi])*(h*h)/6.0;
		}
		return (y);
	}
	

	
	/**
	 * Example: points (10,40) and (20,60) with x = 15 give slope 2, intercept 20 and y = 50.
	 * Returns 0 outside the point range.
	 */
	double interpolateLine (int x) {
		double y;
		int ctr=0;
		
		if (x<adjPtsX[0] || x>adjPtsX[reading.numCorrectPts-1]) return(0);
		
		//search for interval
		while (adjPtsX[ctr+1]<(float)x && ctr<reading.numCorrectPts) {
			ctr++;
		}
			
		if (ctr>=reading.numCorrectPts) return(0);
		double m;
		double b;
		m= adjPtsY[ctr]-adjPtsY[ctr+1];
		m = m/(adjPtsX[ctr]-adjPtsX[ctr+1]);
		b = adjPtsY[ctr]-(m)*adjPtsX[ctr] ;
		y = (m)*(float)x+b;
		return(y);
	}	
	

	
	private void drawCurves (Graphics g) {
		double temp=0.0;
		int adj1;
		double bMult;
		double lastY=0.0;
		
		// Needs at least three points. The branches run in order: DAC (spline, y doubled), then
		// TCG or core fit (straight lines), then DGS (spline).
		if (reading.numCorrectPts < 3) return;
		adj1 = reading.numCorrectPts-1;
		
		if (reading.useDAC!=0 && reading.graphCoreFit == false) {
			g.setColor(Color.red);
			
			for (int i=0;i<reading.numCorrectPts;i++) {
				adjPtsX[i]=scaleTimeToDecimator(reading.adjustPX[i]);
				adjPtsY[i]=2*reading.adjustPY[i];
			}
			double beginX = scaleTimeToDecimator(reading.adjustPX[0]);
			double endX = scaleTimeToDecimator(reading.adjustPX[reading.numCorrectPts-1]);
			
			if(beginX<0) beginX=0;

			// The first lastY comes from the line interpolator, and later ones come from the
			// spline. Curves stop at x 240.
			lastY = interpolateLine ((int)beginX + 1);
			
			for (double x=(int)beginX+1;x<endX&&x<240; x++){
				double y = interpolateSpline ((int)x);
				drawSegment (g, (int)x, 0.5+y * 0.5, 0.5+lastY * 0.5);
				// graphCoreCurve adds scaled copies: 2, 3 and 4 draw one extra curve at -2, -6 or
				// -10 dB, while 5 and 6 draw -6 dB plus -12 or -14 dB. Other values add none.
				switch (reading.graphCoreCurve) {
				case 2:
					bMult = DB_DOWN_2 * 0.5; 
					drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					break;
				case 3:
					bMult = DB_DOWN_6 * 0.5; 
					drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					break;
				case 4:
					bMult = DB_DOWN_10 * 0.5; 
					drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					break;
				case 5:
					bMult = DB_DOWN_6 * 0.5; drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					bMult = DB_DOWN_12 * 0.5;drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					break;
				case 6:
					bMult = DB_DOWN_6 * 0.5; drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					bMult = DB_DOWN_14 * 0.5; drawSegment (g, (int)x, 0.5+y * bMult, 0.5+lastY * bMult);
					break;
				}

				lastY = y;
			}	
		}
		else {
			if (reading.useTCG==true || reading.graphCoreFit == true)	{
				g.setColor(Color.red);
				
				for (int i=0;i<reading.numCorrectPts;i++) {
					adjPtsX[i]=scaleTimeToDecimator(reading.adjustPX[i]);
					adjPtsY[i]=reading.adjustPY[i];
					
					//double the dB reading points when DAC is used without TCG
					if(reading.useDAC!=0 && reading.useTCG==false) adjPtsY[i]=2*adjPtsY[i];
					
				}
				
				double beginX = scaleTimeToDecimator(reading.adjustPX[0]);
				double endX = scaleTimeToDecimator(reading.adjustPX[reading.numCorrectPts-1]);
				if(beginX<0) beginX=0;
				beginX = beginX+2;
				// Without DAC the curve is shifted by refGain - gain. With AWS it is not halved.
				int testCoreDiff = reading.refGain - reading.gain;
				int translateTCGUp = 0;
				if(reading.useDAC == 0) translateTCGUp = reading.refGain - reading.gain;
				
				lastY = interpolateLine ((int)beginX);
				double y;
				for (double x=(int)beginX;x<endX&&x<240; x++){
					y = interpolateLine ((int)x);
					//default graph: if aws used, then don't scale
					if(reading.useAWS!=0) drawSegment (g, (int)x, 0.5+y - translateTCGUp + 2, 0.5+lastY - translateTCGUp + 2);
					else drawSegment (g, (int)x, 0.5+y * 0.5 - translateTCGUp + 2, 0.5+lastY * 0.5 - translateTCGUp + 2);

					if(reading.useDAC!=0) {
						switch (reading.graphCoreCurve) {
						case 2:
							temp = y * DB_DOWN_2; 
							drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_2 * 0.5 - translateTCGUp + 2);
							break;
						case 3:
							temp = y * DB_DOWN_6; 
							drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_6 * 0.5 - translateTCGUp + 2);
							break;
						case 4:
							temp = y * DB_DOWN_10; 
							drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_10 * 0.5 - translateTCGUp + 2);
							break;
						case 5:
							temp = y * DB_DOWN_6; drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_6 * 0.5 - translateTCGUp + 2);
							temp = y * DB_DOWN_12; drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_12 * 0.5 - translateTCGUp + 2);
							break;
						case 6:
							temp = y * DB_DOWN_6; drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_6 * 0.5 - translateTCGUp + 2);
							temp = y * DB_DOWN_14; drawSegment (g, (int)x, 0.5+temp * 0.5 - translateTCGUp + 2, 0.5+lastY * DB_DOWN_14 * 0.5 - translateTCGUp + 2);
							break;
						}
					}

					lastY = y;
				}	
				
				
			}
			else {
				if(reading.useDGS!=0 && reading.graphCoreFit == false) {
					g.setColor(Color.red);
					
					for (int i=0;i<reading.numCorrectPts;i++) {
						adjPtsX[i]=scaleTimeToDecimator(reading.adjustPX[i]);
						adjPtsY[i]=2*reading.adjustPY[i];
					}
					double beginX = scaleTimeToDecimator(reading.adjustPX[0]);
					// The DGS curve ends at the second-to-last point, not the last.
					double endX = scaleTimeToDecimator(reading.adjustPX[adj1-1]);
					if(beginX<0) beginX=0;

					lastY = interpolateLine ((int)beginX + 1);
					
					for (double x=(int)beginX+1;x<endX&&x<240; x++){
						double y = interpolateSpline ((int)x);
						drawSegment (g, (int)x, 0.5+y * 0.5, 0.5+lastY * 0.5);
						lastY = y;
					}	
				}
			}
		}
	}
	
	/**
	 * Example: y = 64 gives 64 * 170 / 128 = 85 and row 85 in modes 1 to 3. Mode 0 maps 0 to 127
	 * into rows 85 to 169, flipped to 1 to 85 when TCG or positive polarity is set.
	 */
	private void drawSegment (Graphics g, int xBegin, double y, double lastY) {
		// y and lastY are clamped to 0..127.
		if (y < 0) y=0.0;
		else 
			if (y > 127)  
				y=127.0;
		if (lastY < 0) lastY=0.0;
		else 
			if (lastY > 127)  
				lastY=127.0;
		switch (reading.displayMode){
		case 0:
			if(reading.useTCG==false && reading.graphPosPolarity==false)
				g.drawLine (xBegin, ((int)(0.5+lastY) * 170/256) + 85, xBegin+1, ((int)(0.5+y) * 170/256) + 85);
			else
				g.drawLine (xBegin, 170 - (((int)(0.5+lastY) * 170/256) + 85), xBegin+1, 170 - (((int)(0.5+y) * 170/256) + 85));
			break;

		case 1:
		case 2:
		case 3:
			g.drawLine (xBegin, 170 - ((int)(0.5+lastY) * 170/128), xBegin+1, 170 - ((int)(0.5+y) * 170/128));
			break;
		}
	}


}
