/*
 * Keeps the setup views listed in a SetupList's openSetups in step with that list's frame. Closing
 * the frame disposes every view, iconifying hides them, and deiconifying shows them again; the
 * other frame events are ignored.
 */
package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class SetupListCloser implements InternalFrameListener {

    SetupList setupList;

    public SetupListCloser(SetupList setupList) {
        this.setupList = setupList;
    }

    // Open setups are SetupDfx for gauge styles 9/10 and SetupDfx8 for style 11.
    static javax.swing.JInternalFrame frameOf(Object s) {
        return s instanceof SetupDfx8 ? ((SetupDfx8) s).frame : ((SetupDfx) s).frame;
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        // Taking the last element and removing it until the vector is empty disposes each view and
        // leaves openSetups cleared for later use.
        while (!setupList.openSetups.isEmpty()) {
            Object s = setupList.openSetups.lastElement();
            setupList.openSetups.removeElement(s);
            frameOf(s).dispose();
        }
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
        // The views are only hidden and stay in openSetups, so deiconifying can show the same
        // windows again.
        Enumeration en = setupList.openSetups.elements();
        while (en.hasMoreElements()) {
           frameOf(en.nextElement()).setVisible(false);
        }
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
        Enumeration en = setupList.openSetups.elements();
        while (en.hasMoreElements()) {
           frameOf(en.nextElement()).setVisible(true);
        }
     }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
