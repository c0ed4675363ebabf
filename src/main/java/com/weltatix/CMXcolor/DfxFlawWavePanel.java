/*
 * Paints one flaw reading's A-scan. In display modes 0 to 3 it draws a 240x170 grid with the
 * sampled waveform, red gate level bars, blue detection markers and an optional DAC, TCG or DGS
 * curve. In mode 5 it draws a large thickness readout instead. Gate pixel positions are computed
 * once in the constructor from the reading's gate times. Curve drawing fills the static adjPtsX,
 * adjPtsY and d2ydx2 arrays from the reading's correction points, interpolates each screen column
 * linearly or with a natural cubic spline, and passes pairs of levels to drawSegment, which clamps
 * them to 0..127 and maps them to pixels.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

//----------------------------------------------------------------------------------------
//
class DfxFlawWavePanel extends JPanel
  {
private static final long serialVersionUID = 1L;

public  ReadingDfxFlaw reading;

/**
 * Pixel x positions of the gate edges and detection points, fixed at construction and read on
 * every paint.
 */
private int gate1StartPx;
private int gate1EndPx;
private int gate1DetectPx;
private int gate2StartPx;
private int gate2EndPx;
private int gate2DetectStartPx;
private int gate2DetectPx;

/**
 * End pixel used for a gate whose width is zero; it lies past the 240-pixel grid, so the bar
 * reaches the right edge.
 */
private final int defaultWidthPx = 500;

// Convenience constants for drawing DAC and TCG curves.
public static final double DB_DOWN_2  = Math.pow (10D, -0.10);
/**
 * Each DB_DOWN_n is the amplitude ratio 10^(-n/20), used to draw a reference curve n dB below the
 * main one; for example, 10^-0.30 ≈ 0.501 for 6 dB.
 */
public static final double DB_DOWN_6  = Math.pow (10D, -0.30);
public static final double DB_DOWN_10 = Math.pow (10D, -0.50);
public static final double DB_DOWN_12 = Math.pow (10D, -0.60);
public static final double DB_DOWN_14 = Math.pow (10D, -0.70);

/**
 * Values of reading.curveDAC; in the switches below only CURVE_TWO appears by name, and the other
 * cases use the literals 3 to 6.
 */
private static final int CURVE_NONE = 0;
private static final int CURVE_ONE  = 1;
private static final int CURVE_TWO  = 2;

/**
 * Shared scratch arrays for curve interpolation, with eight slots, so numCorrectPts must not
 * exceed 8; being static, they are shared by every panel and refilled before each curve is drawn.
 */
