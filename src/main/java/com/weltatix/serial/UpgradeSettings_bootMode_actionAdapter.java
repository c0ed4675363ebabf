/*
 * Forwards action events from the boot-mode radio button to bootMode_actionPerformed on the
 * UpgradeSettings passed to the constructor.
 */
package com.weltatix.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpgradeSettings_bootMode_actionAdapter implements ActionListener
{
    private UpgradeSettings owner;

    UpgradeSettings_bootMode_actionAdapter(UpgradeSettings owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.bootMode_actionPerformed(e);
    }
}
