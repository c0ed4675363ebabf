package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws one reading in the 160x128 screen box: the wave with its gate marks (RF and rectified),
 * the B-scan strip, or the thickness in large digits, picked by ascanMode as PrintReading does.
 */
class WavePanel extends JPanel {
  public Reading reading;

  public WavePanel(Reading reading) {
    this.reading = reading;
    setOpaque(true);
    this.setBackground(Color.lightGray);
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(Color.black);
    g.drawRect(0, 0, 161, 129);
    Graphics g1 = g.create(1, 1, 160, 128);
    switch (reading.ascanMode) {
      case 2:
        // B-scan: sample i+1 is a column of half its height
        g1.setColor(Color.green.darker());
        for (int i = 0; i < 127; i++)
          g1.drawLine(i, 0, i, reading.wave[i + 1] / 2);
        break;
      case 3:
        g1.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g1.drawString(Main.formatLength(reading.len), 20, 75);
        break;
      default:
        g1.setColor(Color.lightGray.darker());
        g1.drawLine(0, 33, 160, 33);
        g1.drawLine(0, 65, 160, 65);
        g1.drawLine(0, 97, 160, 97);
        g1.drawLine(29, 0, 29, 128);
        g1.drawLine(63, 0, 63, 128);
        g1.drawLine(95, 0, 95, 128);
        g1.drawLine(131, 0, 131, 128);
        paintGraph(g1);
    }
    g1.dispose();
  }

  /**
   * Draws the wave across the 160x128 box and the gate starts: gate 1 unless measMode is 0,
   * gate 2 only in measMode 2. Samples are 0-255; 255 is the top of the box.
   */
  public void paintGraph(Graphics g) {
    g.setColor(Color.blue.darker());
    for (int i = 1; i < Reading.WAVE_POINTS; i++)
      g.drawLine(i - 1, 127 - reading.wave[i - 1] / 2, i, 127 - reading.wave[i] / 2);
    // The gates are set in pixels of the 158-pixel gauge screen.
    if (reading.measMode != 0) {
      g.setColor(Color.red);
      int x = reading.gatePixelStart * 160 / 158;
      g.drawLine(x, 0, x, 127);
    }
    if (reading.measMode == 2) {
      g.setColor(Color.magenta.darker());
      int x = reading.gateTwoPixelStart * 160 / 158;
      g.drawLine(x, 0, x, 127);
    }
  }
}
