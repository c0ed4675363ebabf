/*
 * Forwards action events from the user-mode radio button and both flash-size radio buttons to
 * userMode_actionPerformed on the owning UpgradeSettings.
 */
package com.weltatix.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpgradeSettings_userMode_actionAdapter implements ActionListener
{
    private UpgradeSettings owner;

    UpgradeSettings_userMode_actionAdapter(UpgradeSettings owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.userMode_actionPerformed(e);
    }
}