public static double d2ydx2[] = new double[8];
public static double adjPtsX[] = new double[8];
public static double adjPtsY[] = new double[8];

  //--------------------------------------------------------------------------------------
  //
  public DfxFlawWavePanel (ReadingDfxFlaw reading1)
    {
    reading = reading1;

    setOpaque (true);
    setBackground (Color.lightGray);

    // Compute gate and cursor pixel positions.
    gate1StartPx = reading.scaleTimeToPixel (reading.startTimeG1 - 0) + 0;
    // The end computed here from the width alone is replaced by the branch below.
    gate1EndPx = reading.scaleTimeToPixel (reading.widthTimeG1 - 0) + 0;
    // The detection marker sits two time units after zeroCross plus the gate's detect time.
    gate1DetectPx = reading.scaleTimeToPixel ((long)reading.zeroCross + reading.detectTimeG1 + 2);

    // With a zero width the end is pinned to defaultWidthPx; otherwise it is the pixel of start
    // plus width.
    if (reading.widthTimeG1 == 0)
      {
      gate1EndPx = defaultWidthPx;
      }
    else
      {
      gate1EndPx = reading.scaleTimeToPixel (reading.widthTimeG1 + reading.startTimeG1);
      }

    gate2StartPx = reading.scaleTimeToPixel (reading.startTimeG2 - 0) + 0;
    gate2EndPx = reading.scaleTimeToPixel ((reading.startTimeG2 + reading.widthTimeG2) - 0) + 0;
    gate2DetectStartPx = reading.scaleTimeToPixel (reading.detectTimeG2 + 1) + 0;
    gate2DetectPx = reading.scaleTimeToPixel ((long)reading.zeroCross + reading.detectTimeG2 + 2);
    if (reading.widthTimeG2 == 0)
      {
      gate2EndPx = defaultWidthPx;
      }
    else
      {
      gate2EndPx = reading.scaleTimeToPixel (reading.startTimeG2 + reading.widthTimeG2 - 0);
      }
    }

  //--------------------------------------------------------------------------------------
  // Draw waveform, gate levels and curves.
  //
  public void paintGraph (Graphics g)
    {
    g.setColor (Color.green.darker());

    // Sample i is plotted at x = i, one pixel per sample; the loop stops one short because mode 0
    // joins sample i to sample i + 1.
    for (int i = 0; i < (reading.wave.length - 1); i++)
      {
      switch (reading.displayMode)
        {
        // Mode 0 draws a connected trace, halving each sample before scaling to 170 pixels;
        // integer division truncates at each step, so sample 128 gives 64 * 170 / 128 = 85,
        // mid-height.
        case 0:
          g.drawLine (i, reading.wave[i] / 2 * 170 / 128, i + 1, reading.wave[i + 1] / 2 * 170 / 128);
          break;

        // Modes 1 to 3 draw a vertical bar from the scaled sample down to y = 170; mode 2 mirrors
        // the sample as 256 - s, and mode 3 draws both bars.
        case 1:
          g.drawLine (i, reading.wave[i] * 170 / 128, i, 170);
          break;

        case 2:
          g.drawLine (i, (256 - reading.wave[i]) * 170 / 128, i, 170);
          break;

        case 3:
          g.drawLine (i, reading.wave[i] * 170 / 128, i, 170);
          g.drawLine (i, (256 - reading.wave[i]) * 170 / 128, i, 170);
          break;
        }
      }

    int gate1Level;
    int gate2Level;
    
    // Thresholds use the trace's scaling: they are halved in mode 0, and otherwise values above
    // 127 are mirrored, so a threshold of 200 becomes 56 * 170 / 128 = 74.
    if (reading.displayMode == 0)
      {
      gate1Level = ((reading.threshold / 2) * 170) / 128;
      }
    else if (reading.threshold <= 127)
      {
      gate1Level = ((reading.threshold) * 170) / 128;
      } 
    else
      {
      gate1Level = (256 - reading.threshold) * 170 / 128;
      }

    if (reading.displayMode == 0)
      {
      gate2Level = ((reading.thresholdG2 / 2) * 170) / 128;
      }
    else if (reading.thresholdG2 <= 127)
      {
      gate2Level = ((reading.thresholdG2) * 170) / 128;
      }
    else
      {
      gate2Level = (256 - reading.thresholdG2) * 170 / 128;
      }

    g.setColor (Color.red);

    // A gate's bar, with small end ticks, is drawn only when that gate's alarm setting is nonzero.
    if (reading.gateOneAlrm != 0)
      {
      g.drawLine (gate1StartPx, gate1Level, gate1EndPx, gate1Level);
      g.drawLine (gate1StartPx, gate1Level + 2, gate1StartPx, gate1Level - 2);
      g.drawLine (gate1EndPx, gate1Level + 2, gate1EndPx, gate1Level - 2);
      }

    if (reading.gateTwoAlrm != 0)
      {
      g.drawLine (gate2StartPx, gate2Level, gate2EndPx, gate2Level);
      g.drawLine (gate2StartPx, gate2Level + 2, gate2StartPx, gate2Level - 2);
      g.drawLine (gate2EndPx, gate2Level + 2, gate2EndPx, gate2Level - 2);
      }

    // Curves are drawn last, over the trace and the gate bars.
    drawCurves (g);
    }

  //--------------------------------------------------------------------------------------
  //
  public float scaleTimeToDecimator (double inpT)
    {
    // Converts a time to a screen column by subtracting the display delay and dividing by the
    // zoom; with zero zoom the input is returned unchanged, which avoids a division by zero. For
    // example, time 600, delay 100 and zoom 2.5 give column 200.
    float valF = (float) inpT;

    if (reading.dispZoom!=0)
    {
      valF=(float) ((inpT-reading.delay)/reading.dispZoom);
     }

    return valF;
  }
  //--------------------------------------------------------------------------------------
  // Paint grid and waveform, or a large thickness readout.
  //
  public void paintComponent (Graphics g)
    {
    super.paintComponent (g);

    // Modes 0 to 3 draw the grid and fall through to the waveform; mode 5 draws text and returns;
    // any other mode skips the grid but still runs paintGraph and draws the markers.
    switch (reading.displayMode)
      {
      case 0:
      case 1:
      case 2:
      case 3:
        g.setColor (Color.lightGray.darker ());

        for (int i = 1; i < 10; i ++)
          {
          // 170/10 is 17 in integer arithmetic, so the grid cells are 24 by 17 pixels and the
          // horizontal lines span x from 0 to 240.
          g.drawLine (0, i * (170/10), 24*10, i * (170/10));
          g.drawLine (i * 24, 0, i * 24, 170);
          }
        break;

      case 5:
        // Write out a large digital representation of the thickness.
        g.setFont (new Font ("SANS_SERIF", Font.BOLD, 50));

        // Measure mode 4 shows coatingThickness in smaller type under a "COAT:" label; every other
        // measure mode shows dispThickness.
        if (reading.measureMode == 4)
          {
          g.setFont (new Font ("SANS_SERIF", Font.BOLD, 12));
          g.drawString ("COAT:", 5, 50 / 2);
          g.setFont (new Font ("SANS_SERIF", Font.BOLD, 30));
          g.drawString (Main.formatLength (reading.coatingThickness), 34, 50 + 50 / 2);
          }
        else
          {
          g.setFont (new Font ("SANS_SERIF", Font.BOLD, 50));
          g.drawString (Main.formatLength (reading.dispThickness), 34, 50 + 25);
          }
        return;
      }

    paintGraph (g);

    // Drawn after the graph, so the blue detection lines lie on top, each two pixels right of its
    // computed pixel.
    g.setColor (Color.blue.darker());
    // Draw lines at the gate detection points.
    g.drawLine (gate1DetectPx + 2, 0, gate1DetectPx + 2, 170);
    g.drawLine (gate2DetectPx + 2, 0, gate2DetectPx + 2, 170);
    }

  //--------------------------------------------------------------------------------------
  // Takes input points and computes second derivative.
  //
  public void calcDeriv()
    {
    double p;
    double u[] = new double [8];
    double sig;
    double qn;
    double un;

    // n is numCorrectPts; the first n entries of adjPtsX must be strictly increasing, because
    // equal neighbours make the divisors below zero.
    int i,n=reading.numCorrectPts;

    // Natural spline: second derivative is zero at both ends.
    DfxFlawWavePanel.d2ydx2[0] = u[0] = 0.0;

    // Forward sweep of the spline's tridiagonal system: d2ydx2[i] temporarily holds the
    // elimination factor, and u[i] holds the right-hand side built from the change in slope at
    // point i. For x = 0,1,2 and y = 0,1,0 this gives d2ydx2[1] = -0.25 and u[1] = -3.
    for (i = 1; i <=n-2; i++) 
    {
      sig=(adjPtsX[i]-adjPtsX[i-1])/(adjPtsX[i+1]-adjPtsX[i-1]);
      p=sig*DfxFlawWavePanel.d2ydx2[i-1]+2.0;
      DfxFlawWavePanel.d2ydx2[i]=(sig-1.0)/p;
      u[i]=(adjPtsY[i+1]-adjPtsY[i])/(adjPtsX[i+1]-adjPtsX[i]) - (adjPtsY[i]-adjPtsY[i-1])/(adjPtsX[i]-adjPtsX[i-1]);
      u[i]=(6.0 * u[i]/(adjPtsX[i+1]-adjPtsX[i-1])-sig * u[i-1])/p;
    }

    // Zero qn and un make the last second derivative zero as well, the natural end condition.
    qn=un=0.0;

    DfxFlawWavePanel.d2ydx2[n-1]=(un-qn*u[n-2])/(qn*DfxFlawWavePanel.d2ydx2[n-2] +1.0);

    // Back-substitution turns the stored factors into the final second derivatives, from the right
    // end down to index 0; the three-point example ends as 0, -3, 0.
    for (i = n-2; i>=0; i--)
      DfxFlawWavePanel.d2ydx2[i]=DfxFlawWavePanel.d2ydx2[i] * DfxFlawWavePanel.d2ydx2[i+1]+u[i];
    }

  //--------------------------------------------------------------------------------------
  // Cubic spline interpolation at the given x.
  //
  private double interpolateSpline (int x)
    {
    // Columns before the first or after the last correction point return 0.0.
    if ((x < adjPtsX[0] || x > adjPtsX[reading.numCorrectPts - 1]))
      {
      // We do not interpolate beyond the vertex points.
      return 0.0;
      }

    // The derivatives are recomputed on every call, once per drawn column, from whatever adjPtsX
    // and adjPtsY currently hold.
    calcDeriv ();

    double h;
    double a;
    double b;
    double result = 0.0;

    // klo the closest vertex point with X less than x+1.
    // khi the closest vertex point with X greater than x.
    int klo=0;
    int i;
    int khi=reading.numCorrectPts-1;
    // Bisection narrows klo and khi until they are adjacent, with adjPtsX[klo] <= x <
    // adjPtsX[khi]; when x equals the last point, khi stays at that last index.
    while (khi-klo > 1)
      {
      i=(khi+klo)>>1;
      if (adjPtsX[i] > x)
        {
        khi=i;
        }
      else
        {
        klo=i;
        }
      }

    h=(adjPtsX[khi]-adjPtsX[klo]);

    // Coincident bracketing points give h = 0, and the result stays 0.0.
    if (h!=0.)
    {
      a=(adjPtsX[khi]-x)/h;
      b=(x-adjPtsX[klo])/h;
      // a and b are linear weights that sum to 1. The cubic terms add the curvature from the
      // second derivatives and vanish at both ends. Midway, a = b = 0.5, and each cubic factor is
      // -0.375.
      result=a*adjPtsY[klo]+b*adjPtsY[khi]+((a*a*a-a)*DfxFlawWavePanel.d2ydx2[klo] + (b*b*b-b)*DfxFlawWavePanel.d2ydx2[khi])*(h*h)/6.;
    }

    return result;
  }

  //--------------------------------------------------------------------------------------
  // Piecewise linear interpolate between given points.
  //
  double interpolateLine (int x)
    {
    int lowX  = 0;
    int highX = 0;
    double a;
    double b;
    double result = 0.0;

    if ((x < adjPtsX[0] || x > adjPtsX[reading.numCorrectPts - 1]))
      {
      return 0.0;
      }

    // Interval [xi, xi+1].
    int xi = 0;

    // Advances xi to the first interval whose right end is at or past x.
    while ((adjPtsX[xi + 1] < (float)x) && (xi < reading.numCorrectPts))
      { 
      xi++;
      }

    if (xi >= reading.numCorrectPts)
      {
      return 0.;
      }

    // Make straight line between interval of adjusted slider points.
    lowX  = xi;
    highX = xi + 1;
    // Slope and intercept of the line through the two bracketing points: points (10, 20) and (30,
    // 60) give a = 2 and b = 0, so x = 25 yields 50.
    a = (adjPtsY [lowX] - adjPtsY [highX]) / (adjPtsX [lowX] - adjPtsX [highX]);
    b = (adjPtsY [lowX] - a*adjPtsX [lowX]);
    result = a*(float)x + b;

    return result;
    }

  //--------------------------------------------------------------------------------------
  // Draw points on spline curve.
  //
  private void drawCurves (Graphics g)
    {
    int i = 0;
    double x0 = 0.;
    double x1 = 0.;

    // Vertical offset of the TCG curves.
    double y0 = 2.0;

    // At least three correction points are needed. The branches are tried in the order DAC, then
    // TCG or core-fit, then DGS, so at most one kind of curve is drawn.
    if (reading.numCorrectPts >= 3)
    {
      if (reading.useDAC != 0 && reading.graphCoreFit == false)
      {
        // Plot gain curve.
        g.setColor (Color.red);

        // DAC branch: Y values are doubled, and the spline is drawn only up to the second-to-last
        // point's X and below column 240.
        for (i = 0; i < reading.numCorrectPts; i++)
        {
          DfxFlawWavePanel.adjPtsX[i] = scaleTimeToDecimator ((int)reading.adjustPX[i]);
          DfxFlawWavePanel.adjPtsY[i] = 2*reading.adjustPY[i];
        }

        x0 = DfxFlawWavePanel.adjPtsX[0];
        x1 = DfxFlawWavePanel.adjPtsX[reading.numCorrectPts - 2];
        if (x0 < 0.0)
          x0 = 0.0;

        // Drawing starts one column past the first point; lastY is seeded by linear interpolation,
        // so the first segment starts from that value.
        int startX = (int) x0 + 1;
        double lastY = interpolateLine(startX);

        // Each step draws a one-pixel segment from the previous column's level to this one; 0.5 *
        // y halves the doubled value again.
        for (int x = startX; x < x1 && x < 240; x++)
        {
          double y = interpolateSpline(x);

          drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5*y, 0.5 + 0.5*lastY);

          // curveDAC adds scaled reference curves: 2 draws one at -2 dB, 3 at -6 dB, 4 at -10 dB,
          // 5 at -6 and -12 dB, and 6 at -6 and -14 dB; any other value draws only the main curve.
          switch (reading.curveDAC)
          {
            case CURVE_TWO:
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_2 * y, 0.5 + 0.5 * DB_DOWN_2 * lastY);
              break;

            case 3:
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6 * y, 0.5 + 0.5 * DB_DOWN_6 * lastY);
              break;

            case 4:
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_10 * y, 0.5 + 0.5 * DB_DOWN_10 * lastY);
              break;

            case 5:
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6 * y, 0.5 + 0.5*DB_DOWN_6 * lastY);
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_12 * y, 0.5 + 0.5 * DB_DOWN_12 * lastY);
              break;

            case 6:
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6 * y, 0.5 + 0.5 * DB_DOWN_6 * lastY);
              drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_14 * y,0.5 + 0.5 * DB_DOWN_14 * lastY);
              break;
          }

          lastY = y;
        }
      }
      else if (reading.useTCG || reading.graphCoreFit)
      {
        // TCG or core-fit branch: uses linear interpolation up to the last point's X, with Y
        // doubled only when DAC is on without TCG.
        g.setColor (Color.red);

        for (i = 0; i < reading.numCorrectPts; i++)
        {
          DfxFlawWavePanel.adjPtsX[i] = scaleTimeToDecimator ((int)reading.adjustPX[i]);
          DfxFlawWavePanel.adjPtsY[i] = reading.adjustPY[i];
          if (reading.useDAC != 0 && reading.useTCG == false)
          {
            DfxFlawWavePanel.adjPtsY[i] *= 2; // DAC curves are drawn at double height.
          }
        }

        x0 = DfxFlawWavePanel.adjPtsX[0];
        x1 = DfxFlawWavePanel.adjPtsX[reading.numCorrectPts - 1];
        if (x0 < 0.0)
        {
          x0 = 0.0;
        }

        double lastY;
        // Drawing starts two columns past the first point.
        double startX = x0 + 2;

        int refMinusGain = reading.refGain - reading.gain;
        int gainOffset = 0;

        // Without DAC, the curve is shifted down by reference gain minus current gain; every
        // branch adds y0 on top.
        if (reading.useDAC == 0)
          gainOffset = reading.refGain - reading.gain;

        // Draw the curve.
        lastY = interpolateLine ((int)startX);

        for (int x = (int)startX; x < x1 && x < 240; x++)
        {
          double y = interpolateLine (x);

          // With useAWS the level is taken at full value rather than halved.
          if (reading.useAWS == true)
            drawSegment(g, reading.dacPosPolarity, x, 0.5 + y - gainOffset + y0, 0.5 + lastY   - gainOffset + y0);
          else
            drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5*y - gainOffset + y0, 0.5 + 0.5*lastY - gainOffset + y0);

          // The dB-down reference curves are added here only when DAC is also on.
          if (reading.useDAC != 0)
          {
            switch (reading.curveDAC)
            {
              case CURVE_TWO:
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5*DB_DOWN_2 * y - gainOffset + y0, 0.5 + 0.5*DB_DOWN_2 * lastY - gainOffset + y0);
                break;

              case 3:
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6*y  - gainOffset + y0, 0.5 + 0.5 * DB_DOWN_6  * lastY - gainOffset + y0);
                break;

              case 4:
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_10* y - gainOffset + y0, 0.5 + 0.5 * DB_DOWN_10 * lastY - gainOffset + y0);
                break;

              case 5:
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6 * y - gainOffset + y0, 0.5 + 0.5 * DB_DOWN_6   * lastY  - gainOffset + y0);
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_12* y - gainOffset + y0, 0.5 + 0.5 * DB_DOWN_12* lastY  - gainOffset + y0);
                break;

              case 6:
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_6 * y  - gainOffset + y0, 0.5 + 0.5 * DB_DOWN_6   *lastY - gainOffset + y0);
                drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5 * DB_DOWN_14* y -  gainOffset + y0, 0.5 + 0.5 *DB_DOWN_14* lastY - gainOffset + y0);
                break;
            }
          }
          lastY = y;
        }
      }
      else if (reading.useDGS != 0 && reading.graphCoreFit == false)
      {
        // Plot gain curve.
        g.setColor (Color.red);

        // DGS branch: the same doubling and spline limits as the DAC branch, but it draws only the
        // main curve.
        for (i = 0; i < reading.numCorrectPts; i++)
        {
          DfxFlawWavePanel.adjPtsX[i] = scaleTimeToDecimator ((int)reading.adjustPX[i]);
          DfxFlawWavePanel.adjPtsY[i] = 2*reading.adjustPY[i];
        }

        x0 = DfxFlawWavePanel.adjPtsX[0];
        x1 = DfxFlawWavePanel.adjPtsX[reading.numCorrectPts - 2];
        if (x0 < 0.0)
          x0 = 0.0;

        int startX = (int) x0 + 1;
        double lastY = interpolateLine(startX);

        for (int x = startX; x < x1 && x < 240; x++)
        {
          double y = interpolateSpline(x);

          drawSegment(g, reading.dacPosPolarity, x, 0.5 + 0.5*y, 0.5 + 0.5*lastY);
          lastY = y;
        }
      }
    }
  }

  //--------------------------------------------------------------------------------------
  // Draw an horizontal line with the give level, at the screen x coordinate.
  // Level is 0-127 linear. Compensation must have already been applied to this input
  // value. 
  //
  private void drawLevelSegment (Graphics g, int screenX, double level)
    {
    // The level is clamped to 0..127, then drawn as a two-pixel horizontal dash.
    if (level < 0)
      {
      level = 0;
      }
    else if (level > 127)
      {
      level = 127;
      }

    switch (reading.displayMode)
      {
      // In mode 0, levels 0..127 fill half of the height: level 127 gives 127 * 170 / 256 + 85 =
      // 169 from the top, or 1 when flipped for TCG or positive polarity.
      case 0:
        if (reading.useTCG == true || reading.dacPosPolarity == true)
          {
          g.drawLine (screenX, 170 - ((int)(0.5 + level) * 170 / 256 + 85),
                               1 + screenX, 170 - ((int)(0.5 + level) * 170 / 256 + 85));
          }
        else
          {
          g.drawLine (screenX, (int) (0.5 + level) * 170 / 256 + 85, 
                               1 + screenX, (int) (0.5 + level) * 170 / 256 + 85);
          }
        break;

      // Modes 1 to 3 use the full height, measured up from the bottom: level 64 gives 170 - 85 =
      // 85.
      case 1:
      case 2:
      case 3:
        g.drawLine (screenX, 170 - (int)(0.5 + level) * 170 / 128,
                             screenX + 1, 170 - (int)(0.5 + level) * 170 / 128);
        break;
      }
    }

  //--------------------------------------------------------------------------------------
  // Draw lines between adjacent interpolated points.
  // Level is 0-127 linear. Compensation must have already been applied to this input
  // value. 
  //
  private void drawSegment (Graphics g, boolean polarity, int screenX, double level1, double level2)
    {
    // Both ends are clamped to 0..127 independently.
    if (level1 < 0)
      {
      level1 = 0;
      }
    else if (level1 > 127)
      {
      level1 = 127;
      }

    if (level2 < 0)
      {
      level2 = 0;
      }
    else if (level2 > 127)
      {
      level2 = 127;
      }

    switch (reading.displayMode)
      {
      case 0:
        // level2 (the previous column) is placed at screenX and level1 (the current column) at
        // screenX + 1, so consecutive calls join into one line. The vertical mapping matches
        // drawLevelSegment, with the flip chosen by the polarity argument or by TCG.
        if (reading.useTCG == true || polarity == true)
          {
          g.drawLine (0 + screenX, 170 - ((int)(0.5 + level2) * 170 / 256 + 85),
                      1 + screenX, 170 - ((int)(0.5 + level1) * 170 / 256 + 85));
          }
        else
          {
          g.drawLine (0 + screenX,  (int)(0.5 + level2) * 170 / 256 + 85,
                      1 + screenX,  (int)(0.5 + level1) * 170 / 256 + 85);
          }
        break;

      case 1:
      case 2:
      case 3:
        g.drawLine (0 + screenX, 170 - (int)(0.5 + level2) * 170 / 128,
                    1 + screenX, 170 - (int)(0.5 + level1) * 170 / 128);
        break;
      }
    }
  }
//----------------------------------------------------------------------------------------
