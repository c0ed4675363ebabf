/*
 * Renders a one-page printed report of a SetupDfx's settings as label/value rows. The class serves
 * as both the Pageable and the Printable: getPrintable hands back this object for any index, and
 * getPageFormat always returns the default PageFormat built in the constructor. print draws only
 * page 0, via drawPage, which resets a shared cursor (valueX, y) and moves it down one line per
 * row. The rows shown depend on whether the setup is flaw-detect or wall-thickness mode, and on
 * which optional correction sections the setup enables.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintDfxSetup implements Pageable, Printable {
   /**
    * Set to 1 in the constructor and never changed, so the header always reads "of 1" and
    * getNumberOfPages reports a single page.
    */
   private int pageCount; // number of pages in print job
   private SetupDfx setup;

   /**
    * Built once with the default PageFormat constructor and returned for every page index, so no
    * caller-chosen format is stored here.
    */
   private PageFormat pageFormat;

   private Font labelFont = new Font ("Helvetica", Font.PLAIN, 8);
   private Font headerFont = new Font ("Helvetica", Font.PLAIN, 12);
   
   /**
    * The layout cursor: y is the current baseline and valueX is the x of the value column. Both
    * are fields, but drawPage resets them at its start, so each call starts from the top of the
    * imageable area.
    */
   private int valueX, y;
   private int reserved1,reserved2,reserved3,reserved4,reserved5,reserved6;
   /**
    * headerFontSize is written in drawPage and used to push the first baseline down.
    */
   private int headerFontSize, reserved7;
   
