/*
 * Internal frame that asks for a grid name and two corner cells, checks them, and on OK builds a
 * Grid, adds its frame to the desktop and registers it in main.openGrids. A static flag keeps a
 * second dialog from building its form while one is open; a successful OK and Cancel both clear
 * the flag before disposing.
 */
package com.weltatix.mvx;

import com.weltatix.CMXcolor.HeaderField;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Dialog that builds a blank MVX grid from a name and its upper-left and lower-right cells, with
 * the checks of CMXcolor.NewGrid. The static open flag allows only one instance at a time.
 */
public class NewGrid extends JInternalFrame implements ActionListener {

  JLabel nameL = new JLabel();
  HeaderField nameT = new HeaderField(20);
  JLabel topLeftL = new JLabel();
  HeaderField topLeftT = new HeaderField(5);
  JLabel botRightL = new JLabel();
  HeaderField botRightT = new HeaderField(5);
  JButton ok = new JButton(Main.res.getString("BT_OK"));
  JButton cancel = new JButton(Main.res.getString("BT_Cancel"));
  JPanel contentPane;
  Main main;

  private static boolean open = false;

  public NewGrid(Main main) {
    super("Create New Log", false, false, false, false);
    setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    // A second instance disposes itself at once and leaves its fields unbuilt; the flag stays true
    // for the dialog already open.
    if (open) {
      dispose(); // we don't want two of them!
      return;
    }
    open = true;
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent e) {
        open = false;
      }
    });
    this.main = main;

    JPanel jp = new JPanel();
    jp.setLayout(new GridLayout(0, 2));
    jp.setBorder(BorderFactory.createEtchedBorder());
    nameL.setText(Main.res.getString("LB_name"));
    nameL.setBorder(BorderFactory.createEtchedBorder());
    topLeftL.setText(Main.res.getString("LB_topLeft"));
    topLeftL.setBorder(BorderFactory.createEtchedBorder());
    botRightL.setText(Main.res.getString("LB_botRight"));
    botRightL.setBorder(BorderFactory.createEtchedBorder());
    jp.add(nameL);
    jp.add(nameT);
    jp.add(topLeftL);
    jp.add(topLeftT);
    jp.add(botRightL);
    jp.add(botRightT);
    nameT.setToolTipText(Main.res.getString("LB_LogFileName"));
    topLeftT.setToolTipText(Main.res.getString("LB_GridRange"));
    botRightT.setToolTipText("Example:  E010");

    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout());
    buttons.add(ok);
    ok.setToolTipText(Main.res.getString("LB_LogCreate"));
    buttons.add(cancel);
    cancel.setToolTipText(Main.res.getString("LB_NoCreate"));
    ok.addActionListener(this);
    cancel.addActionListener(this);

    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(jp, BorderLayout.CENTER);
    contentPane.add(buttons, BorderLayout.SOUTH);

    setVisible(true);
    pack();
  }

  /**
   * Builds a blank grid from the two corner fields. It shows an error and returns false on any
   * bad corner, on an inverted range, or on more than 5000 cells.
   */
  private boolean createGrid(String name) {
    // A null from parseGridCoord marks a corner text it cannot read, and each corner gets its own
    // message.
    Rectangle topLeft = com.weltatix.CMXcolor.NewGrid.parseGridCoord(topLeftT.getText());
    if (null == topLeft) {
      ErrorDialog.show(contentPane, Main.res.getString("ED_Upper_Left"));
      return false;
    }
    Rectangle botRight = com.weltatix.CMXcolor.NewGrid.parseGridCoord(botRightT.getText());
    if (null == botRight) {
      ErrorDialog.show(contentPane, Main.res.getString("ED_Lower_Right"));
      return false;
    }
    // Corners carry the column in width and the row in height; both ends count, so columns 2 to 6
    // give sizex 5.
    int sizex = botRight.width - topLeft.width + 1;
    int sizey = botRight.height - topLeft.height + 1;
    int size = sizex * sizey;
    // Checked per side, not on size: two inverted sides, say sizex -2 and sizey -3, give a
    // positive size of 6.
    if (sizex < 1 || sizey < 1) {
      ErrorDialog.show(contentPane, Main.res.getString("ED_Negative_size_"));
      return false;
    }
    // Above Grid.MAX_NUM_READS the grid is refused before any Grid is constructed.
    if (size > Grid.MAX_NUM_READS) {
      ErrorDialog.show(main.contentPane, "Out of Memory Error!  Try a smaller GRID!");
      return false;
    }

    // The Grid gets the column count, the total cell count and the upper-left corner as its
    // origin.
    Grid g = new Grid(name, sizex, size, topLeft.width, topLeft.height, main);
    JInternalFrame logFrame = g.buildFrame();
    main.desktop.add(logFrame, 0);
    // setSelected can be vetoed; the failure is ignored so the grid is still registered in
    // openGrids.
    try {
      logFrame.setSelected(true);
    } catch (Exception e) {
      // do nothing
    }
    main.openGrids.add(g);
    return true;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) {
      // An empty name pads to 20 spaces and passes verifyName, hence the length check.
      String name = com.weltatix.CMXcolor.NewGrid.verifyName(nameT.getText(), com.weltatix.CMXcolor.NewGrid.LEGAL_FILE);
      if (null == name || nameT.getText().length() == 0) {
        ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
        return;
      }
      // On a bad entry the flag stays set, so no second NewGrid can build its form while this one
      // waits for a correction.
      if (!createGrid(name))
        return; // the dialog stays open
      // Clearing the flag before dispose lets the next NewGrid build its form.
      open = false;
      dispose();
    } else if (e.getSource() == cancel) {
      open = false;
      dispose();
    }
  }
}
