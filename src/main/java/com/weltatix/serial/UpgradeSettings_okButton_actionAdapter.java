/*
 * Forwards action events from the OK button to okButton_actionPerformed on the UpgradeSettings
 * passed to the constructor.
 */
package com.weltatix.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpgradeSettings_okButton_actionAdapter implements ActionListener
{
    private UpgradeSettings owner;

    UpgradeSettings_okButton_actionAdapter(UpgradeSettings owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.okButton_actionPerformed(e);
    }
}