// constructor
   public PrintDfxSetup (SetupDfx set) { 
      setup = set;
      // A default PageFormat, not one picked in a print dialog.
      pageFormat = new PageFormat(); 
       pageCount = 1;
   } 
   private void drawPage(Graphics g, PageFormat pgFormat, int page) {
      int imgX, imgY;
      
      // The imageable origin is truncated to int because the label and value drawString calls take
      // int coordinates.
      imgX = (int)pgFormat.getImageableX();
      imgY = (int)pgFormat.getImageableY();
      valueX = imgX;
      y = imgY;
      
      g.setFont(headerFont);               
      FontMetrics fmh = g.getFontMetrics();
      int h = fmh.getHeight();
      // The header text is measured so it can be right-aligned. page is zero-based, hence page +
      // 1. For example, with imageable X 72, imageable width 468 and text width 60, the text
      // starts at 72 + 468 - 60 = 480.
      int width = fmh.stringWidth(new StringBuffer().append(Main.res.getString("LB_Page")).append(" ").append(page + 1).append(Main.res.getString("LB_of")).append(" ").append(pageCount).toString());
      headerFontSize = headerFont.getSize();
      // drawString places text by its baseline. Moving y down by the header point size (12) keeps
      // the first line inside the imageable area instead of above it.
      y += headerFontSize;
      g.drawString(new StringBuffer().append(Main.res.getString("LB_Page")).append(" ").append(page + 1).append(Main.res.getString("LB_of")).append(" ").append(pageCount).toString()
         , (int)(pgFormat.getImageableX() + pgFormat.getImageableWidth() - width), y);
      
      // The report title goes at the left margin on the same baseline as the right-aligned page
      // label.
      g.drawString(new StringBuffer().append(Main.res.getString("LB_Setup_Report")).append(setup.name).toString(), valueX, y);
      y += h;

      // line height and value column still come from the header font metrics
      g.setFont(labelFont);               
      // fmh still holds the header font's metrics, so h keeps the 12-point line height even though
      // the label font is now set.
      h = fmh.getHeight();
      // Labels are indented 10 units. Section headings further down draw at imgX - 10, which puts
      // them back at the margin.
      imgX += 10;
      
      // Each y += h inside the argument list advances the cursor before the row's label is drawn.
      // The value on the next line then reuses that same y, so label and value share a baseline.
      g.drawString(Main.res.getString("LB_Setup_File"), imgX, y += h);
      // The value column's x is fixed once, at the label x plus the width of the Measure Mode
      // label measured with the header metrics. Every later value aligns to it.
      width = fmh.stringWidth(Main.res.getString("LB_Measure_Mode"));
      valueX = imgX + width;
      g.drawString(setup.setupList.name, valueX, y);
      
      g.drawString(Main.res.getString("LB_Number"), imgX, y += h);
      // index is zero-based, so it is shown plus one, and a setup at index 0 prints as 1.
      g.drawString(Integer.toString(setup.index+1), valueX, y);

      g.drawString("Setup Type", imgX, y += h);
      g.drawString(setup.setupType(), valueX, y);
      
      g.drawString(Main.res.getString("LB_Setup_Name"), imgX, y += h);
      g.drawString(setup.name, valueX, y);

      g.drawString(Main.res.getString("LB_Note"), imgX, y += h);
      g.drawString(setup.note, valueX, y);

      // Flaw-detect setups show the detect mode. Other setups show the measurement mode,
      // transducer name and a one-based probe index.
      if (setup.isFlawDetect) {
         g.drawString(Main.res.getString("LB_Detect"), imgX, y += h);
         g.drawString(setup.detectMode(setup.detectMode), valueX, y);
      } else {
         g.drawString(Main.res.getString("LB_Measure_Mode"), imgX, y += h);
         g.drawString(setup.measType(setup.measMode), valueX, y);
         
         g.drawString(Main.res.getString("LB_Transducer"), imgX, y += h);
         g.drawString(setup.nameProbe, valueX, y);
         
         g.drawString("Probe Index", imgX, y += h);
         g.drawString(String.valueOf(1 + setup.currProbeIndex), valueX, y);
      }

      g.drawString("Pulse Volts", imgX, y += h);
      g.drawString(setup.voltage(setup.pulserVolts), valueX, y);
      
      g.drawString("Damping", imgX, y += h);
      g.drawString(setup.damping(setup.damping), valueX, y);

      g.drawString("Filter Frequency", imgX, y += h);
      g.drawString(setup.frequency(setup.flawFrequency), valueX, y);

      if (setup.isFlawDetect) {//------------------------------------- flaw detect
         g.drawString("Gate1 Mode", imgX, y += h);
         g.drawString(setup.gateAlarmStatus(setup.gateOneStatus), valueX, y);
      
         g.drawString("Gate 1 Height", imgX, y += h);
         // All gate values for both gates come from setMeas[0], so setMeas must have at least one
         // entry here.
         g.drawString(setup.thresholdFlaw(setup.setMeas[0].threshold), valueX, y);
      
         g.drawString("Gate1 Detect", imgX, y += h);
         g.drawString(setup.gateAlarmPol(setup.gateOneAboveNotBelow), valueX, y);
      
         g.drawString("Gate 1 Start", imgX, y += h);
         // Gate start goes through convertClicksToLength with both velocity and probe delay, while
         // gate width uses convertWidthToLength with velocity only.
         g.drawString(SetMeasDfx.convertClicksToLength(setup.setMeas[0].startTime, setup.systemVelocity, setup.probeDelay), valueX, y);
      
         g.drawString("Gate 1 Width", imgX, y += h);
         g.drawString(SetMeasDfx.convertWidthToLength(setup.setMeas[0].stopTime, setup.systemVelocity), valueX, y);
            
         g.drawString("Gate2 Mode", imgX, y += h);
         g.drawString(setup.gateAlarmStatus(setup.gateTwoStatus), valueX, y);
      
         g.drawString("Gate 2 Height", imgX, y += h);
         g.drawString(setup.thresholdFlaw(setup.setMeas[0].thresholdG2), valueX, y);
      
         g.drawString("Gate2 Detect", imgX, y += h);
         g.drawString(setup.gateAlarmPol(setup.gateTwoAboveNotBelow), valueX, y);
      
         g.drawString("Gate 2 Start", imgX, y += h);
         g.drawString(SetMeasDfx.convertClicksToLength(setup.setMeas[0].startTimeG2, setup.systemVelocity, setup.probeDelay), valueX, y);
      
         g.drawString("Gate 2 Width", imgX, y += h);
         g.drawString(SetMeasDfx.convertWidthToLength(setup.setMeas[0].stopTimeG2, setup.systemVelocity), valueX, y);
      
         g.drawString("Gain", imgX, y += h);
         g.drawString(SetMeasDfx.gainFlaw(setup.setMeas[0].gain), valueX, y);

         g.drawString("Probe Delay", imgX, y += h);
         // The probe delay is shown after subtracting a fixed constant, then formatted with
         // msecFormat.
         g.drawString(setup.msecFormat.format(setup.probeDelay - 4.449999809265137), valueX, y);

      } else { // -------------------------------------------- wall
         g.drawString("Coat Velocity", imgX, y += h);
         g.drawString(setup.velocity(setup.coatVolocity), valueX, y);
      
         g.drawString("One Coat Time", imgX, y += h);
         g.drawString(setup.timeFormat.format(setup.onePointCoatTime), valueX, y);
      
         g.drawString("One Coat Len", imgX, y += h);
         // Wall-mode lengths are multiplied by Main.factor before decFmt formats them, so they
         // print in the units that factor selects.
         g.drawString(Main.decFmt.format(Main.factor * setup.onePointCoatLength), valueX, y);
      
         g.drawString("Two Coat Time", imgX, y += h);
         g.drawString(setup.timeFormat.format(setup.twoPointCoatTime), valueX, y);

         g.drawString("Two Coat Len", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.twoPointCoatLength), valueX, y);
      
         g.drawString("B Start", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.b_StartDelay), valueX, y);
      
         g.drawString("B Depth", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.b_DepthWidth), valueX, y);

         g.drawString("Low Limit", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.lowLimit), valueX, y);
      
         g.drawString("High Limit", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.highLimit), valueX, y);
      
         g.drawString("Alarm Enabled", imgX, y += h);
         g.drawString(String.valueOf(setup.gateAlarmStatus(setup.alarmOn)), valueX, y);
      
         // A custom material shows a resource label. Otherwise materialType indexes materialNames
         // and must lie inside that array, or the lookup throws.
         if (setup.isCustomMatl) {//---- matl definition
            g.drawString("Material Type", imgX, y += h);
            g.drawString(Main.res.getString("MAT_Custom"), valueX, y);
         } else {//-------------------- stored matl type
            g.drawString("Material Type", imgX, y += h);
            g.drawString(setup.materialNames[setup.materialType], valueX, y);
         }
      
         g.drawString("One Cal Time", imgX, y += h);
         g.drawString(setup.timeFormat.format(setup.onePointCalTime), valueX, y);
      
         g.drawString("One Cal Len", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.onePointCalLength), valueX, y);
   
         g.drawString("Two Cal Time", imgX, y += h);
         g.drawString(setup.timeFormat.format(setup.twoPointCalTime), valueX, y);

         g.drawString("Two Cal Len", imgX, y += h);
         g.drawString(Main.decFmt.format(Main.factor * setup.twoPointCalLength), valueX, y);   
         
         g.drawString("Velocity", imgX, y += h);
         g.drawString(setup.velocity(setup.systemVelocity), valueX, y);     
      }
      
      // In flaw mode the trig section is independent of the others. AWS and DAC exclude each
      // other, with AWS taking precedence when useAWS is true. TCG is printed regardless of which
      // of the other two appears.
      if (setup.isFlawDetect) { // flaw
         if(setup.useTRIG) {
            g.drawString("Trig Parameters:", imgX - 10, y += h);
            
            g.drawString("Angle", imgX, y += h);
            g.drawString(String.valueOf((int)setup.trigAngle), valueX, y);
            
            g.drawString("Diameter", imgX, y += h);
            g.drawString(Main.labelFmt.format(setup.trigDiameter), valueX, y);
            
            g.drawString("Thickness", imgX, y += h);
            g.drawString(Main.labelFmt.format(setup.trigThickness), valueX, y);
            
            g.drawString("X Offset", imgX, y += h);
            g.drawString(Main.labelFmt.format(setup.trigXoffset), valueX, y);            
         }
               
         if(setup.useAWS) {
            g.drawString("AWS Parameters:", imgX - 10, y += h);
            
            g.drawString("Ref Gain", imgX, y += h);
            g.drawString(SetMeasDfx.gainFlaw(setup.refGain), valueX, y);
            
            g.drawString("% Screen Height", imgX, y += h);
            // referencePixel is offset by 127 before being formatted as a threshold. For example,
            // a referencePixel of -27 passes 100 to thresholdFlaw.
            g.drawString(setup.thresholdFlaw(setup.referencePixel + 127), valueX, y);
          
         } else if(setup.useDAC != 0) {
            g.drawString("DAC Parameters:", imgX - 10, y += h);
            
            g.drawString("Reference Gain", imgX, y += h);
            g.drawString(SetMeasDfx.gainFlaw(setup.refGain), valueX, y);
            
            g.drawString("Curves", imgX, y += h);
            g.drawString(setup.curveDAC(setup.curveDAC), valueX, y);
            
            g.drawString("Trigger", imgX, y += h);
            g.drawString(setup.triggerDAC(setup.triggerDAC), valueX, y);
            
            g.drawString("Measure", imgX, y += h);
            g.drawString(setup.measDispDAC(setup.measDispDAC), valueX, y);
                        
            g.drawString("DAC Data Points:", imgX, y += h);
            
            // numCorrectPts controls how many rows print, so adjustPX and adjustPY need at least
            // that many entries. With zero points only the "Data Points" heading appears. Each row
            // shows the point's position as a length in the label column and its level in the
            // value column.
            for (int n=0; n<setup.numCorrectPts; n++) {
               String value = SetMeasDfx.convertClicksToLength(setup.adjustPX[n], setup.systemVelocity, setup.probeDelay);
               g.drawString(value, imgX, y += h);
               g.drawString(setup.thresholdFlaw(setup.adjustPY[n] + 127), valueX, y);               
            }
         }
         
         if(setup.useTCG) {
            g.drawString("TCG Parameters:", imgX - 10, y += h);
            
            g.drawString("Reference Gain ", imgX, y += h);
            g.drawString(SetMeasDfx.gainFlaw(setup.refGain), valueX, y);
            
            g.drawString("TCG Data Points:", imgX, y += h);
            
            for (int n=0; n<setup.numCorrectPts; n++) {
               String value = SetMeasDfx.convertClicksToLength(setup.adjustPX[n], setup.systemVelocity, setup.probeDelay);
               g.drawString(value, imgX, y += h);
               // Dividing by the double 5. gives a fractional result. For example, an adjustPY of
               // 32 prints as "6.4".
               g.drawString(String.valueOf(setup.adjustPY[n] / 5.), valueX, y);               
            }
         }        
      } else { // wall
         // The wall branch reads setMeas[0] and setMeas[5], so setMeas must hold at least six
         // entries. These values print as raw integers with no unit conversion.
         g.drawString(Main.res.getString("LB_Gain"), imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[0].gain), valueX, y);

         g.drawString("PE Thresh.:", imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[0].threshold), valueX, y);
      
         g.drawString("AGC Target:", imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[5].agcTarget), valueX, y);
      
         g.drawString("AGC Max Gain:", imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[5].agcMaxGain), valueX, y);
      
         g.drawString("EE Thresh. 1:", imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[5].threshold), valueX, y);
         g.drawString("EE Thresh. 2:", imgX, y += h);
         g.drawString(Integer.toString(setup.setMeas[5].thresholdG2), valueX, y);
      }         
   }
   
   /**
    * Only index 0 is drawn; any other index returns NO_SUCH_PAGE, which ends the job. Because
    * drawPage resets its cursor on each call, being asked for page 0 more than once redraws the
    * same output.
    */
   public int print (Graphics g, PageFormat pgFormat, int page) {    
      if (page == 0) {
         drawPage(g, pgFormat, page);
         return PAGE_EXISTS;
      } else {
         return NO_SUCH_PAGE;
      }
   }

// interface Pageable methods   
   public int getNumberOfPages()   { 
      // Always 1, matching the single page that print draws.
      return pageCount; 
   }

   /**
    * The index is ignored; every page gets the same format object.
    */
   public PageFormat getPageFormat (int pageIndex)  { 
      return pageFormat; 
   }

   /**
    * This object renders every page itself, and its print method decides which page indexes exist.
    */
   public Printable getPrintable (int pageIndex)   { 
      return this; 
   }
}
