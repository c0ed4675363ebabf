/*
 * Internal frame bound to one Reading, which it registers as its frame listener. When the view
 * selector fires, it maps the selected index to reading.ascanModeTemp, calls reading.updateFrame
 * and repaints; the mapping depends on displayMode and grid.isDLPlus.
 */
package com.weltatix.CMXcolor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class ReadingFrame extends JInternalFrame implements ActionListener
{
    public Reading reading;

    public ReadingFrame(Reading reading, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.reading = reading;
        this.addInternalFrameListener(reading);
    }

    // save menu changes to a local value and apply them on this reading
    public void actionPerformed(ActionEvent event)
    {
        // In display mode 2, index 0 maps to 2 and index 1 maps to 3. Otherwise, DLPlus grids map
        // indexes 0, 1, 2 to 0, 1, 3, and other grids always use 3 without reading the selector.
        if(reading.displayMode == 2)
        {
            switch(reading.viewStat.getSelectedIndex())
            {
                case 0:reading.ascanModeTemp = 2;
                    reading.updateFrame();
                    repaint();
                    break;
                case 1:reading.ascanModeTemp = 3;
                    reading.updateFrame();
                    repaint();
                    break;
                // An index that matches no case resets the value to displayMode but does not call
                // updateFrame or repaint.
                default: reading.ascanModeTemp = reading.displayMode; break;
            }
        }
        else
        {
            if(reading.grid.isDLPlus)
            {
                switch(reading.viewStat.getSelectedIndex())
                {
                    case 0:reading.ascanModeTemp = 0;
                        reading.updateFrame();
                        repaint();
                        break;
                    case 1:reading.ascanModeTemp = 1;
                        reading.updateFrame();
                        repaint();
                        break;
                    case 2:reading.ascanModeTemp = 3;
                        reading.updateFrame();
                        repaint();
                        break;
                    default: reading.ascanModeTemp = reading.displayMode; break;
                }
            }
            else
            {
                reading.ascanModeTemp = 3;
                reading.updateFrame();
                repaint();
            }
        }
    }
}
