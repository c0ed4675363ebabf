package com.weltatix.mx;

import com.weltatix.CMXcolor.HeaderField;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fixed-position header of an MxFrame, as CMXcolor.HeaderFields: editable job fields (they go to
 * the print and the CSV export; the MX file has no room for them), a logo, and the statistics and
 * breakpoint panels.
 */
class MxHeaderFields extends JPanel {
  public JLabel jobNameL;
  public JLabel dateL;
  public JLabel operatorL;
  public JLabel logoL;
  public JLabel commentL;
  public JTextField jobNameT;
  public JTextField dateT;
  public JTextField operatorT;
  public JTextField commentT0;
  public JTextField commentT1;
  public JTextField commentT2;
  public JTextField commentT3;
  StatPanel sp;               // statistics display panel
  MxBreakpointPanel bp;       // breakpoint display panel

  public MxHeaderFields(MxFrame g) {
    super();
    // With no layout manager, children appear only at the bounds set on them.
    setLayout(null);
    setPreferredSize(new Dimension(740, 176));

    // TOP ROW: JOB NAME, DATE
    jobNameL = new JLabel(Main.res.getString("LB_Job_Name"));
    jobNameL.setBounds(5, 2, 80, 20);
    add(jobNameL);
    jobNameT = new HeaderField(20, "");
    jobNameT.setBounds(80, 2, 150, 20);
    add(jobNameT);
    jobNameT.setToolTipText(Main.res.getString("TT_jobName"));
    dateL = new JLabel(Main.res.getString("LB_Date"));
    dateL.setBounds(238, 2, 80, 20);
    add(dateL);
    dateT = new HeaderField(12, "");
    dateT.setBounds(275, 2, 80, 20);
    add(dateT);
    dateT.setToolTipText(Main.res.getString("TT_date"));
    // middle row: OPERATOR, logo beside the comments label
    operatorL = new JLabel(Main.res.getString("LB_Operator"));
    operatorL.setBounds(5, 22, 150, 20);
    add(operatorL);
    logoL = new JLabel(new ImageIcon(StringTable.class.getResource(Main.st.wideIconName())));
    logoL.setBounds(204, 44, 150, 20);
    add(logoL);
    operatorT = new HeaderField(20, "");
    operatorT.setBounds(80, 22, 150, 20);
    add(operatorT);
    operatorT.setToolTipText(Main.res.getString("TT_operator"));
    // lower rows: COMMENTS
    commentL = new JLabel(Main.res.getString("LB_Comments"));
    commentL.setBounds(5, 44, 80, 20);
    add(commentL);
    commentT0 = new HeaderField(40, "");
    commentT0.setBounds(5, 66, 350, 20);
    add(commentT0);
    commentT0.setToolTipText(Main.res.getString("TT_comment"));
    commentT1 = new HeaderField(40, "");
    commentT1.setBounds(5, 88, 350, 20);
    add(commentT1);
    commentT1.setToolTipText(Main.res.getString("TT_comment"));
    commentT2 = new HeaderField(40, "");
    commentT2.setBounds(5, 110, 350, 20);
    add(commentT2);
    commentT2.setToolTipText(Main.res.getString("TT_comment"));
    commentT3 = new HeaderField(40, "");
    commentT3.setBounds(5, 132, 350, 20);
    add(commentT3);
    commentT3.setToolTipText(Main.res.getString("TT_comment"));
    // statistics panel, with the file picker; it also chooses g.decFmt, which the breakpoint
    // panel formats with, so it comes first.
    sp = new StatPanel(g);
    sp.setBounds(365, 0, 210, 176);
    add(sp);
    // breakpoint area on the far right
    bp = new MxBreakpointPanel(g);
    bp.setBounds(585, 0, 150, 176);
    add(bp);
    // Now the breakpoint panel can be found from the frame
    g.breakpointPanel = bp;
  }
}
