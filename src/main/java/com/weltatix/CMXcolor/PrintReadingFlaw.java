/*
 * Prints one flaw-detection reading as a one-page report through the java.awt.print Pageable and
 * Printable contract, and only page index 0 produces output. drawPage writes a header, then label
 * and value rows spaced one line height apart. The rows start with the reading value, labelled
 * according to the DAC display choice or AWS, followed by pulser, filter, probe, velocity, gain
 * and gate-1 settings. Optional blocks follow for a second gate, trig mode and AWS mode, then a
 * DAC or TCG status line. The page ends with a fixed frame into which the flaw's wave panel paints
 * through a translated, clipped sub-graphics.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintReadingFlaw implements Pageable, Printable
{
	private int pageCount;
	private ReadingDfxFlaw flaw;
	private PageFormat pageFormat;

	private int x, y;
	private int tab3, tab4, tab5, tab6;
	private int fontSize;
	private int v_spacing;

	private int command, type;
	private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
	private Font largeFont = new Font("Helvetica", Font.PLAIN, 12);

	public PrintReadingFlaw(ReadingDfxFlaw r)
	{
		flaw = r;
		pageFormat = new PageFormat();
		pageCount = 1;
	}
	private void drawPage(Graphics g, PageFormat pf, int page)
	{
		int x = (int)pf.getImageableX();
		int y = (int)pf.getImageableY();
		this.x = x;
		this.y = y;

		g.setFont(largeFont);
		FontMetrics fm = g.getFontMetrics();
		int l = fm.getHeight();
		String pageIdentification = Main.res.getString("LB_Page")+" " + (page+1) + Main.res.getString("LB_of")+" " + pageCount;
		fontSize = largeFont.getSize();
		y = y + fontSize;
		// Right-aligns the page label against the imageable width, with the text width subtracted.
		g.drawString(pageIdentification, (int)(pf.getImageableX() + pf.getImageableWidth() - fm.stringWidth(pageIdentification)), y);
		g.drawString(Main.res.getString("LB_Reading_Report")+flaw.location, x, y);

		y += l;
		g.setFont(smallFont);
		// fm still holds the largeFont metrics, so the line height and label width used below are
		// 12-point measurements.
		l = fm.getHeight();

		x += 10;
		int labelX = x;	// labels start here, values start after the grid name label
		String tab1String = Main.res.getString("LB_Grid_Name");
		y += l;
		// All values share this column, which starts just past the grid name label.
		x += fm.stringWidth(tab1String);
		g.drawString(tab1String,labelX,y);
		g.drawString(flaw.grid.nameLog,x,y);

		String tab1Stringc = null;

		// When useDAC is nonzero, graphMeasDisp 0, 1 or 2 picks FSH, percent DAC or dB DAC, and
		// any other value gives an empty label; without DAC, AWS selects its own label and FSH is
		// the fallback.
		if (0 != flaw.useDAC)
		{
			switch (flaw.graphMeasDisp)
			{
			case 0:
				tab1Stringc = "FSH: ";
				break;
			case 1:
				tab1Stringc = "Percent DAC:";
				break;
			case 2:
				tab1Stringc = "dB DAC:";
				break;
			default:
				tab1Stringc = "";
				break;
			}
		}
		else if (flaw.useAWS)
			tab1Stringc = "AWS IR:";
		else
			tab1Stringc = "FSH: ";

		y += l;
		g.drawString(tab1Stringc,labelX,y);
		// The value is drawn with the same call whichever label was chosen.
		g.drawString(flaw.readingValue(true),x,y);

		tab1String = "Detect Mode:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.detectMode(flaw.detectMode),x,y);

		tab1String = "Display Mode:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.ascanType(flaw.displayMode),x,y);

		tab1String = "Delay:";
		y += l;
		g.drawString(tab1String,labelX,y);
		// Delay and gate starts go through convertClicksToLength, while gate widths use
		// convertWidthToLength, which takes no probe delay.
		g.drawString(SetMeasDfx.convertClicksToLength(flaw.delay, flaw.systemVelocity, flaw.probeDelay),x,y);
		tab1String = "Range:";
		y += l;
		g.drawString(tab1String,labelX,y);
		// Range is built from both dispZoom and dispSubZoom.
		g.drawString(SetMeasDfx.convertZoomToLength(flaw.dispZoom, flaw.dispSubZoom, flaw.systemVelocity),x,y);

		tab1String = "Pulse width:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.pulseWidth(flaw.pulseWidth),x,y);

		tab1String = "Pulse Voltage:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.voltage(flaw.pulserVolts),x,y);

		tab1String = "Filter frequency:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.frequency(flaw.flawFrequency),x,y);

		tab1String = "Probe Type:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.probeType(flaw.isDualProbe),x,y);

		tab1String = "Velocity:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.velocity(flaw.systemVelocity),x,y);

		tab1String = "Gain:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetMeasDfx.gainFlaw(flaw.gain),x,y);

		tab1String = "Gate 1 Start:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetMeasDfx.convertClicksToLength(flaw.startTimeG1, flaw.systemVelocity, flaw.probeDelay),x,y);

		tab1String = "   Width:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetMeasDfx.convertWidthToLength(flaw.widthTimeG1, flaw.systemVelocity),x,y);

		tab1String = "   Threshold:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(SetupDfx.thresholdFlaw(flaw.threshold),x,y);

		// A second gate adds its start, width and threshold rows, indented under a gate header in
		// the same way as gate 1.
		if (flaw.numGates > 1)
		{
			// Header, if there is more than one gate
			tab1String = "Gate 2 Start:";
		y += l;
		g.drawString(tab1String,labelX,y);
	  g.drawString(SetMeasDfx.convertClicksToLength(flaw.startTimeG2, flaw.systemVelocity, flaw.probeDelay),x,y);

	  tab1String = "   Width:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(SetMeasDfx.convertWidthToLength(flaw.widthTimeG2, flaw.systemVelocity),x,y);

	  tab1String = "   Threshold:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(SetupDfx.thresholdFlaw(flaw.thresholdG2),x,y);
		}


		// Trig mode adds a header row followed by angle, thickness, diameter and X offset rows.
		if (flaw.useTRIG == true)
		{
			tab1String = "Trig Mode ON";
			y += l;
			g.drawString(tab1String,labelX,y);

	  tab1String = "   Angle:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(SetupDfx.angle(flaw.trigAngle),x,y);

	  tab1String = "   Thick:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.trigThickness),x,y);

	  tab1String = "   Diameter:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.trigDiameter),x,y);

	  tab1String = "   X-Offset:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.trigXoffset),x,y);

 		}

	// AWS mode adds indication level, indication rating, attenuation factor and sound path rows,
	// and the sound path row shows dispThickness.
	if (flaw.useAWS == true)
	{
		tab1String = "AWS Mode ON";
		y += l;
		g.drawString(tab1String,labelX,y);

		tab1String = "   Indication Level:";
		y += l;
		g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.indicationLevel),x,y);

	  tab1String = "   Indication Rating:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.awsIR_or_DgsERS),x,y);

	  tab1String = "   Atten. Factor:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.attenuationFactor),x,y);

	  tab1String = "   Sound Path:";
	  y += l;
	  g.drawString(tab1String,labelX,y);
	  g.drawString(Main.formatLabel(flaw.dispThickness),x,y);
 	}

	// DAC takes precedence, so at most one of the DAC and TCG status lines is printed.
	if (0 != flaw.useDAC)
	{
		tab1String = "DAC Mode is ON";
		y += l;
		g.drawString(tab1String,labelX,y);
	}
	else if (flaw.useTCG == true)
	{
		tab1String = "TCG Mode is ON";
		y += l;
		g.drawString(tab1String,labelX,y);
	}

			// The frame is drawn at fixed page coordinates, one pixel outside the 240 by 170 area
			// the wave panel paints into.
			g.drawRect(299, 129, 241, 171);		// frame around the a-scan plot

			// Replaces g with a copy whose origin is (300,130) and which is clipped to the plot,
			// so paintComponent draws in local coordinates.
			g = g.create ( 300, 130,  240, 170 );

			flaw.wavePanel.paintComponent(g);
			// Releases only the sub-graphics, leaving the Graphics passed to print to its owner.
			g.dispose();

	}
	/**
	 * Draws only page 0; any other index returns NO_SUCH_PAGE to end the job.
	 */
	public int print(Graphics g, PageFormat pf, int page)
	{
		if (page == 0)
		{
			g.setFont(smallFont);
			g.getFontMetrics();
			drawPage(g, pf, page);

			return Printable.PAGE_EXISTS;
		}
		else
			return Printable.NO_SUCH_PAGE;
	}
	public int getNumberOfPages()
	{
		return pageCount;
	}
	/**
	 * The stored format is returned for every page index.
	 */
	public PageFormat getPageFormat(int page)
	{
		return pageFormat;
	}
	public Printable getPrintable(int page)
	{
		return this;
	}
}
