package com.weltatix.help;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.ErrorDialog;

import java.awt.Toolkit;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Help window for the current gauge family and language. The page is a resource beside this
 * class, named by StringTable.helpFileNames[gaugeStyle] plus the language code, e.g.
 * help05_EN.html.
 */
public class HelpFrame extends JFrame
{
	public HelpFrame()
	{
		super(Main.res.getString("MI_help"));
		String name = StringTable.helpFileNames[Main.gaugeStyle] + Main.st.languageCode(Main.language) + ".html";
		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		try {
			page.setPage(HelpFrame.class.getResource(name));
		} catch (Exception e) {
			ErrorDialog.show(null, Main.res.getString("ED_fileNotFound") + name);
			return;
		}
		setIconImage(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())).getImage());
		getContentPane().add(new JScrollPane(page));

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((d.width - 600) / 2, (d.height - 500) / 2, 600, 500);
		setVisible(true);
	}
}
