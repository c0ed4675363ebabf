package com.weltatix.mvx;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * PR-8V (style 5) engine map: the values of a grid shown read-only, one table column per grid
 * column, beside the grid window. Main prints it with PrintBlock.
 */
public class EngineMap extends JInternalFrame {
  public Grid grid;

  public EngineMap(Grid grid) {
    super("Engine Map: " + grid.fileName, true, true, true, true);
    this.grid = grid;
    final Grid g = grid;
    JTable table = new JTable(new AbstractTableModel() {
      // Column 0 holds the row labels, column j + 1 the grid's column j.
      public int getColumnCount() {
        return g.numCols + 1;
      }
      public int getRowCount() {
        return g.numReads / g.numCols;
      }
      public String getColumnName(int col) {
        return col == 0 ? " " : g.formatX(col - 1);
      }
      public Object getValueAt(int row, int col) {
        return col == 0 ? g.formatY(row) : Main.formatLength(g.loc[(col - 1) + row * g.numCols].len);
      }
    });
    getContentPane().add(new JScrollPane(table));
    setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    setBounds(grid.getX() + 40, grid.getY() + 40, 400, 300);
    setVisible(true);
  }
}
