package com.weltatix.velocity;

import com.weltatix.cmx.UmxSetups;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Sound velocities of the materials for the MX1 and MX2 thickness gauges, the whole window for
 * those gauges. Velocities come from UmxSetups.englishVelocity (inches per microsecond) and are
 * shown in m/s when Main.isMetric is set.
 *
 * <p>The constructor runs before Main loads the bundle, so it reads neither Main.res nor the
 * velocity table; setText() fills everything in and Main calls it on every language change.
 */
public class MXVelocity extends JPanel {

	/**
	 * The material names in englishVelocity order. The table's last entry, the custom material,
	 * has no velocity of its own and is left out.
	 */
	private static final String[] materialKeys = {
		"MAT_Aluminum", "MAT_Beryllium", "MAT_Brass", "MAT_Bronze", "MAT_Cadmium",
		"MAT_Columbium", "MAT_Copper", "MAT_GlassPlate", "MAT_Glycerine", "MAT_Gold",
		"MAT_Inconel", "MAT_Iron", "MAT_IronCast", "MAT_Lead", "MAT_Magnesium",
		"MAT_Mercury", "MAT_Molybdenum", "MAT_Monel", "MAT_Nickel", "MAT_Nylon",
		"MAT_Platinum", "MAT_Plexiglass", "MAT_Polystyrene", "MAT_PVC", "MAT_QuartzGlass",
		"MAT_RubberVulcanized", "MAT_Silver", "MAT_SteelCommon", "MAT_Steel14340",
		"MAT_SteelStainless", "MAT_Teflon", "MAT_Tin", "MAT_Titanium", "MAT_Tungsten",
		"MAT_Uranium", "MAT_Water", "MAT_Zinc", "MAT_Zirconium"
	};

	private boolean isMx2;
	private boolean lastMetric; // units the velocities are shown in
	private TitledBorder border = new TitledBorder("");
	public DefaultTableModel model = new DefaultTableModel(0, 2) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	public JTable table = new JTable(model);

	public MXVelocity(boolean isMx2, Main mainApp) {
		this.isMx2 = isMx2;
		setLayout(new BorderLayout());
		setBorder(border);
		table.setTableHeader(null);
		table.setPreferredScrollableViewportSize(new Dimension(320, 400));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Title and material names in the current language, velocities in the current units.
	 */
	public void setText() {
		// The title is the gauge name the string table gives this type.
		int type = isMx2 ? StringTable.G_MX2 : StringTable.G_MX1;
		String gauge = "";
		for (int i = 0; i < Main.st.numGauges(); i++)
			if (Main.st.gaugeType(i) == type) {
				gauge = Main.st.gaugeName(i);
				break;
			}
		border.setTitle(gauge + " " + Main.res.getString("Material_Velocity"));
		model.setRowCount(materialKeys.length);
		for (int i = 0; i < materialKeys.length; i++)
			model.setValueAt(Main.res.getString(materialKeys[i]), i, 0);
		refreshVelocities();
		repaint();
	}

	private void refreshVelocities() {
		lastMetric = Main.isMetric;
		for (int i = 0; i < model.getRowCount(); i++) {
			double v = UmxSetups.englishVelocity[i];
			// As the UMX setup editor shows them: whole m/s (0.232 in/us * 25400 = 5893 M/S), or
			// four decimals in inches per microsecond.
			if (Main.isMetric)
				model.setValueAt(Math.round(v * 25400) + " M/S", i, 1);
			else
				model.setValueAt(new DecimalFormat("0.0000").format(v) + " IN/US", i, 1);
		}
	}

	/**
	 * Main.updateUnits repaints the window; like UmxSetups, the panel rewrites the velocities
	 * when the units differ from those shown.
	 */
	public void paintComponent(Graphics g) {
		if (lastMetric != Main.isMetric)
			refreshVelocities();
		super.paintComponent(g);
	}
}
