/*
 * Draws one ultrasonic reading as a small graph: the sampled wave, the red markers for gates 1 to
 * 3 and the blue zero-crossing lines, or a large thickness readout instead. The constructor turns
 * the reading's times into fixed pixel columns once, and hides the later gates' markers in some
 * modes by moving them to an off-graph column. paintComponent clears the background and calls
 * paintGraph, which picks a layout from reading.ascanModeTemp. For the two wave modes it draws the
 * graticule, then drawWave draws the wave and the gate markers, then the zero-crossing lines go on
 * top.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class WavePanel extends JPanel
{
    public Reading reading;
    /**
     * Pixel columns for gate 1 (gate start, gate stop, detection arrow and zero crossing); the
     * fields ending in 2 and 3 hold the same for gates 2 and 3. They are set only in the
     * constructor, while the wave samples are read again on each paint.
     */
    private int     startX;
    private int     stopX;
    private int     detectX;
    private int     zeroCrossX;
    private int     startX2;
    private int     stopX2;
    private int     detectX2;
    private int     zeroCrossX2;
    private int     startX3;
    private int     stopX3;
    private int     detectX3;
    private int     zeroCrossX3;
    /**
     * Column used to hide a marker: 500 lies past the 240-pixel graticule, so lines drawn there
     * fall outside the graph.
     */
    private final int OFFSCREEN_X = 500;
    
    public WavePanel(Reading reading)
    {
        this.reading = reading;
        setOpaque(true);
        this.setBackground(Color.lightGray);
        
        // remove delay and scale times to pixel positions
        startX = (int)( (reading.startTime  - reading.delay) / reading.dispZoom);
        // The 3 pixels taken off line up the tip of the arrowhead that drawWave builds from
        // strokes at detectX-3 to detectX-1.
        detectX = (int)((reading.detectTime - reading.delay) / reading.dispZoom) - 3;
        // The zero-crossing time is stored relative to the detection time, so detectTime is added
        // before the delay is removed.
        zeroCrossX = (int)(reading.zeroCross + reading.detectTime - reading.delay) / reading.dispZoom;
        // The stop time is a gate width measured from the gate start, so the start is added back.
        // For example, with startTime 100, stopTime 200, delay 20 and dispZoom 2, the gate runs
        // from column 40 to (200+100-20)/2 = 140. A zero stop time means no gate and is sent off
        // the graph.
        if(reading.stopTime == 0)
            stopX = OFFSCREEN_X; // trick to not draw line if no stop time
        else
            stopX = (int)((reading.stopTime + reading.startTime - reading.delay) / reading.dispZoom);
        
        startX2 = (int)( (reading.startTimeG2  - reading.delay) / reading.dispZoom);
        detectX2 = (int)((reading.detectTimeG2 - reading.delay) / reading.dispZoom) - 3;
        zeroCrossX2 = (int)(reading.zeroCrossG2 + reading.detectTimeG2 - reading.delay) / reading.dispZoom;
        if(reading.stopTimeG2 == 0)
            stopX2 = OFFSCREEN_X;
        else
            stopX2 = (int)((reading.startTimeG2 + reading.stopTimeG2 - reading.delay) / reading.dispZoom);

        startX3 = (int)( (reading.startTimeG3  - reading.delay) / reading.dispZoom);
        detectX3 = (int)((reading.detectTimeG3 - reading.delay) / reading.dispZoom) - 3;
        zeroCrossX3 = (int)(reading.zeroCrossG3 + reading.detectTimeG3 - reading.delay) / reading.dispZoom;
        if(reading.stopTimeG3 == 0)
            stopX3 = OFFSCREEN_X;
        else
            stopX3 = (int)((reading.startTimeG3 + reading.stopTimeG3 - reading.delay) / reading.dispZoom);
        
        
        
        // In measure modes 0 to 2, a detection in gate 1 hides every gate 2 and gate 3 marker. A
        // detection in gate 2 hides gate 3, so only the gates up to the first detection are shown.
        if(reading.measureMode == 0 || reading.measureMode == 1 || reading.measureMode == 2)
        {
            if(reading.detectTime != 0)
            {
                stopX2 = OFFSCREEN_X;
                startX2 = OFFSCREEN_X;
                detectX2 = OFFSCREEN_X;
                zeroCrossX2 = OFFSCREEN_X;
                stopX3 = OFFSCREEN_X;
                startX3 = OFFSCREEN_X;
                detectX3 = OFFSCREEN_X;
                zeroCrossX3 = OFFSCREEN_X;
            }
            if(reading.detectTimeG2 != 0)
            {
                stopX3 = OFFSCREEN_X;
                startX3 = OFFSCREEN_X;
                detectX3 = OFFSCREEN_X;
                zeroCrossX3 = OFFSCREEN_X;
            }
        }
        
    }
    
    private void drawWave(Graphics g)
    {
        int i;          // index into reading.wave array
        int threshold;  // Threshold pixel for G1 (depends on scope setting)
        int threshold2; // Threshold pixel for G2 (depends on scope setting)
        int threshold3; // Threshold pixel for G3 (depends on scope setting)

        g.setColor(Color.green.darker()); 
        // The loop stops one short of the end because AVG mode joins each sample to the next one.
        for (i=0; i<reading.wave.length-1; i++)
        {   
            switch(reading.ascanModeTemp)
            {
                case 0: //AVG
                    // AVG mode halves the sample and scales 128 to 170 pixels, so a sample of 128
                    // gives 64*170/128 = 85, the middle of the graph.
                    g.drawLine(i, (reading.wave[i]/2*170)/128, i+1, (reading.wave[i+1]/2*170)/128);
                    break;
                case 1: //Peak
                    // Peak mode draws a bar from the sample down to the bottom at y 170. When the
                    // gate 1 threshold is above 127, each sample is flipped as 256 minus the
                    // sample. For example, a sample of 200 gives 56*170/128 = 74.
                    if(reading.threshold > 127)
                        g.drawLine(i, (256-reading.wave[i])*170/128, i, 170);
                    else
                        g.drawLine(i, (reading.wave[i])*170/128, i, 170);
                    break;
                default:
            }
        }
        
        
        // Each threshold is scaled the same way as the wave in the same mode, so the gate line
        // sits at the level the wave must reach.
        if(reading.ascanModeTemp == 0) // AVG mode
            threshold = (reading.threshold/2 * 170 / 128);
        else
            if(reading.threshold <= 127 /*not IPC*/)
                threshold = (reading.threshold * 170 / 128);
            else
                threshold = ((256-reading.threshold) * 170 / 128);
        
        if(reading.ascanModeTemp == 0) // AVG mode
            threshold2 = (reading.thresholdG2/2 * 170 / 128);
        else
            if(reading.threshold <= 127 /*not IPC*/)
                threshold2 = (reading.thresholdG2 * 170 / 128);
            else
                threshold2 = ((256-reading.thresholdG2) * 170 / 128);
        
        if(reading.ascanModeTemp == 0) // AVG mode
            threshold3 = (reading.thresholdG3/2 * 170 / 128);
        else
            if(reading.threshold <= 127 /*not IPC*/)
                threshold3 = (reading.thresholdG3 * 170 / 128);
            else
                threshold3 = ((256-reading.thresholdG3) * 170 / 128);
        
        // ----------------  Draw Start Detect Zone  ---------------- //
        g.setColor(Color.red);
        
        // draw G1
        if(reading.detectTime != 0 && detectX < stopX)     // if there was a detection
        {
            // draw line to mark 3 point range.
            g.drawLine(startX, threshold, detectX, threshold);
            // A short tick marks the gate start. The three strokes of height 6, 4 and 2 form a
            // right-pointing arrowhead that ends at the detection column.
            g.drawLine(startX, threshold+2, startX, threshold-2);
            g.drawLine(detectX-3, threshold+3, detectX-3, threshold-3);
            g.drawLine(detectX-2, threshold+2, detectX-2, threshold-2);
            g.drawLine(detectX-1, threshold+1, detectX-1, threshold-1);
        }
        else if(reading.measureMode == 3)                   // for through mode
        {
            // In through mode with no gate 1 detection, the whole gate is drawn with only a start
            // tick.
            g.drawLine(startX, threshold, stopX, threshold);
            g.drawLine(startX, threshold+2, startX, threshold-2);
            // A vertical stroke at gate 1's stop joins its threshold level to gate 2's level.
            g.drawLine(stopX, threshold, stopX, threshold2);

        }
        else                                                // for pulse echo mode
        {
            // For any other mode without a detection, the full gate is drawn with a tick at both
            // ends.
            g.drawLine(startX, threshold, stopX, threshold);
            g.drawLine(startX, threshold+2, startX, threshold-2);
            g.drawLine(stopX, threshold+2, stopX, threshold-2);
        }
        
        if(reading.measureMode == 3) // thru
        {
            // draw G2
            if(reading.detectTimeG2 == 0) // if detect failed
            {
                // In through mode, gate 3 is drawn only when gate 2 found nothing. A gate 2
                // detection ends the chain at gate 2.
                g.drawLine(startX2, threshold2, stopX2, threshold2);
                g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                g.drawLine(stopX2, threshold2, stopX2, threshold3);

                // draw G 3
                if(reading.detectTimeG3 == 0) // if detect failed
                {
                    g.drawLine(startX3, threshold3, stopX3, threshold3);
                    g.drawLine(stopX3, threshold3+2, stopX3, threshold3-2);
                }
                else
                {
                    g.drawLine(startX3, threshold3, detectX3, threshold3);
                    g.drawLine(detectX3-3, threshold3+3, detectX3-3, threshold3-3);
                    g.drawLine(detectX3-2, threshold3+2, detectX3-2, threshold3-2);
                    g.drawLine(detectX3-1, threshold3+1, detectX3-1, threshold3-1);
                }
            }
            else
            {
                g.drawLine(startX2, threshold2, detectX2, threshold2);
                g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                g.drawLine(detectX2-3, threshold2+3, detectX2-3, threshold2-3);
                g.drawLine(detectX2-2, threshold2+2, detectX2-2, threshold2-2);
                g.drawLine(detectX2-1, threshold2+1, detectX2-1, threshold2-1);
            }
        }
        else if(reading.measureMode == 5 || reading.measureMode == 6)
        {
            // draw G2
            if(reading.detectTimeG2 == 0) // if detect failed
            {
                // In modes 5 and 6, gates 2 and 3 are each drawn whatever the other gates found.
                g.drawLine(startX2, threshold2, stopX2, threshold2);
                g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                g.drawLine(stopX2, threshold2, stopX2, threshold3);
            }
            else
            {
                g.drawLine(startX2, threshold2, detectX2, threshold2);
                g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                g.drawLine(detectX2-3, threshold2+3, detectX2-3, threshold2-3);
                g.drawLine(detectX2-2, threshold2+2, detectX2-2, threshold2-2);
                g.drawLine(detectX2-1, threshold2+1, detectX2-1, threshold2-1);
            }
            // draw G3
            if(reading.detectTimeG3 == 0) // if detect failed
            {
                g.drawLine(startX3, threshold3, stopX3, threshold3);
                g.drawLine(startX3, threshold3+2, startX3, threshold3-2);
                g.drawLine(stopX3, threshold3+2, stopX3, threshold3-2);
            }
            else
            {
                g.drawLine(startX3, threshold3, detectX3, threshold3);
                g.drawLine(startX3, threshold3+2, startX3, threshold3-2);
                g.drawLine(detectX3-3, threshold3+3, detectX3-3, threshold3-3);
                g.drawLine(detectX3-2, threshold3+2, detectX3-2, threshold3-2);
                g.drawLine(detectX3-1, threshold3+1, detectX3-1, threshold3-1);
            }
        }
        else
        {
            // In the remaining modes, a gate is drawn only when the gate before it has a stop
            // time. Here gate 2 depends on stopTime and gate 3 on stopTimeG2.
            if(reading.stopTime != 0)
            {
                // draw G2
                if(reading.detectTimeG2 == 0) // if detect failed
                {
                    g.drawLine(startX2, threshold2, stopX2, threshold2);
                    g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                    g.drawLine(stopX2, threshold2, stopX2, threshold3);
                }
                else
                {
                    g.drawLine(startX2, threshold2, detectX2, threshold2);
                    g.drawLine(startX2, threshold2+2, startX2, threshold2-2);
                    g.drawLine(detectX2-3, threshold2+3, detectX2-3, threshold2-3);
                    g.drawLine(detectX2-2, threshold2+2, detectX2-2, threshold2-2);
                    g.drawLine(detectX2-1, threshold2+1, detectX2-1, threshold2-1);
                }
            }
            if(reading.stopTimeG2 != 0)
            {
                // draw Gate 3
                if(reading.detectTimeG3 == 0) // if detect failed
                {
                    g.drawLine(startX3, threshold3, stopX3, threshold3);
                    g.drawLine(startX3, threshold3+2, startX3, threshold3-2);
                    g.drawLine(stopX3, threshold3+2, stopX3, threshold3-2);
                }
                else
                {
                    g.drawLine(startX3, threshold3, detectX3, threshold3);
                    g.drawLine(startX3, threshold3+2, startX3, threshold3-2);
                    g.drawLine(detectX3-3, threshold3+3, detectX3-3, threshold3-3);
                    g.drawLine(detectX3-2, threshold3+2, detectX3-2, threshold3-2);
                    g.drawLine(detectX3-1, threshold3+1, detectX3-1, threshold3-1);
                }
            }
        }
    }
    
    public void paintComponent(Graphics g)
    {
        // The superclass call fills the opaque light-gray background first. paintGraph itself
        // leaves the background alone, so a caller that paints elsewhere keeps its own background.
        super.paintComponent(g);
        paintGraph(g);
    }

    /**
     * Paints the reading's graph without clearing the background, so a printout can use it too.
     */
    public void paintGraph(Graphics g)
    {
        // Trend mode draws 190 bars hanging from the top of the graph, so reading.wave must hold
        // at least 190 samples.
        if(reading.ascanModeTemp == 2) // trend
        {
            int i;
            
            // ---------  Draw Waves on Graph  --- //
            g.setColor(Color.green.darker());
            // The factor 1.334 maps 127 to about 170. For example, a value of 127 gives (int)169.4
            // + 1 = 170, the full graph height.
            for(i=0; i<190; i++)
                g.drawLine(i, 0, i, (int)(reading.wave[i] * 1.334) +1); // scale: (int)y = value * 170 / 127;  - 127 -> 170 & 0 -> 0
            
            
            // ---------  Draw Graticule  ---------- //
            g.setColor(Color.lightGray.darker());
            // The trend graticule has five lines, 20 pixels apart, from y 20 to y 100.
            g.drawLine(0,   0+20, 190, 0+20);
            g.drawLine(0,   0+40, 190, 0+40);
            g.drawLine(0,   0+60, 190, 0+60);
            g.drawLine(0,   0+80, 190, 0+80);
            g.drawLine(0,   0+100, 190, 0+100);
        }
        else
        {
            // ---------  Draw Readout if in PCH mode  --- //
            switch(reading.ascanModeTemp)
            {
                // Both wave modes share a graticule that splits the 170-pixel height into ten rows
                // of 17 pixels.
                case 0:
                case 1:
                    // ---------  Draw Graticule, then paint the wave  --- //
                    g.setColor(Color.lightGray.darker());
                    g.drawLine(0,   0+17,  240, 0+17);
                    g.drawLine(0,   0+34,  240, 0+34);
                    g.drawLine(0,   0+51,  240, 0+51);
                    g.drawLine(0,   0+68, 240, 0+68);
                    g.drawLine(0,   0+85,  240, 0+85);
                    g.drawLine(0,   0+102, 240, 0+102);
                    g.drawLine(0,   0+119, 240, 0+119);
                    g.drawLine(0,   0+136, 240, 0+136);
                    g.drawLine(0,   0+153, 240, 0+153);
                    // The vertical lines run at 14 plus multiples of 18, from x 14 to x 230. That
                    // gives 13 columns.
                    g.drawLine(14,   0, 14, 170);
                    g.drawLine(14+18,   0, 14+18, 170);
                    g.drawLine(14+18+18,   0, 14+18+18, 170);
                    g.drawLine(14+18+18+18,   0, 14+18+18+18, 170);
                    g.drawLine(14+18+18+18+18,   0, 14+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18,   0, 14+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18+18+18+18+18, 170);
                    g.drawLine(14+18+18+18+18+18+18+18+18+18+18+18+18,   0, 14+18+18+18+18+18+18+18+18+18+18+18+18, 170);
                    break;
                // Readout mode shows only text. Measure mode 4 shows the coating thickness with a
                // label in smaller fonts; every other mode shows the display thickness in a
                // 50-point font.
                case 3:
                    g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));                // read thickness //Bold is 1
                    if(reading.measureMode == 4)
                    {
                        g.setFont(new Font("SANS_SERIF", Font.BOLD, 12));
                        g.drawString("COAT:",  5, 25);
                        
                        g.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
                        g.drawString(Main.formatLength(reading.coatingThickness), 34,75);
                    }
                    else
                    {
                        g.setFont(new Font("SANS_SERIF", Font.BOLD, 50));                // read thickness //Bold is 1
                        g.drawString(Main.formatLength(reading.dispThickness), 34,75);
                    }
                    
                    // The return skips drawWave and the zero-crossing lines, so no wave or gate
                    // markers appear under the readout.
                    return;
                default:
                    break;
            }
            
            // Any ascanModeTemp other than 0 to 3 also reaches here without a graticule. drawWave
            // then draws no wave for it, only the gate markers.
            drawWave(g);                
            
            g.setColor(Color.blue.darker());
            // The zero-crossing lines sit 2 pixels right of the computed column. A hidden gate's
            // line lands at column 502, outside the graph.
            g.drawLine(zeroCrossX+2,  0,  zeroCrossX+2, 170);
            g.drawLine(zeroCrossX2+2,  0,  zeroCrossX2+2, 170);
            g.drawLine(zeroCrossX3+2,  0,  zeroCrossX3+2, 170);
            
        }
    }
}
