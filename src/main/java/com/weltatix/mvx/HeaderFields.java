package com.weltatix.mvx;

import com.weltatix.CMXcolor.HeaderField;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fixed-position header for one Grid, with editable job fields, a logo and the grid's statistics
 * and breakpoint panels (as CMXcolor.HeaderFields).
 */
public class HeaderFields extends JPanel {
  public JTextField jobNameT;
  public JTextField dateT;
  public JTextField operatorT;
  public JTextField commentT0;
  public JTextField commentT1;
  public JTextField commentT2;
  public JTextField commentT3;
  StatPanel sp; // statistics display panel
  BreakpointPanel bp; // breakpoint display panel

  public HeaderFields(Grid g) {
    super();
    setLayout(null);
    setPreferredSize(new Dimension(350, 160));

    // TOP ROW: JOB NAME, DATE
    JLabel jobNameL = new JLabel(Main.res.getString("LB_Job_Name"));
    jobNameL.setBounds(5, 2, 80, 20);
    add(jobNameL);
    jobNameT = new HeaderField(20, g.jobName);
    jobNameT.setBounds(80, 2, 150, 20);
    add(jobNameT);
    jobNameT.setToolTipText(Main.res.getString("TT_jobName"));
    JLabel dateL = new JLabel(Main.res.getString("LB_Date"));
    dateL.setBounds(238, 2, 80, 20);
    add(dateL);
    dateT = new HeaderField(12, g.date);
    dateT.setBounds(275, 2, 80, 20);
    add(dateT);
    dateT.setToolTipText(Main.res.getString("TT_date"));
    // middle row: OPERATOR, logo beside the comments label
    JLabel operatorL = new JLabel(Main.res.getString("LB_Operator"));
    operatorL.setBounds(5, 22, 150, 20);
    add(operatorL);
    JLabel logoL = new JLabel(new ImageIcon(StringTable.class.getResource(Main.st.wideIconName())));
    logoL.setBounds(204, 44, 150, 20);
    add(logoL);
    operatorT = new HeaderField(20, g.operator);
    operatorT.setBounds(80, 22, 150, 20);
    add(operatorT);
    operatorT.setToolTipText(Main.res.getString("TT_operator"));
    // lower rows: COMMENTS
    JLabel commentL = new JLabel(Main.res.getString("LB_Comments"));
    commentL.setBounds(5, 44, 80, 20);
    add(commentL);
    commentT0 = new HeaderField(40, g.commentOne);
    commentT0.setBounds(5, 66, 350, 20);
    add(commentT0);
    commentT1 = new HeaderField(40, g.commentTwo);
    commentT1.setBounds(5, 88, 350, 20);
    add(commentT1);
    commentT2 = new HeaderField(40, g.commentThree);
    commentT2.setBounds(5, 110, 350, 20);
    add(commentT2);
    commentT3 = new HeaderField(40, g.commentFour);
    commentT3.setBounds(5, 132, 350, 20);
    add(commentT3);
    commentT0.setToolTipText(Main.res.getString("TT_comment"));
    commentT1.setToolTipText(Main.res.getString("TT_comment"));
    commentT2.setToolTipText(Main.res.getString("TT_comment"));
    commentT3.setToolTipText(Main.res.getString("TT_comment"));
    // statistics panel on the right side
    sp = new StatPanel(g);
    sp.setBounds(365, 0, 150, 140);
    add(sp);
    // breakpoint area on the far right
    bp = new BreakpointPanel(g);
    bp.setBounds(520, 0, 150, 160);
    add(bp);
    // Now BreakpointPanel can be found from the grid object
    g.breakpointPanel = bp;
  }
}
