/*
 * Forwards action events from the Cancel button to cancelButton_actionPerformed on the
 * UpgradeSettings passed to the constructor, which disposes that dialog.
 */
package com.weltatix.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpgradeSettings_cancelButton_actionAdapter implements ActionListener
{
    private UpgradeSettings owner;

    UpgradeSettings_cancelButton_actionAdapter(UpgradeSettings owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.cancelButton_actionPerformed(e);
    }
}
