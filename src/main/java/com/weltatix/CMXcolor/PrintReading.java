/*
 * Prints one thickness reading as a one-page report through the java.awt.print Pageable and
 * Printable contract, and only page index 0 produces output. drawPage writes a header line, then a
 * column of label and value rows, moving y down one line height for each row. Which rows appear
 * depends on the reading's measure mode, scan mode, display mode, saved-graphics flag, AGC flag
 * and gate count. It then draws axis labels and a frame at fixed page coordinates, and renders
 * either B-scan bars, the wave panel, or a large thickness value into a translated, clipped
 * sub-graphics.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintReading implements Pageable, Printable
{
	/**
	 * Fixed at 1 by the constructor; it feeds both the "of N" part of the header and
	 * getNumberOfPages.
	 */
	private int pageCount;
	private Reading reading;
	/**
	 * A default PageFormat returned for every page index; drawPage lays out with the format passed
	 * to print, not this one.
	 */
	private PageFormat pageFormat;


	private int x, y;
	private int tab3, tab4, tab5, tab6;
	private int fontSize;
	private int v_spacing;

	private int command, type;
	private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
	private Font largeFont = new Font("Helvetica", Font.PLAIN, 12);

	public PrintReading(Reading r)
	{
		reading = r;
		pageFormat = new PageFormat();
		pageCount = 1;
	}
	private void drawPage(Graphics g, PageFormat pf, int page)
	{
		// These locals shadow the x and y fields, which only record the starting origin of the
		// imageable area.
		int x = (int)pf.getImageableX();
		int y = (int)pf.getImageableY();
		this.x = x;
		this.y = y;

		g.setFont(largeFont);
		FontMetrics fm = g.getFontMetrics();
		int l = fm.getHeight();
		// page is zero-based, so page 0 is shown as page 1 of pageCount.
		String pageIdentification = Main.res.getString("LB_Page")+" " + (page+1) + Main.res.getString("LB_of")+" " + pageCount;
		fontSize = largeFont.getSize();
		y = y + fontSize;
		// Right-aligns the page label by starting it at the imageable width minus the text width.
		g.drawString(pageIdentification, (int)(x + pf.getImageableWidth() - fm.stringWidth(pageIdentification)), y);
		g.drawString(Main.res.getString("LB_Reading_Report")+reading.location, x, y);

		y += l;
		g.setFont(smallFont);
		// fm was taken while largeFont was set, so l and the stringWidth below still use the
		// 12-point measurements after the switch to smallFont.
		l = fm.getHeight();

		x += 10;		// indent the labels
		int labelX = x;	// labels start here, values start after the grid name label
		String tab1String = Main.res.getString("LB_Grid_Name");
		y += l;
		// Every later value is drawn at this x, so the value column starts just past the grid name
		// label.
		x += fm.stringWidth(tab1String);
		g.drawString(tab1String,labelX,y);
		g.drawString(reading.grid.nameLog,x,y);

		// Measure mode 4 skips the base material row; modes 1 and 4 add a coating row, and mode 4
		// formats it with formatCoatOnly.
		if (reading.measureMode != 4)
		{
			String tab1Stringc = "Base Mat'l";
			y += l;
			g.drawString(tab1Stringc,labelX,y);
			g.drawString(Main.formatLength(reading.dispThickness)+ (Main.isMetric ? "  MM" : "  IN"),x,y);
		}
		if ( (reading.measureMode == 1) ||
				(reading.measureMode == 4) )
		{
			tab1String     = "Coating:";
			y += l;
			g.drawString(tab1String,labelX,y);

			if (reading.measureMode == 4)
			{
				g.drawString(Main.formatCoatOnly(reading.coatingThickness)+ (Main.isMetric ? "  MM" : "  IN"),x,y);
			}
			else
			{
				g.drawString(Main.formatLength(reading.coatingThickness)+ (Main.isMetric ? "  MM" : "  IN"),x,y);
			}

			// After the coating row, one more blank row is added, so modes 1 and 4 end up with
			// three blank rows in total before the next section.
			y += l;
		}
		y += l;		// extra space
		y += l;		// extra space

		// Scan mode adds the maximum and minimum thickness rows.
		if (reading.scanModeOn)
		{

			tab1String     = "Maximum:";
			y += l;
			g.drawString(tab1String,labelX,y);
			g.drawString(Main.formatLength(reading.maxThickness)+ (Main.isMetric ? "  MM" : "  IN"),x,y);

			tab1String     = "Minimum:";
			y += l;
			g.drawString(tab1String,labelX,y);
			g.drawString(Main.formatLength(reading.minThickness)+ (Main.isMetric ? "  MM" : "  IN"),x,y);
		}

		tab1String     = Main.res.getString("LB_Mode");
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(Setup.measType(reading.measureMode),x,y);

		tab1String     = "Display Mode:";
		y += l;
		g.drawString(tab1String,labelX,y);
		g.drawString(Reading.ascanType(reading.displayMode),x,y);

		// All the instrument setup rows below are printed only when the grid saves graphics.
		if (reading.grid.saveGraphics==true)
		{
			// B-scan readings show their start and depth in place of delay and range.
			if (reading.displayMode != Reading.BSCAN_RF)
			{
				tab1String = "Delay:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetMeasDfx.convertDelayToLength(reading.delay, reading.systemVelocity, reading.probeDelay),x,y);
				tab1String = "Range:";
				y += l;
				g.drawString(tab1String,labelX,y);
				// display nominal range only
				g.drawString(SetMeasure.convertZoomToLength(reading.dispZoom, reading.systemVelocity),x,y);
			}
			else
			{
				tab1String = "BScan Start:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(Main.formatLength(reading.b_StartDelay),x,y);
				tab1String = "BScan Depth:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(Main.formatLength(reading.b_DepthWidth),x,y);
			}

			tab1String = "Velocity:";
			y += l;
			g.drawString(tab1String,labelX,y);
			g.drawString(SetupDfx.velocity(reading.systemVelocity),x,y);


			// With AGC on, the target and maximum gain take the place of the fixed gain row.
			if (reading.useAgc == true)
			{
				tab1String = "AGC Target:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetupDfx.thresholdThick(reading.agcTarget),x,y);
				tab1String = "AGC Max Gain:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetMeasure.gainFormat.format(reading.agcMaxGain),x,y);
			}
			else
			{
				tab1String = "Gain:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetMeasure.gainFormat.format(reading.gain),x,y);
			}

			tab1String = "Trans. Num.:";
			y += l;
			g.drawString(tab1String,labelX,y);
			// The probe index is zero-based and is printed as 1-based.
			g.drawString(String.valueOf(reading.currProbeIndex+1),x,y);

			tab1String = "Gate Start:";
			y += l;
			g.drawString(tab1String,labelX,y);
			g.drawString(SetMeasDfx.convertDelayToLength(reading.startTime, reading.systemVelocity, reading.probeDelay),x,y);

			tab1String = Main.res.getString("LB_Threshold");
			y += l;
			g.drawString(tab1String,labelX,y);
			g.drawString(SetupDfx.thresholdThick(reading.threshold),x,y);

			// Data header information
			// - Gate 2
			if (reading.numGates > 1)
			{
				// A second gate adds its start and threshold rows, and a third gate also adds its
				// threshold row.
				tab1String = "Gate 2 Start:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetMeasDfx.convertDelayToLength(reading.startTimeG2, reading.systemVelocity, reading.probeDelay),x,y);

				tab1String = "Threshold G2:";
				y += l;
				g.drawString(tab1String,labelX,y);
				g.drawString(SetupDfx.thresholdThick(reading.thresholdG2),x,y);

				if (reading.numGates > 2)
				{
					tab1String = "Threshold G3:";
					y += l;
					g.drawString(tab1String,labelX,y);
					g.drawString(SetupDfx.thresholdThick(reading.thresholdG3),x,y);
				}
			}
		}

		// The plot position is fixed and does not depend on pf or on how far the text column has
		// grown.
		x = 300;	// coordinates for the a-scan plot.
		y = 130;	// coordinates for the a-scan plot.


		if (reading.displayMode == reading.BSCAN_RF)	 // bmode
		{
			// Six depth labels placed 16 pixels apart, each one fifth of the depth width further
			// on; for example, start 0 and depth 10 give 0, 2, 4, 6, 8 and 10.
			g.drawString(Main.formatLabel(reading.b_StartDelay), x-20, y+1);
			g.drawString(Main.formatLabel(reading.b_StartDelay + 1.0*reading.b_DepthWidth/5.0), x-20, y+17);
			g.drawString(Main.formatLabel(reading.b_StartDelay + 2.0*reading.b_DepthWidth/5.0), x-20, y+33);
			g.drawString(Main.formatLabel(reading.b_StartDelay + 3.0*reading.b_DepthWidth/5.0), x-20, y+49);
			g.drawString(Main.formatLabel(reading.b_StartDelay + 4.0*reading.b_DepthWidth/5.0), x-20, y+65);
			g.drawString(Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth), x-20, y+81);


			// The frame starts one pixel above and to the left of the plot origin.
			g.drawRect(299, 129, 129, 81);
		}
		else if ((reading.displayMode != reading.DIGITS_DISPLAY))	 // Do not display if this is ThickNess mode.
		{

			// Four time labels sit below the frame, at delay plus 3/13, 17/39, 17/26 and 23/26 of
			// dispZoom; for example, delay 0 and zoom 39 give 9, 17, 25.5 and 34.5.
			g.drawString(Main.formatLabel(reading.delay + ((3./13.)*reading.dispZoom)),x+23,y+142);
			g.drawString(Main.formatLabel(reading.delay + ((17./39.)*reading.dispZoom)),x+57,y+142) ;
			g.drawString(Main.formatLabel(reading.delay + ((17./26.)*reading.dispZoom)),x+89,y+142);
			g.drawString(Main.formatLabel(reading.delay + ((23./26.)*reading.dispZoom)),x+125,y+142) ;
			g.drawRect(300, 130, 161, 129);
		}

		// Replaces g with a copy whose origin is (300,130) and whose clip is 242 by 170, so the
		// drawing below uses plot-local coordinates.
		g = g.create ( x, y,  242, 170 );

		if (reading.displayMode == reading.BSCAN_RF)	 // bmode
		{
			g.setColor(Color.green.darker());
			// Draws 127 one-pixel columns whose heights come from wave[i], measured down from the
			// plot's top edge, so wave must hold at least 127 entries.
			for (int i=0; i<127; i++)
			{
				g.fillRect(i, 0, 1, reading.wave[i]);
			}
			g.setColor(Color.lightGray.darker());
			g.drawLine(0, 16, 128, 16);
			g.drawLine(0, 31, 128, 31);
			g.drawLine(0, 47, 128, 47);
			g.drawLine(0, 62, 128, 62);
		}
		else
		{
			switch (reading.displayMode)
			{
				// Thickness display returns early and disposes the sub-graphics itself, skipping
				// the final dispose.
				case Reading.DIGITS_DISPLAY:
					// thickness mode prints only the value in large digits
					g.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
					g.drawString(Main.formatLength(reading.dispThickness), 50, 75);
					g.dispose();
					return;
				default:
					reading.wavePanel.paintComponent(g);
					g.setColor(Color.blue.darker());
				break;
			}
		}
		// Releases only the sub-graphics created above, not the Graphics that print received.
		g.dispose();
	}
	/**
	 * Only page 0 is drawn; any other index returns NO_SUCH_PAGE, which tells the print job there
	 * are no more pages.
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
	 * Returns the same stored format whatever the page index.
	 */
	public PageFormat getPageFormat(int page)
	{
		return pageFormat;
	}
	/**
	 * The same object serves as the Printable for every page.
	 */
	public Printable getPrintable(int page)
	{
		return this;
	}
}
