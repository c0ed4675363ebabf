/*
 * Main is the application's top-level Swing window and the hub for every gauge type the program
 * handles. It builds the menus and toolbar, keeps user settings in static fields that it persists
 * to props.txt through save and load, and routes every menu and toolbar event through
 * actionPerformed. actionPerformed branches on the static gaugeStyle code to pick the grid, setup,
 * reader, writer and print classes from several packages, and opened frames go onto the
 * JDesktopPane. Many statics are shared with other classes: the number formats, the unit factor,
 * the port choice and the log header characters. The two-argument constructor downloads the
 * gauge's logs, writes each one as a CSV and exits. The one-argument constructor builds the
 * interactive window and ends in setAll.
 */
package com.weltatix.dak3;

import Serialio.PortDriverInfo;
import Serialio.SerialPortLocal;

import com.weltatix.CMXcolor.CmxColorFileFilter;
import com.weltatix.CMXcolor.CmxColorGridFilter;
import com.weltatix.CMXcolor.CmxLngFileFilter;
import com.weltatix.CMXcolor.CmxLngGridFilter;
import com.weltatix.CMXcolor.CmxLngSetupFilter;
import com.weltatix.CMXcolor.CmxSetupFilter;
import com.weltatix.CMXcolor.Dfx8GridFilter;
import com.weltatix.CMXcolor.Dfx8SetupFilter;
import com.weltatix.CMXcolor.DfxFileFilter;
import com.weltatix.CMXcolor.DfxGridFilter;
import com.weltatix.CMXcolor.DfxSetupFilter;
import com.weltatix.CMXcolor.GaugeWriter;
import com.weltatix.CMXcolor.GridDfx;
import com.weltatix.CMXcolor.GridDfx8;
import com.weltatix.CMXcolor.NewGrid;
import com.weltatix.CMXcolor.NewGridDfx;
import com.weltatix.CMXcolor.NewGridDfx8;
import com.weltatix.CMXcolor.PrintDFx8ReadFlaw;
import com.weltatix.CMXcolor.PrintDFx8ReadThick;
import com.weltatix.CMXcolor.PrintDfxSetup;
import com.weltatix.CMXcolor.PrintGridDfx;
import com.weltatix.CMXcolor.PrintGridDfx8;
import com.weltatix.CMXcolor.PrintReadingFlaw;
import com.weltatix.CMXcolor.PrintReadingThick;
import com.weltatix.CMXcolor.ReadingDfx8Flaw;
import com.weltatix.CMXcolor.ReadingDfx8Thick;
import com.weltatix.CMXcolor.ReadingDfxFlaw;
import com.weltatix.CMXcolor.ReadingDfxThick;
import com.weltatix.CMXcolor.ReadingFrameDfx8Flaw;
import com.weltatix.CMXcolor.ReadingFrameDfx8Thick;
import com.weltatix.CMXcolor.ReadingFrameDfxFlaw;
import com.weltatix.CMXcolor.ReadingFrameDfxThick;
import com.weltatix.CMXcolor.SetupDfxFrame;
import com.weltatix.cmx.CmxFileFilter;
import com.weltatix.cmx.CmxGridFilter;
import com.weltatix.CMXcolor.GaugeDataReader;
import com.weltatix.cmx.Grid;
import com.weltatix.cmx.SetupList;
import com.weltatix.cmx.UmxSetups;
import com.weltatix.help.HelpFrame;
import com.weltatix.mvx.EngineMap;
import com.weltatix.mvx.MvxCsvFilter;
import com.weltatix.mvx.MvxFileFilter;
import com.weltatix.mvx.MvxGridFilter;
import com.weltatix.mvx.MvxSetupFilter;
import com.weltatix.mvx.PrintBlock;
import com.weltatix.mvx.PrintGrid;
import com.weltatix.mvx.PrintReading;
import com.weltatix.mvx.PrintSetup;
import com.weltatix.mvx.PrintSetupList;
import com.weltatix.mvx.Reading;
import com.weltatix.mvx.ReadingFrame;
import com.weltatix.mvx.SetupFrame;
import com.weltatix.mx.MxFrame;
import com.weltatix.mx.MxSerialReader;
import com.weltatix.mx.PrintMxGrid;
import com.weltatix.oem.StringTable;
import com.weltatix.serial.GaugeMultiReader;
import com.weltatix.serial.GaugeMultiWriter;
import com.weltatix.serial.GaugeReader;
import com.weltatix.serial.SerialConnectionException;
import com.weltatix.serial.UpgradeSettings;
import com.weltatix.util.Csv;
import com.weltatix.util.ErrorDialog;
import com.weltatix.velocity.MXVelocity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Class Main the main program frame window
 */
public class Main extends JFrame implements ActionListener, MenuListener {
	/**
	 * Resource bundle for the language index in `language`; both constructors and setText reload
	 * it, and every dialog and label in the class reads its text from here, so it must be loaded
	 * before any ErrorDialog message is built.
	 */
	public static ResourceBundle res; // for all strings
	private static final int unusedValue = 21;

	// File menu
	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem newItem = new JMenuItem();
	private JMenuItem openItem = new JMenuItem();
	private JMenuItem saveItem = new JMenuItem();
	private JMenuItem excelItem = new JMenuItem();
	private JMenuItem importItem = new JMenuItem();
	private JMenuItem importMultiItem = new JMenuItem();
	private JMenuItem exportItem = new JMenuItem();
	private JMenuItem exportAllItem = new JMenuItem();
	private JMenuItem printItem = new JMenuItem();
	private JMenuItem exitItem = new JMenuItem();
	// Help menu
	private JMenu helpMenu = new JMenu();
	private JMenuItem helpContentsItem = new JMenuItem();
	private JMenuItem helpAboutItem = new JMenuItem();

	private JMenuItem gaugeUpgradeItem = new JMenuItem();
	// Set menu
	private JMenu unitsMenu = new JMenu();
	private JCheckBoxMenuItem inchesItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem metricItem = new JCheckBoxMenuItem();
	private JMenu resolutionMenu = new JMenu();
	private JCheckBoxMenuItem lowResItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem highResItem = new JCheckBoxMenuItem();
	private JMenu setMenu = new JMenu();
	private JMenu lookMenu = new JMenu();
	private JMenu comMenu = new JMenu();
	private JMenu gaugeMenu = new JMenu();
	private JMenu languageMenu = new JMenu();
	private JCheckBoxMenuItem metalLookItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem motifLookItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem winLookItem = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem autoComItem = new JCheckBoxMenuItem();
	/**
	 * Once buildComMenu has run, this holds exactly the ports that matched a driver entry, trimmed
	 * to that count; setComPort and the COM branch of actionPerformed read a port name back from
	 * each item's text.
	 */
	public JCheckBoxMenuItem[] setCom; // stays null when no port list could be read
	/**
	 * Sized to st.numGauges() by initFrame and filled by the one-argument constructor; index i is
	 * the gauge number passed to st.gaugeType(i) and st.gaugeName(i).
	 */
	private JCheckBoxMenuItem[] gaugeItems;
	private JCheckBoxMenuItem[] languageItems;

	// Tool bar
	private JToolBar toolBar = new JToolBar();
	private JButton newButton = new JButton();
	private JButton openButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton importButton = new JButton();
	private JButton importMultiButton = new JButton();
	private JButton exportButton = new JButton();
	private JButton exportMultiButton = new JButton();
	private JButton printButton = new JButton();
	private JButton helpButton = new JButton();

	/**
	 * Status line kept at the bottom of the BorderLayout; setGauge re-adds it after each
	 * content-pane rebuild.
	 */
	private JLabel statusLabel = new JLabel();
	private BorderLayout borderLayout = new BorderLayout();
	public JPanel contentPane;
	public JDesktopPane desktop = new JDesktopPane();

	// grids are stored here after they are opened
	public Vector openGrids = new Vector();

	/**
	 * Only setGauge writes this, and only gauge style 5 sets it to true.
	 */
	public boolean hasEngineMap = false;
	/**
	 * Persisted under the key "gaugeSelector"; when true and the string table lists more than one
	 * gauge, the interactive constructor opens GaugeSelector before it reads gaugeStyle.
	 */
	public static boolean showGaugeSelector;
	public JRadioButtonMenuItem showGaugeSelectorMI;
	/**
	 * When not null at the end of the interactive constructor, this single path is passed to
	 * openGridSet, so a file is open at start-up.
	 */
	public static String clickOnFileNames = null;
	public static boolean isMetric = false;

	public static boolean isHighRes = false;
	/**
	 * 0 selects the system look and feel, 1 the cross-platform one and 2 the named class in
	 * setWindows; any other value leaves the look unchanged.
	 */
	public static int look = 0;
	public static boolean upgradeVerbose;
	public static boolean bigFlashSpace = false;
	public static int comPortFlag = 1; // 0:  auto detect , 1:  use comPortName
	/**
	 * Short port name such as "COM3", taken from the first five characters of a port menu item's
	 * text and trimmed; an empty string goes with auto-detect (comPortFlag 0).
	 */
	public static String comPortName;
	/**
	 * Index into the BAUD_ constants below, 0 to 4; load falls back to 2 (BAUD_38400) when no
	 * props.txt exists.
	 */
	public static int upgradeBaudIndex;
	public static final int BAUD_9600 = 0;
	public static final int BAUD_19200 = 1;

	public static final int BAUD_38400 = 2;
	public static final int BAUD_57600 = 3;

	public static final int BAUD_115200 = 4;

	public static int upgradeMode;	// 0:  User upgrade mode.   1:  Boot mode

	public static final int USER_MODE_UPGRADE = 0;
	public static final int BOOT_MODE_UPGRADE = 1;
// MX Gauge upload values

	public static final char MVX_GRID_LOG = 'g';

	/**
	 * Gauge command characters; setLogHeadChar copies the set that matches gaugeStyle into the
	 * now* fields below.
	 */
	public static final char MVX_SETUP = 's';
	// CMX Gauge upload values
	public static final char CMX_DATALOG = 'L';
	public static final char CMX_OVERLOG = 'C';
	public static final char CMX_SETUP = 'S';
	public static final char CMX_COLOR_LOG = 'f'; // CmxColor
	public static final char CMX_COLOR_OVERLOG = 'v';
	public static final char CMX_COLOR_SETUP = 'p';
	// DFX values
	public static final char DFX_DATA_LOG = 'F';
	public static final char DFX_DATA_OVERLOG = 'V';
	public static final char DFX_SETUP = 'P';
	public static final char NEW_LOGO = 'T';

	// characters of the current gauge, chosen by setLogHeadChar()
	public static char nowDataLog = CMX_COLOR_LOG;
	/**
	 * The initial values are the colour-log set, but setupFileMenu calls setLogHeadChar, which
	 * replaces them for the current style before any transfer can run.
	 */
	public static char nowSetup = CMX_COLOR_SETUP;
	public static char nowLogo = NEW_LOGO;
	public static char nowOverWrite = CMX_COLOR_OVERLOG;
	/**
	 * While true, styles 8, 9 and 10 use the CMX_DATALOG, CMX_SETUP and CMX_OVERLOG characters
	 * instead of their own sets; no method of this class assigns it.
	 */
	public static boolean sameLogChar = true;

	/**
	 * Starts as the working directory and is then replaced by load and by every approved file
	 * chooser; save persists it as "defaultDir". It can be null when props.txt lacks that key,
	 * which is why each chooser tests it.
	 */
	public static String defaultPath = System.getProperty("user.dir");
	/**
	 * Set by load; it names the ProgramData subfolder that save and load use when props.txt cannot
	 * be used in the working directory.
	 */
	public static String dirName;

	/**
	 * Type code from st.gaugeType(gaugeNumber); nearly every branch in this class keys on it, with
	 * values 0 through 11 in use.
	 */
	public static int gaugeStyle;
	/**
	 * Index into the string table's gauge list, persisted as "gauge"; initFrame resets it to 0
	 * when it is past the table's end.
	 */
	public static int gaugeNumber;
	public static int language;
	public static int xPos;
	public static int yPos;
	public static int xSize;
	public static int ySize;
	public static DecimalFormat decFmt; // main grid and readings use this.
	public static DecimalFormat coatOnlyFmt; // coating only values
	public static DecimalFormat labelFmt; // labels use this
	/**
	 * Scale applied by the three format methods: 1 when showing inches and 25.4 when metric, so
	 * raw values are treated as inches and converted to millimetres.
	 */
	public static double factor = 1.0;
	public static StringTable st; // for all constants (sizes, names, gauge type, etc.)
	/**
	 * mx1Panel is built with false and mx2Panel with true; setGauge puts mx1Panel in the centre
	 * for style 0 and mx2Panel for style 1.
	 */
	public MXVelocity mx1Panel;
	public MXVelocity mx2Panel;
	/**
	 * Set only by openGridSet for a .CSX file under style 6 in a non-engineering table. From then
	 * on, the save action uses it for any selected SetupList.
	 */
	private UmxSetups umxSetups; // for saving the .CSX file locally to disk.

	/**
	 * Construct the frame
	 *
	 * @param st
	 */

	public Main(StringTable st, boolean bool) {
		// st is static, so this replaces the table for every user of Main.st. When bool is false
		// none of the block below runs: no window is built and System.exit(0) ends the program at
		// once.
		this.st = st;
		String tryFilename;
		boolean canSave;
		FileInputStream fis;
		Grid grid;
		Vector dataFiles;
		Enumeration enum1;
		File gridFile;

		System.out.println("Backing up gauge data.");

		if (bool) { // if this is an auto or forced download
			// initFrame fixes gaugeStyle from gaugeNumber, and the branch below depends on that
			// value; res is loaded right after because every error dialog in the catches needs it.
			initFrame(st);
			res = ResourceBundle.getBundle("com.weltatix.util.Res_" + st.languageCode(language));
			contentPane = (JPanel) this.getContentPane();
			contentPane.setBounds(200, 200, 200, 200);
			this.setBounds(300, 300, 800, 400);
			// Styles 7 and 6 build grids of the cmx Grid class; style 8 below uses the colour Grid
			// class. Both read through the same GaugeDataReader class, and the static type of the
			// grid picks which writeCsv overload runs.
			if (gaugeStyle == 7 || gaugeStyle == 6) { // CMX or UMX
				GaugeDataReader gdr = new GaugeDataReader(this);
				try {
					// A false connection skips the whole download, and control goes straight to
					// System.exit(0).
					if (gdr.openConnection(this) == true) { // Parses the gauge's stored data and creates grids.
						// parse yields the paths of temporary files, one per log stored on the
						// gauge.
						dataFiles = gdr.parse();
						if (dataFiles == null) {

							// This return also skips System.exit(0) at the end of the constructor,
							// so an empty download does not end the process here.
							return;
						}

						// writeCsv goes through formatLength, which needs decFmt and factor;
						// updateUnits sets them, so it must run before the loop.
						updateUnits();
						enum1 = dataFiles.elements();
						while (enum1.hasMoreElements()) {
							// create a CSV file for all files that a gauge has.
							tryFilename = enum1.nextElement().toString();
							gridFile = new File(tryFilename);
							// The stream is closed in the finally block even when the Grid
							// constructor throws; such an exception then goes on to the outer
							// catches, which end the loop.
							fis = new FileInputStream(tryFilename);

							try {
								grid = new Grid(fis, this);
								grid.buildFrame();
								openGrids.add(grid);
							} finally {
								fis.close();
							}
							// Example: with defaultPath "/data" and the grid name " LOG1 ", the
							// target is "/data/LOG1.CSV" (using the platform separator).
							String csvFilename = this.defaultPath + File.separatorChar + grid.getFileName().trim() + ".CSV";
							String onlyFileName = grid.getFileName().trim() + ".CSV";
							// The directory listing is compared without regard to case, so an
							// existing "log1.csv" also counts as a clash. File.list returns null
							// if defaultPath is not a readable directory; the NullPointerException
							// that follows is caught below as ED_fileNotFound.
							String[] name1 = new File(this.defaultPath).list();
							boolean ondisk = false;
							for (int j = 0; ondisk == false && j < name1.length; j++) {
								if (name1[j].equalsIgnoreCase(onlyFileName))
									ondisk = true;
							}
							FileOutputStream fos;
							if (ondisk) {
								// Only an explicit Yes allows the overwrite; No or closing the
								// dialog keeps the existing file, and that log gets no CSV.
								if (JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists1") + this.defaultPath + File.separatorChar + onlyFileName
										+ res.getString("QD_FileExists2"),
										res.getString("QD_title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
									canSave = false;
								} else {
									canSave = true;
								}
							} else {
								canSave = true;
							}
							if (canSave == true) { // writes out the .CSV file
								fos = new FileOutputStream(csvFilename);
								System.out.println("Creating " + csvFilename);
								writeCsv(grid, fos);
								fos.flush();
								fos.close();
							}
							// The temporary download is removed whether or not a CSV was written;
							// File.delete reports failure only through its return value, which is
							// ignored.
							gridFile.delete(); // deletes the downloaded temp file
						} // end for enum.hasMoreElements

					}
				} catch (SerialConnectionException e2) {
					// Each catch reports the error and then falls through to System.exit(0), so a
					// failed automatic download still ends the program.
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				} catch (NullPointerException e) {
					e.printStackTrace();
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				} catch (FileNotFoundException ee) {
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + ee);
				} catch (IOException exp) {
					ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
				} catch (Exception exx) {
					System.out.println("Excepton #2: " + exx);
					ErrorDialog.show(contentPane, "Open file exception");
				}
			} else {
				if (gaugeStyle == 8) { // CMX Color thickness gauge
					// Same flow as the branch above, but each file becomes a colour Grid, which
					// selects the other writeCsv overload.
					com.weltatix.CMXcolor.GaugeDataReader gdr = new com.weltatix.CMXcolor.GaugeDataReader(this);
					try {
						if (gdr.openConnection(this) == true) {
							System.out.println("Downloading to: " + this.defaultPath);
							dataFiles = gdr.parse();
							if (dataFiles == null) {
								return;
							}
							updateUnits();
							enum1 = dataFiles.elements();
							while (enum1.hasMoreElements()) {
								tryFilename = enum1.nextElement().toString();
								gridFile = new File(tryFilename);
								fis = new FileInputStream(tryFilename);

								com.weltatix.CMXcolor.Grid newGrid;
								try {
									newGrid = new com.weltatix.CMXcolor.Grid(fis, this);
									newGrid.buildFrame();
									openGrids.add(newGrid);
								} finally {
									fis.close();
								}

								String csvFilename = this.defaultPath + File.separatorChar + newGrid.getFileName().trim() + ".CSV";
								String onlyFileName = newGrid.getFileName().trim() + ".CSV";
								String[] name1 = new File(this.defaultPath).list();
								boolean ondisk = false;
								for (int j = 0; ondisk == false && j < name1.length; j++) {
									if (name1[j].equalsIgnoreCase(onlyFileName)) {
										ondisk = true;
									}
								}
								FileOutputStream fos;
								if (ondisk == true) {
									if (JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists1") + this.defaultPath + File.separatorChar + onlyFileName
											+ res.getString("QD_FileExists2"),
											res.getString("QD_title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
										canSave = false;
									} else {
										canSave = true;
									}
								} else {
									canSave = true;
								}
								if (canSave == true) { // writes out the .CSV file
									fos = new FileOutputStream(csvFilename);
									System.out.println("Creating " + csvFilename);
									writeCsv(newGrid, fos);
									fos.flush();
									fos.close();
								}
								gridFile.delete(); // deletes the downloaded temp file
							} // end for enum.hasMoreElements
						}
					} catch (SerialConnectionException e2) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					} catch (NullPointerException e) {
						e.printStackTrace();
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
					} catch (FileNotFoundException ee) {
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + ee);
					} catch (IOException exp) {
						ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
					} catch (Exception exx) {
						System.out.println("Excepton #2: " + exx);
						ErrorDialog.show(contentPane, "Open file exception");
					}
				} else {
					// Other gauge styles have no automatic download: the normal window is built
					// instead, and the return keeps System.exit(0) from closing it.
					new Main(st);
					return; // the normal window stays open
				}
			}
		}
		System.exit(0); // auto download mode performs the extra work once, then exits
	}

	public Main(StringTable st) {

		this.st = st;
		// Splash image from the string table's resource path; it opens before the frame is built.
		new SplashScreen(new ImageIcon(StringTable.class.getResource(st.flashName())), this, 2000);

		// initFrame must come first: it sizes gaugeItems and languageItems, which the loops below
		// fill, and it registers the listeners on the shared menu items.
		initFrame(st);

		// Built with no text; setText later gives it the MI_gaugeMenu label. Its initial selection
		// comes from the persisted showGaugeSelector.
		showGaugeSelectorMI = new JRadioButtonMenuItem((String) null, showGaugeSelector);
		gaugeMenu.add(showGaugeSelectorMI);
		showGaugeSelectorMI.addActionListener(this);

		gaugeMenu.addSeparator();
		for (int i = 0; i < st.numGauges(); i++) {
			gaugeItems[i] = new JCheckBoxMenuItem(st.gaugeName(i));
			gaugeItems[i].addActionListener(this);
			gaugeMenu.add(gaugeItems[i]);
		}
		for (int i = 0; i < st.numLanguages(); i++) {
			languageItems[i] = new JCheckBoxMenuItem(st.languageName(i));
			languageItems[i].addActionListener(this);
			languageMenu.add(languageItems[i]);
		}

		helpMenu.add(helpContentsItem);
		helpMenu.add(helpAboutItem);

		menuBar.add(fileMenu);
		menuBar.add(setMenu);
		menuBar.add(helpMenu);

		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());
		menuBar.add(new JSeparator());

		// From here the content pane uses BorderLayout with the status line, toolbar and desktop.
		this.setJMenuBar(menuBar);
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout);

		contentPane.add(statusLabel, BorderLayout.SOUTH);
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(desktop, BorderLayout.CENTER);
		mx1Panel = new MXVelocity(false, this);
		mx2Panel = new MXVelocity(true, this);
		// Adding to CENTER again replaces the desktop as the centre component; setGauge later
		// clears the pane and puts back the component that suits the gauge style.
		contentPane.add(mx2Panel, BorderLayout.CENTER);

		// Loaded before GaugeSelector opens, so the selector can use translated text.
		res = ResourceBundle.getBundle("com.weltatix.util.Res_" + st.languageCode(language));
		if (st.numGauges() > 1 && showGaugeSelector == true) {
			new GaugeSelector(this);
		}
		// gaugeStyle is read again after the selector, from whatever gaugeNumber holds at that
		// point, so menus and toolbar match the chosen gauge.
		this.gaugeStyle = st.gaugeType(gaugeNumber);
		setupToolBar();
		setupFileMenu();
		setupHelpMenu();
		// setAll ends in setGauge, whose setSize call makes the frame visible; the menus and
		// toolbar must be complete before that.
		setAll();

		if (clickOnFileNames != null) {
			openGridSet(clickOnFileNames);
		}
	}

	private void initFrame(StringTable st) {
		// Closing the frame does nothing by itself; the listener below records the window bounds,
		// saves settings and exits, so the window position survives a restart.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				xPos = mainFrame.getX();
				yPos = mainFrame.getY();
				xSize = mainFrame.getWidth();
				ySize = mainFrame.getHeight();
				save();
				System.exit(0);
			}

			// Holds Main.this through the instance initializer below; the anonymous adapter reads
			// the frame's bounds from it.
			private final Main mainFrame;
			{
				mainFrame = Main.this;
			}
		});
		// Guards against a stored gauge index from a longer table: if props.txt says gauge 5 but
		// the table lists 3 gauges, gauge 0 is used.
		if (st.numGauges() <= gaugeNumber) {
			gaugeNumber = 0;
		}
		this.gaugeStyle = st.gaugeType(gaugeNumber);
		gaugeItems = new JCheckBoxMenuItem[st.numGauges()];
		languageItems = new JCheckBoxMenuItem[st.numLanguages()];
		// The title shows the table's about title and the gauge name; setGauge sets it again after
		// each gauge change.
		setTitle(st.aboutTitle() + " - " + st.gaugeName(gaugeNumber));

		setIconImage(Toolkit.getDefaultToolkit().createImage(StringTable.class.getResource(st.tinyIconName())));
		statusLabel.setText(" ");

		fileMenu.setMnemonic(KeyEvent.VK_F);
		newItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		newItem.setMnemonic(KeyEvent.VK_N);
		newItem.addActionListener(this);

		openItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		openItem.setMnemonic(KeyEvent.VK_O);
		openItem.addActionListener(this);

		saveItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveItem.setMnemonic(KeyEvent.VK_S);
		saveItem.addActionListener(this);

		excelItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
		excelItem.setMnemonic(KeyEvent.VK_E);
		excelItem.addActionListener(this);

		importItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
		importItem.setMnemonic(KeyEvent.VK_D);
		importItem.addActionListener(this);

		importMultiItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		importMultiItem.setMnemonic(KeyEvent.VK_A);
		importMultiItem.addActionListener(this);

		exportItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));

		exportItem.setMnemonic(KeyEvent.VK_U);
		exportItem.addActionListener(this);

		exportAllItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));

		exportAllItem.setMnemonic(KeyEvent.VK_V);
		exportAllItem.addActionListener(this);

		printItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));

		printItem.setMnemonic(KeyEvent.VK_P);
		printItem.addActionListener(this);

		exitItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

		exitItem.setMnemonic(KeyEvent.VK_X);
		exitItem.addActionListener(this);

		inchesItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
		inchesItem.setMnemonic(KeyEvent.VK_I);
		inchesItem.addActionListener(this);

		metricItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
		metricItem.setMnemonic(KeyEvent.VK_M);
		metricItem.addActionListener(this);

		unitsMenu.setMnemonic(KeyEvent.VK_U);
		unitsMenu.add(inchesItem);
		unitsMenu.add(metricItem);

		lowResItem.addActionListener(this);
		lowResItem.setMnemonic(KeyEvent.VK_N);
		highResItem.addActionListener(this);
		highResItem.setMnemonic(KeyEvent.VK_E);
		resolutionMenu.setMnemonic(KeyEvent.VK_R);
		resolutionMenu.add(lowResItem);
		resolutionMenu.add(highResItem);

		setMenu.setMnemonic(KeyEvent.VK_S);
		lookMenu.setMnemonic(KeyEvent.VK_L);
		comMenu.setMnemonic(KeyEvent.VK_C);
		// The COM menu rebuilds its port list each time it opens, through menuSelected, so ports
		// plugged in after start-up appear.
		comMenu.addMenuListener(this);
		gaugeMenu.setMnemonic(KeyEvent.VK_G);
		languageMenu.setMnemonic(KeyEvent.VK_L);

		metalLookItem.addActionListener(this);
		metalLookItem.setMnemonic(KeyEvent.VK_M);
		motifLookItem.addActionListener(this);
		motifLookItem.setMnemonic(KeyEvent.VK_O);
		winLookItem.addActionListener(this);
		winLookItem.setMnemonic(KeyEvent.VK_W);
		// buildComMenu also calls setComPort, which reads comPortName, so load must have filled
		// the port settings before the frame is built.
		buildComMenu();

		gaugeUpgradeItem.setMnemonic(KeyEvent.VK_9);
		gaugeUpgradeItem.addActionListener(this);

		helpMenu.setMnemonic(KeyEvent.VK_H);

		// F1 with no modifier opens the help contents.
		helpContentsItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpContentsItem.setMnemonic(KeyEvent.VK_C);
		helpContentsItem.addActionListener(this);
		helpAboutItem.addActionListener(this);
		helpAboutItem.setMnemonic(KeyEvent.VK_A);

		// Icons are loaded from resources next to the Main class.
		newButton.setIcon(new ImageIcon(Main.class.getResource("new.gif")));
		newButton.addActionListener(this);
		openButton.setIcon(new ImageIcon(Main.class.getResource("openFile.gif")));
		openButton.addActionListener(this);
		closeButton.setIcon(new ImageIcon(Main.class.getResource("closeFile.gif")));
		closeButton.addActionListener(this);
		importButton.setIcon(new ImageIcon(Main.class.getResource("import.gif")));
		importButton.addActionListener(this);
		importMultiButton.setIcon(new ImageIcon(Main.class.getResource("importMulti.gif")));
		importMultiButton.addActionListener(this);
		exportButton.setIcon(new ImageIcon(Main.class.getResource("export.gif")));
		exportButton.addActionListener(this);
		exportMultiButton.setIcon(new ImageIcon(Main.class.getResource("exportMulti.gif")));
		exportMultiButton.addActionListener(this);
		printButton.setIcon(new ImageIcon(Main.class.getResource("print.gif")));
		printButton.addActionListener(this);
		helpButton.setIcon(new ImageIcon(Main.class.getResource("help.gif")));
		helpButton.addActionListener(this);

		// The Set menu nests units, resolution, look, COM, gauge and language submenus in that
		// order.
		lookMenu.add(winLookItem);
		lookMenu.add(metalLookItem);
		lookMenu.add(motifLookItem);

		setMenu.add(unitsMenu);
		setMenu.add(resolutionMenu);

		setMenu.add(lookMenu);
		setMenu.add(comMenu);
		setMenu.add(gaugeMenu);
		setMenu.add(languageMenu);
	}

	private void buildComMenu() {
		// This method runs again each time the COM menu opens, so old items are cleared and the
		// auto listener is removed before it is added again; without that, one click would fire
		// actionPerformed several times.
		comMenu.removeAll();
		autoComItem.removeActionListener(this);
		autoComItem.addActionListener(this);
		comMenu.add(autoComItem);

		String portList[] = null;
		PortDriverInfo portInfoList[] = null;

		// An IOException leaves both lists null, and the menu then holds only the auto item.
		try {
			portList = SerialPortLocal.getPortList();
			portInfoList = SerialPortLocal.getDriverInfoList();
		} catch (IOException e) {
		} catch (UnsatisfiedLinkError e) { // native code not loaded right
			JOptionPane.showMessageDialog(this, "Communications Library missing or improperly installed.", "Program will Terminate", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		// In that case setCom keeps whatever array it held before, which is null on the first
		// call.
		if (portList == null || portInfoList == null)
			return;

		int count = 0;

		// Only ports found in both lists get an item, in the order of the driver list. Example:
		// ports {COM1, COM3} and drivers {COM3, COM4, COM1} give items for COM3 and COM1, so count
		// is 2.
		setCom = new JCheckBoxMenuItem[portList.length];
		for (int a = 0; a < portInfoList.length; a++) {
			for (int b = 0; b < portList.length; b++) {
				if (portList[b].equals(portInfoList[a].getPortName())) {
					setCom[count] = new JCheckBoxMenuItem();
					setCom[count].setText(portInfoList[a].getPortName() + " " + portInfoList[a].getDriverDesc());
					setCom[count].addActionListener(this);
					comMenu.add(setCom[count]);
					count++;
				}
			}
		}
		// Trims the array to the matched count, so later loops over setCom see no null slots.
		JCheckBoxMenuItem[] found = new JCheckBoxMenuItem[count];
		System.arraycopy(setCom, 0, found, 0, count);
		setCom = found;
		// The new items start unchecked, so the check marks are set again from the saved port.
		setComPort();
	}

	/**
	 * Called again on each gauge change; AWT's add removes a component already in the container
	 * before adding it, so repeat calls put the buttons back in this order without duplicates.
	 */
	private void setupToolBar() {
		toolBar.add(newButton);
		toolBar.add(openButton);
		toolBar.add(closeButton);
		toolBar.add(importButton);
		toolBar.add(importMultiButton);
		toolBar.add(exportButton);
		// Once added, exportMultiButton is not removed here for other styles; setGauge controls
		// whether it shows.
		if (gaugeStyle == 7 || gaugeStyle == 9 || gaugeStyle == 10 || gaugeStyle == 3) {
			toolBar.add(exportMultiButton);
		}
		toolBar.add(printButton);
		toolBar.add(helpButton);
		// For style 6 the multi-import button is taken off the bar; the next call for another
		// style adds it again.
		if (gaugeStyle == 6) // UMX
		{
			toolBar.remove(importMultiButton);
		}
	}

	private void setupHelpMenu() {
		// Added first on every call and taken off again for styles 0, 1 and 2, so switching gauges
		// restores it.
		helpMenu.add(gaugeUpgradeItem);
		if (gaugeStyle == 0 || gaugeStyle == 1 || gaugeStyle == 2)
			helpMenu.remove(gaugeUpgradeItem);
	}

	/**
	 * Same re-add pattern as setupToolBar: each item moves to the end in this order, and style 6
	 * drops multi-import.
	 */
	private void setupFileMenu() {
		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(excelItem);
		fileMenu.add(importItem);
		fileMenu.add(importMultiItem);
		fileMenu.add(exportItem);
		fileMenu.add(exportAllItem);
		fileMenu.add(printItem);
		fileMenu.add(exitItem);
		if (gaugeStyle == 6) // UMX
		{
			fileMenu.remove(importMultiItem);
		}
		// Updates the gauge command characters on every gauge change, since this method runs each
		// time the gauge switches.
		setLogHeadChar();
	}

	// Utilities
	public void writeCsv(Grid grid, FileOutputStream fos) {
		// CSV layout. The first row holds the two labels and then one heading per column. The grid
		// name starts the second row in the first cell. Each data row puts its row label in the
		// second cell and then the cell values. After each newline a blank cell is written, so the
		// first column stays empty below the name.
		double temp;
		Csv csvFile = new Csv();
		csvFile.setOutFile(fos);
		csvFile.writeString(res.getString("LB_Grid_Name"));
		csvFile.writeString(res.getString("LB_Grid_Readings"));
		// Integer division; for example 24 readings in 4 columns give 6 rows, and any remainder
		// beyond full rows is not written.
		int numY = grid.numReads / grid.numCols;
		for (int i = 0; i < grid.numCols; i++) {
			csvFile.writeString(grid.formatX(i));
		}
		csvFile.nextLine();
		csvFile.writeString(grid.nameLog);
		for (int j = 0; j < numY; j++) {
			csvFile.writeString(grid.formatY(j));
			for (int i = 0; i < grid.numCols; i++) {
				try {
					// non-numeric display text is written as a string instead
					temp = Double.parseDouble(formatLength(grid.loc[i + j * grid.numCols].dispThickness));
					temp = grid.getCurrVal(i + j * grid.numCols);
					// For numeric cells the value written comes from getCurrVal, formatted with
					// the current units and resolution.
					csvFile.writeFloat(formatLength(temp));
				} catch (NumberFormatException e) {
					csvFile.writeString(formatLength(grid.loc[i + j * grid.numCols].dispThickness));
				}

			}
			csvFile.nextLine();
			csvFile.writeString(" ");
		}
		csvFile.nextLine();
		csvFile.writeString(res.getString("LB_Comments"));
		csvFile.nextLine();
		// The four header comment fields follow, one per line, after the "Comments" label.
		csvFile.writeString(grid.headerFields.commentT0.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT1.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT2.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT3.getText());
		csvFile.nextLine();
		csvFile.nextLine();
		csvFile.close();
	}

	/**
	 * Same CSV layout as the overload above, for the colour grid class; Java picks the overload at
	 * compile time from the static type of the argument.
	 */
	public void writeCsv(com.weltatix.CMXcolor.Grid grid, FileOutputStream fos) {
		double temp;
		Csv csvFile = new Csv();
		csvFile.setOutFile(fos);
		csvFile.writeString(res.getString("LB_Grid_Name"));
		csvFile.writeString(res.getString("LB_Grid_Readings"));
		int numY = grid.numReads / grid.numCols;
		for (int i = 0; i < grid.numCols; i++) {
			csvFile.writeString(grid.formatX(i));
		}
		csvFile.nextLine();
		csvFile.writeString(grid.nameLog);
		for (int j = 0; j < numY; j++) {
			csvFile.writeString(grid.formatY(j));
			for (int i = 0; i < grid.numCols; i++) {
				try {
					// non-numeric display text is written as a string instead
					temp = Double.parseDouble(formatLength(grid.loc[i + j * grid.numCols].dispThickness));
					temp = grid.getCurrVal(i + j * grid.numCols);
					csvFile.writeFloat(formatLength(temp));
				} catch (NumberFormatException e) {
					csvFile.writeString(formatLength(grid.loc[i + j * grid.numCols].dispThickness));
				}

			}
			csvFile.nextLine();
			csvFile.writeString(" ");
		}
		csvFile.nextLine();
		csvFile.writeString(res.getString("LB_Comments"));
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT0.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT1.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT2.getText());
		csvFile.nextLine();
		csvFile.writeString(grid.headerFields.commentT3.getText());
		csvFile.nextLine();
		csvFile.nextLine();
		csvFile.close();
	}

	public void setText() {
		// Reloads the bundle for the new language index. The language items are labelled through
		// the bundle using the table's language names as keys, so each name must exist as a key in
		// every bundle.
		this.res = ResourceBundle.getBundle("com.weltatix.util.Res_" + st.languageCode(language));
		for (int i = 0; i < st.numLanguages(); i++)
			languageItems[i].setText(res.getString(st.languageName(i)));

		fileMenu.setText(res.getString("MI_file"));
		newItem.setText(res.getString("MI_fileNew"));
		openItem.setText(res.getString("MI_fileOpen"));
		saveItem.setText(res.getString("MI_fileSave"));
		excelItem.setText(res.getString("MI_fileExcel"));
		importItem.setText(res.getString("MI_fileImport"));
		importMultiItem.setText(res.getString("MI_fileImportMulti"));
		exportItem.setText(res.getString("MI_fileExport"));
		exportAllItem.setText(res.getString("MI_fileExportAll"));
		printItem.setText(res.getString("MI_filePrint"));
		exitItem.setText(res.getString("MI_fileExit"));

		inchesItem.setText(res.getString("MI_setUnitsInches"));
		metricItem.setText(res.getString("MI_setUnitsMetric"));
		unitsMenu.setText(res.getString("MI_setUnits"));

		lowResItem.setText(res.getString("MI_setResolutionLow"));
		highResItem.setText(res.getString("MI_setResolutionHigh"));
		resolutionMenu.setText(res.getString("MI_setResolution"));

		setMenu.setText(res.getString("MI_set"));
		lookMenu.setText(res.getString("MI_setLook"));
		comMenu.setText(res.getString("MI_setCom"));
		gaugeMenu.setText(res.getString("MI_setGauge"));
		languageMenu.setText(res.getString("MI_setLanguage"));

		metalLookItem.setText(res.getString("MI_setLookMetal"));
		motifLookItem.setText(res.getString("MI_setLookMotif"));
		winLookItem.setText(res.getString("MI_setLookWin"));
		autoComItem.setText(res.getString("MI_setAuto"));
		gaugeUpgradeItem.setText(res.getString("MI_Gauge_upgrade"));

		helpMenu.setText(res.getString("MI_UpdateGauge"));

		helpMenu.setText(res.getString("MI_help"));
		helpContentsItem.setText(res.getString("MI_helpContents"));
		helpAboutItem.setText(res.getString("MI_helpAbout"));

		newButton.setToolTipText(res.getString("TT_new"));
		openButton.setToolTipText(res.getString("TT_open"));
		// closeButton triggers the save branch in actionPerformed, which is why it uses the save
		// tooltip.
		closeButton.setToolTipText(res.getString("TT_save"));
		importButton.setToolTipText(res.getString("MI_fileImport"));
		importMultiButton.setToolTipText(res.getString("MI_fileImportMulti"));
		exportButton.setToolTipText(res.getString("MI_fileExport"));
		exportMultiButton.setToolTipText(res.getString("MI_fileExportAll"));
		printButton.setToolTipText(res.getString("TT_print"));
		helpButton.setToolTipText(res.getString("MI_help"));

		showGaugeSelectorMI.setText(res.getString("MI_gaugeMenu"));

		// The velocity panels keep their own labels, so they are refreshed too.
		mx1Panel.setText();
		mx2Panel.setText();
	}

	public void setSize() {
		// pack runs first so that, when no size is stored, styles 0 and 1 keep the packed size.
		pack();
		// A ySize of 0 means there are no usable stored bounds: load's defaults and a change of
		// gauge type both set it to 0.
		if (ySize == 0) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();

			// Styles above 1 get half the screen. Example: on a 1920×1080 screen the frame is
			// 960×540, placed at (480, 270).
			if (gaugeStyle > 1) {
				this.setSize(screenSize.width / 2, screenSize.height / 2);
				frameSize = this.getSize();
				if (frameSize.height > screenSize.height) {
					frameSize.height = screenSize.height;
				}
				if (frameSize.width > screenSize.width) {
					frameSize.width = screenSize.width;
				}
			}
			this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		} else {
			// Otherwise the bounds saved in props.txt are used as they are.
			this.setBounds(xPos, yPos, xSize, ySize);
		}
		// The real bounds go back into the statics, so the next save persists what is on screen;
		// setVisible then shows the frame, the first time it appears.
		Rectangle temp = this.getBounds();
		xPos = temp.x;
		yPos = temp.y;
		xSize = temp.width;
		ySize = temp.height;
		this.setVisible(true);
	}

	// Setups
	public boolean saveNowSetup(String fileName) {
		boolean isWrittenOut = true;
		SetupList setupl = (SetupList) this.desktop.getSelectedFrame();
		JFileChooser fileChooser = new JFileChooser();
		if (defaultPath != null) {
			fileChooser.setCurrentDirectory(new File(defaultPath));
		}
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		if (gaugeStyle == 8)
			fileChooser.setFileFilter(new CmxSetupFilter());
		else
			fileChooser.setFileFilter(new com.weltatix.CMXcolor.CmxSetupFilter());
		fileChooser.setSelectedFile(new File(fileName));
		int state = fileChooser.showSaveDialog(contentPane);
		File file = fileChooser.getSelectedFile();
		// An existing file needs a Yes before it is overwritten; any other answer turns the
		// approval into a cancel.
		if (file.exists() && state == JFileChooser.APPROVE_OPTION) {
			int answer = JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists"), res.getString("QD_title"), JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) {
				state = JFileChooser.CANCEL_OPTION;
			}
		}
		if (state == JFileChooser.APPROVE_OPTION) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileChooser.getSelectedFile());
				// The chosen directory is stored and persisted before writing, so it is kept even
				// if the write fails.
				defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
				save();
			} catch (FileNotFoundException e) {
				ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				isWrittenOut = false;
				return isWrittenOut;
			}
			try {
				setupl.writeSetupFile(fos);
				fos.flush();
			} catch (Exception e) {
				ErrorDialog.show(contentPane, res.getString("ED_writingFile"));
				isWrittenOut = false;
			} finally {
				try {
					// Closed in finally so that a failure in writeSetupFile does not leave the
					// stream open.
					fos.close();
				} catch (IOException closeExc) {
				}
			}
		} else {
			isWrittenOut = false;
		}
		return isWrittenOut;
	}

	/**
	 * Opens one file as an internal frame and returns true on success. Style 2 is checked first,
	 * for any extension; otherwise the upper-cased extension picks the class, so "run.ccl" opens
	 * as GridDfx. An unknown extension returns false without a message, and the finally block
	 * closes the stream on every path, early returns included.
	 */
	public boolean openGridSet(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e2) {
			ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
			return false;
		}

		try {
		if (gaugeStyle == 2) {
			try {

				// The style-2 frame reads from the File rather than the stream, but the stream
				// opened above is still closed in the finally block.
				File mxFile = new File(fileName);
				JInternalFrame jif = (new MxFrame(mxFile, this)).buildFrame();
				// Index 0 puts the new frame in front of the others on the desktop, and
				// setSelected makes it the frame that save, print and CSV act on.
				desktop.add(jif, 0);
				jif.setSelected(true);
			} catch (Exception e) {
				ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
				System.out.println("GOT Exception! Line 611 in Main\n" + e);
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".GVX")) {
			try {
				com.weltatix.mvx.Grid newGrid = new com.weltatix.mvx.Grid(fis, this);
				JInternalFrame jif = newGrid.buildFrame();
				desktop.add(jif, 0);
				openGrids.add(newGrid);
				jif.setSelected(true);
			} catch (Exception e) {
				ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
				return false;
			}
		}

		else if (fileName.toUpperCase().endsWith(".SVX")) {
			try {
				com.weltatix.mvx.SetupList setupList = new com.weltatix.mvx.SetupList(fis);
				// The frame title is the path without its extension, for example "/data/S1.SVX"
				// becomes "/data/S1"; the endsWith test guarantees there is a dot.
				setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")));
				desktop.add(setupList, 0);
				setupList.setSelected(true);
				openGrids.add(setupList);
			} catch (Exception e) {
				ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".CGX")) {
			try {
				Grid newGrid = new Grid(fis, this);
				JInternalFrame jif = newGrid.buildFrame();
				desktop.add(jif, 0);
				openGrids.add(newGrid);
				jif.setSelected(true);
			} catch (Exception e) {
				System.out.println(e);
				ErrorDialog.show(contentPane, e.getMessage());
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".CCL") || fileName.toUpperCase().endsWith(".DFX")) {
			try {
				GridDfx newGridDfx = new GridDfx(fis, this);
				JInternalFrame jif = newGridDfx.buildFrame();
				desktop.add(jif, 0);
				openGrids.add(newGridDfx);
				jif.setSelected(true);
			} catch (Exception e) {
				System.out.println(e);
				ErrorDialog.show(contentPane, e.getMessage());
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".GX8")) {
			try {
				GridDfx8 newGridDfx = new GridDfx8(fis, this);
				JInternalFrame jif = newGridDfx.buildFrame();
				desktop.add(jif, 0);
				openGrids.add(newGridDfx);
				jif.setSelected(true);
			} catch (Exception e) {
				System.out.println(e);
				ErrorDialog.show(contentPane, e.getMessage());
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".CCX")) {
			try {
				com.weltatix.CMXcolor.Grid newGrid = new com.weltatix.CMXcolor.Grid(fis, this);
				JInternalFrame jif = newGrid.buildFrame();
				desktop.add(jif, 0);
				openGrids.add(newGrid);
				jif.setSelected(true);
			} catch (Exception e) {
				System.out.println(e);
				ErrorDialog.show(contentPane, e.getMessage());
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".CSX")) {
			try {
				// Style 6 with a non-engineering table opens the editable UmxSetups and remembers
				// it for saving. Other cases, engineering tables included, open a cmx SetupList. A
				// failure here is printed only, with no dialog.
				if (gaugeStyle == 6 && st.isEng() == false) { // UMX setups - not eng.
					umxSetups = new UmxSetups(fis, fileName.substring(0, fileName.lastIndexOf(".")), this);
					desktop.add(umxSetups, 0);
					umxSetups.setSelected(true);
					openGrids.add(umxSetups);
				} else { // CMX setups uses this, or for eng.ver even if UMX
					com.weltatix.cmx.SetupList setupList = new com.weltatix.cmx.SetupList(fis);
					setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")));
					desktop.add(setupList, 0);
					setupList.setSelected(true);
					openGrids.add(setupList);
				}
			} catch (Exception e) {
				System.out.println("Exception: " + e);
				return false;
			}
		} else if (fileName.toUpperCase().endsWith(".CLX") || fileName.toUpperCase().endsWith(".DVX") || fileName.toUpperCase().endsWith(".SX8")) {
			try {
				com.weltatix.CMXcolor.SetupList setupList = new com.weltatix.CMXcolor.SetupList(fis);
				setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")));
				desktop.add(setupList, 0);
				setupList.setSelected(true);
			} catch (Exception e) {
				System.out.println("Loading setup file " + fileName + " and got " + e);
				ErrorDialog.show(contentPane, "Loading setup file " + fileName + " and got " + e.getMessage());
				return false;
			}
		} else {
			return false;
		}
		} finally {
			try {
				fis.close();
			} catch (IOException closeExc) {
			}
		}
		return true;
	}

	// Overriding ActionListener method
	public void actionPerformed(ActionEvent e) {
		// A single dispatcher: the event source is compared by identity with each menu item and
		// button. The first match wins, and the final else searches the gauge, language and COM
		// items.
		Object source = e.getSource();
		if (source == helpAboutItem) {
			JOptionPane.showMessageDialog(contentPane, st.aboutTitle() + "\n" + st.aboutCompany() + " " + "ENG 3.8f" + res.getString("QD_Copyright_notice") + "2004-2012\n" + st.aboutWeb(),
					res.getString("MI_helpAbout"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(StringTable.class.getResource(st.iconName())));
		} else if (e.getSource() == newItem || e.getSource() == newButton) {
			// Styles 7, 6 and 8 all reach the same NewGrid class; 9 and 10 get NewGridDfx, 11 gets
			// NewGridDfx8 and every other style gets the mvx NewGrid. A veto when selecting the
			// new frame shows an error and stops.
			if (this.gaugeStyle == 7 || this.gaugeStyle == 6) { // UMX
				com.weltatix.CMXcolor.NewGrid newGrid = new com.weltatix.CMXcolor.NewGrid(this);
				desktop.add(newGrid, 0);
				try {
					newGrid.setSelected(true);
				} catch (Exception exc) {
					ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
					return;
				}
			} else if (this.gaugeStyle == 9 || this.gaugeStyle == 10) {
				NewGridDfx newDfxGrid = new NewGridDfx(this);
				desktop.add(newDfxGrid, 0);
				try {
					newDfxGrid.setSelected(true);
				} catch (Exception exc) {
					ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
					return;
				}
			} else if (this.gaugeStyle == 8) {
				NewGrid newGrid = new NewGrid(this);
				desktop.add(newGrid, 0);
				try {
					newGrid.setSelected(true);
				} catch (Exception exc) {
					ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
					return;
				}
			} else if (this.gaugeStyle == 11) {
				NewGridDfx8 newGrid = new NewGridDfx8(this);
				desktop.add(newGrid, 0);
				try {
					newGrid.setSelected(true);
				} catch (Exception exc) {
					ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
					return;
				}
			} else { // MX by default
				com.weltatix.mvx.NewGrid newGrid = new com.weltatix.mvx.NewGrid(this);
				desktop.add(newGrid, 0);
				try {
					newGrid.setSelected(true);
				} catch (Exception exc) {
					ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
					return;
				}
			}
		} else if (e.getSource() == openItem || e.getSource() == openButton) {

			JFileChooser fileChooser;
			int state;

			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			// Each setFileFilter call makes its filter current and adds it to the choosable list,
			// so the last one set is active when the dialog opens. Style 2 keeps only the default
			// accept-all filter.
			if (this.gaugeStyle != 2) { // anything but MX gets filters
				if (gaugeStyle == 7 || gaugeStyle == 6) {
					fileChooser.setFileFilter(new com.weltatix.CMXcolor.CmxSetupFilter());
					fileChooser.setFileFilter(new CmxGridFilter());
					fileChooser.setFileFilter(new CmxFileFilter());
				} else if (gaugeStyle == 8) {
					fileChooser.setFileFilter(new CmxSetupFilter());
					fileChooser.setFileFilter(new CmxColorGridFilter());
					fileChooser.setFileFilter(new CmxColorFileFilter());

				} else if (gaugeStyle == 9) {
					fileChooser.setFileFilter(new CmxLngSetupFilter());
					fileChooser.setFileFilter(new CmxLngGridFilter());
					fileChooser.setFileFilter(new CmxLngFileFilter());
				} else if (gaugeStyle == 10) {
					fileChooser.setFileFilter(new DfxSetupFilter());
					fileChooser.setFileFilter(new DfxGridFilter());
					fileChooser.setFileFilter(new DfxFileFilter());
				} else if (gaugeStyle == 11) {
					fileChooser.setFileFilter(new Dfx8SetupFilter());
					fileChooser.setFileFilter(new Dfx8GridFilter());
				} else {
					fileChooser.setFileFilter(new MvxSetupFilter());
					fileChooser.setFileFilter(new MvxGridFilter());
					fileChooser.setFileFilter(new MvxFileFilter());
				}
			}
			if (defaultPath != null)
				fileChooser.setCurrentDirectory(new File(defaultPath));
			state = fileChooser.showOpenDialog(this);

			if (state == JFileChooser.APPROVE_OPTION) {
				// The directory is stored and persisted before opening, so it is remembered even
				// when openGridSet fails.
				defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
				save();
				if (openGridSet(fileChooser.getSelectedFile().getPath()) == false)
					return; // openGridSet reports its own errors
			}
		} else if ((e.getSource() == saveItem) || (e.getSource() == closeButton)) {
			String fileName;
			// The default extension follows the gauge style. Example: the name " LOG7 " under
			// style 10 becomes "LOG7.DFX"; style 2 adds no extension.
			if (desktop.getSelectedFrame() instanceof ShowDataFile) {
				ShowDataFile df = (ShowDataFile) desktop.getSelectedFrame();
				fileName = df.getFileName().trim();
				if (gaugeStyle == 2) { // MX
				} else if (gaugeStyle == 7 || gaugeStyle == 6) {
					fileName += ".CGX";
				} else if (gaugeStyle == 8)
					fileName += ".CCX";
				else if (gaugeStyle == 9)
					fileName += ".CCL";
				else if (gaugeStyle == 10)
					fileName += ".DFX";
				else if (gaugeStyle == 11)
					fileName += ".GX8";
				else
					fileName += ".GVX"; // regular MVX
				JFileChooser fileChooser = new JFileChooser();
				if (defaultPath != null)
					fileChooser.setCurrentDirectory(new File(defaultPath));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setMultiSelectionEnabled(false);
				if (gaugeStyle == 2) { // MX
				} else if (gaugeStyle == 7 || gaugeStyle == 6) {
					fileChooser.setFileFilter(new CmxGridFilter());
				} else if (gaugeStyle == 8)
					fileChooser.setFileFilter(new CmxColorGridFilter());
				else if (gaugeStyle == 9 || gaugeStyle == 10)
					fileChooser.setFileFilter(new DfxGridFilter());
				else if (gaugeStyle == 11)
					fileChooser.setFileFilter(new Dfx8GridFilter());
				else
					fileChooser.setFileFilter(new MvxGridFilter());
				fileChooser.setSelectedFile(new File(fileName));
				int state = fileChooser.showSaveDialog(contentPane);
				File file = fileChooser.getSelectedFile();
				// Same overwrite confirmation as in saveNowSetup: only Yes keeps the approval.
				if (file.exists() && state == JFileChooser.APPROVE_OPTION) {
					int answer = JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists"), res.getString("QD_title"), JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						state = JFileChooser.CANCEL_OPTION;
					}
				}
				if (state == JFileChooser.APPROVE_OPTION) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileChooser.getSelectedFile());
						defaultPath = fileChooser.getCurrentDirectory().getAbsolutePath();
						save();
					} catch (FileNotFoundException e1) {
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
						return;
					}
					try {
						// The frame serialises itself; any failure shows ED_writingFile and
						// returns, and the stream is still closed in finally.
						df.writeGrid(fos);
						fos.flush();
					} catch (Exception excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_writingFile"));
						return;
					} finally {
						try {
							fos.close();
						} catch (IOException closeExc) {
						}
					}
				}
			} else if (desktop.getSelectedFrame() instanceof SetupList) {
				// Once a UmxSetups frame has been opened, its edits are saved whichever SetupList
				// is selected. Without one, only an engineering table saves, under the fixed name
				// DEFAULT_SETUPS.CSX; otherwise nothing happens.
				if (umxSetups != null) {
					// Copies the text fields into the setup first; a false result means a field
					// failed to convert, and nothing is written.
					if (umxSetups.updateFromTextField()) {
						saveNowSetup(umxSetups.setUpfileName);
					} else {
						ErrorDialog.show(contentPane, "Some type of setup field error.");
					}
				} else if (st.isEng()) {
					saveNowSetup("DEFAULT_SETUPS.CSX");
				}
			} else {
				ErrorDialog.show(contentPane, res.getString("ED_mustSelectGrid"));
			}
		} else if (e.getSource() == excelItem) { //  write CSV
			if (desktop.getSelectedFrame() instanceof ShowDataFile) {
				ShowDataFile showDataFile = (ShowDataFile) desktop.getSelectedFrame();
				String fileName = showDataFile.getFileName().trim();
				fileName += ".CSV";
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (defaultPath != null)
					fileChooser.setCurrentDirectory(new File(defaultPath));
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileFilter(new MvxCsvFilter());
				fileChooser.setSelectedFile(new File(fileName));
				int state = fileChooser.showSaveDialog(contentPane);
				File file = fileChooser.getSelectedFile();
				if (file.exists() && state == JFileChooser.APPROVE_OPTION) {
					int answer = JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists"), res.getString("QD_title"), JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						state = JFileChooser.CANCEL_OPTION;
					}
				}
				if (state == JFileChooser.APPROVE_OPTION) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileChooser.getSelectedFile());
						showDataFile.writeCsv(fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
					} catch (IOException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_writingFile"));
					}
				}
			} else if ((Object) desktop.getSelectedFrame() instanceof ReadingFrameDfx8Flaw) {
				ReadingFrameDfx8Flaw readFrame = (ReadingFrameDfx8Flaw) (Object) desktop.getSelectedFrame();
				String fileName = readFrame.reading.grid.nameLog.trim();
				// Example: grid name "RUN1" at location 12 gives "RUN1_12.CSV".
				fileName = fileName + "_" + readFrame.reading.location + ".CSV";
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (defaultPath != null) {
					fileChooser.setCurrentDirectory(new File(defaultPath));
				}
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileFilter(new MvxCsvFilter());
				fileChooser.setSelectedFile(new File(fileName));
				int state = fileChooser.showSaveDialog(contentPane);
				File file = fileChooser.getSelectedFile();
				if (file.exists() && state == JFileChooser.APPROVE_OPTION) {
					int answer = JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists"), res.getString("QD_title"), JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						state = JFileChooser.CANCEL_OPTION;
					}
				}
				if (state == JFileChooser.APPROVE_OPTION) {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(fileChooser.getSelectedFile());
						readFrame.reading.writeCsv(fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (FileNotFoundException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
					} catch (IOException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_writingFile"));
					}
				}
			} else if ((Object) desktop.getSelectedFrame() instanceof ReadingFrameDfxFlaw) {
				ReadingFrameDfxFlaw readFrame = (ReadingFrameDfxFlaw) (Object) desktop.getSelectedFrame();
				String fileName = readFrame.reading.grid.nameLog.trim();
				fileName = fileName + "_" + readFrame.reading.location + ".CSV";
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (defaultPath != null) {
					fileChooser.setCurrentDirectory(new File(defaultPath));
				}
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileFilter(new MvxCsvFilter());
				fileChooser.setSelectedFile(new File(fileName));
				int state = fileChooser.showSaveDialog(contentPane);
				File file = fileChooser.getSelectedFile();
				if (file.exists() && state == JFileChooser.APPROVE_OPTION) {
					int answer = JOptionPane.showConfirmDialog(contentPane, res.getString("QD_FileExists"), res.getString("QD_title"), JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						state = JFileChooser.CANCEL_OPTION;
					}
				}
				if (state == JFileChooser.APPROVE_OPTION) {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(fileChooser.getSelectedFile());
						readFrame.reading.writeCsv(fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (FileNotFoundException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
					} catch (IOException excCatch) {
						ErrorDialog.show(contentPane, res.getString("ED_writingFile"));
					}
				}
			} else {
				ErrorDialog.show(contentPane, res.getString("ED_mustSelectGrid"));
			}
		} else if (e.getSource() == importMultiItem || e.getSource() == importMultiButton) {
			// reads all logs from the gauge and opens a grid frame for each
			Grid newGrid;
			com.weltatix.CMXcolor.Grid newCCXGrid;
			FileInputStream fis;

			if (gaugeStyle == 7 || gaugeStyle == 6) { //UMX
				GaugeMultiReader cgmr = new GaugeMultiReader(this);
				try {
					if (cgmr.openConnection(this) == true) {
						Vector cgxFiles = cgmr.parse();
						// A null list means nothing was read, and the handler returns quietly.
						if (cgxFiles == null) {
							return;
						}
						Enumeration enum1 = cgxFiles.elements();
						while (enum1.hasMoreElements()) {
							File gridFile = (File) enum1.nextElement();
							fis = new FileInputStream(gridFile);
							newGrid = null;
							try {
								newGrid = new Grid(fis, this);
								JInternalFrame jif = newGrid.buildFrame();
								desktop.add(jif, 0);
								openGrids.add(newGrid);
								jif.setSelected(true);
							} catch (Exception excInner) {
								ErrorDialog.show(contentPane, excInner.getMessage());
								fis.close();
								break;
							}
							fis.close();
						}
					}
				} catch (FileNotFoundException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
				} catch (IOException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				} catch (NullPointerException excCatch) {
					excCatch.printStackTrace();
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				}
			} else if (gaugeStyle == 8) { // CCX import all
				GaugeMultiReader cgmr = new GaugeMultiReader(this);
				try {
					if (cgmr.openConnection(this) == true) {
						Vector cgxFiles = cgmr.parse();
						if (cgxFiles == null) {
							return;
						}
						Enumeration enum1 = cgxFiles.elements();
						while (enum1.hasMoreElements()) {
							File gridFile = (File) enum1.nextElement();
							fis = new FileInputStream(gridFile);
							newCCXGrid = null;
							try {
								newCCXGrid = new com.weltatix.CMXcolor.Grid(fis, this);
								JInternalFrame jif = newCCXGrid.buildFrame();
								desktop.add(jif, 0);
								openGrids.add(newCCXGrid);
								jif.setSelected(true);
							} catch (Exception excInner) {
								ErrorDialog.show(contentPane, excInner.getMessage());
								fis.close();
								break;
							}
							fis.close();
						}
					}
				} catch (FileNotFoundException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
				} catch (IOException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				} catch (NullPointerException excCatch) {
					excCatch.printStackTrace();
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				}
			} else if (gaugeStyle == 9 || gaugeStyle == 10) { // DFX or CL all
				GaugeMultiReader cgmr = new GaugeMultiReader(this);
				try {
					if (cgmr.openConnection(this) == true) {
						Vector cgxFiles = cgmr.parse();
						if (cgxFiles == null) {
							return;
						}
						Enumeration enum1 = cgxFiles.elements();
						while (enum1.hasMoreElements()) {
							File gridFile = (File) enum1.nextElement();
							fis = new FileInputStream(gridFile);
							GridDfx newGridDfx = null;
							try {
								newGridDfx = new GridDfx(fis, this);
								JInternalFrame jif = newGridDfx.buildFrame();
								desktop.add(jif, 0);
								openGrids.add(newGridDfx);
								jif.setSelected(true);
							} catch (Exception excInner) {
								ErrorDialog.show(contentPane, excInner.getMessage());
								fis.close();
								break;
							}
							fis.close();
						}
					}
				} catch (FileNotFoundException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
				} catch (IOException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				} catch (NullPointerException excCatch) {
					excCatch.printStackTrace();
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				}
			} else { // MVX gauges
				GaugeMultiReader gmr = new GaugeMultiReader(this);
				try {
					if (gmr.openConnection(this) == true) {
						Vector gvxFiles = gmr.parse();
						if (gvxFiles == null) {
							return;
						}
						Enumeration enum1 = gvxFiles.elements();
						while (enum1.hasMoreElements()) {
							File gridFile = (File) enum1.nextElement();
							fis = new FileInputStream(gridFile);
							com.weltatix.mvx.Grid newMvxGrid = null;
							try {
								newMvxGrid = new com.weltatix.mvx.Grid(fis, this);
								JInternalFrame jif = newMvxGrid.buildFrame();
								desktop.add(jif, 0);
								openGrids.add(newMvxGrid);
								jif.setSelected(true);
							} catch (Exception excInner) {
								ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excInner);
								fis.close();
								break;
							}
							fis.close();
						}
					}
				} catch (FileNotFoundException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
				} catch (IOException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				} catch (NullPointerException excCatch) {
					excCatch.printStackTrace();
					ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
				}
			}
		} else if (e.getSource() == importItem || e.getSource() == importButton) { // read (single)
			// Style 2 uses its own serial reader, and any exception from it is ignored here.
			if (gaugeStyle == 2) { // Mx mode
				MxSerialReader mxSerialReader = new MxSerialReader(this);
				try {
					mxSerialReader.openConnection();
				} catch (Exception exc) {
				}
			} else if (gaugeStyle == 7 || gaugeStyle == 6) {
				GaugeReader reader = new GaugeReader(this);
				try {
					if (reader.openConnection(this) == false) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						return;
					}
					// parse returns one temporary file or null. The exact, case-sensitive
					// extension picks the class, and a file of any other type is just closed
					// without a frame.
					File gridFile = reader.parse();
					if (gridFile != null) {
						try {
							FileInputStream fis = new FileInputStream(gridFile);
							String fileName = gridFile.getName();
							if (fileName.endsWith(".CGX") == true) {
								try {
									Grid newGrid = new Grid(fis, this);
									JInternalFrame jif = newGrid.buildFrame();
									desktop.add(jif, 0);
									openGrids.add(newGrid);
									jif.setSelected(true);
								} catch (Exception exx) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							} else if (fileName.endsWith(".CSX") == true) {
								try {
									SetupList setupList = new SetupList(fis);
									// The frame title is the file name without its extension,
									// trimmed.
									setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")).trim());
									desktop.add(setupList, 0);
									openGrids.add(setupList);
									setupList.setSelected(true);
								} catch (Exception exc) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							}
							fis.close();
						} catch (FileNotFoundException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
							return;
						} catch (IOException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
							return;
						}
					}
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					return;
				}
			} else if (gaugeStyle == 8 || gaugeStyle == 9 || gaugeStyle == 10) { // CCX, CCL or DFX
				GaugeReader reader = new GaugeReader(this);
				try {
					if (reader.openConnection(this) == false) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						return;
					}
					File gridFile = reader.parse();
					if (gridFile != null) {
						try {
							FileInputStream fis = new FileInputStream(gridFile);
							String fileName = gridFile.getName();
							if (fileName.endsWith(".CCX") == true) {
								try {
									com.weltatix.CMXcolor.Grid newGrid = new com.weltatix.CMXcolor.Grid(fis, this);
									JInternalFrame jif = newGrid.buildFrame();
									desktop.add(jif, 0);
									openGrids.add(newGrid);
									jif.setSelected(true);
								} catch (Exception exx) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							} else if (fileName.endsWith(".CCL") == true || fileName.endsWith(".DFX")) {
								try {
									GridDfx newGridDfx = new GridDfx(fis, this);
									JInternalFrame jif = newGridDfx.buildFrame();
									desktop.add(jif, 0);
									openGrids.add(newGridDfx);
									jif.setSelected(true);
								} catch (Exception exx) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							} else if (fileName.endsWith(".CSX")) {
								try {
									SetupList setupList = new SetupList(fis);
									setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")).trim());
									desktop.add(setupList, 0);
									openGrids.add(setupList);
									setupList.setSelected(true);
								} catch (Exception exc) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							} else if (fileName.endsWith(".CLX") || fileName.endsWith(".DVX")) {
								try {
									com.weltatix.CMXcolor.SetupList setupList = new com.weltatix.CMXcolor.SetupList(fis);
									setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")).trim());
									desktop.add(setupList, 0);
									openGrids.add(setupList);
									setupList.setSelected(true);
								} catch (Exception exc) {
									ErrorDialog.show(contentPane, res.getString("ED_Invalid_Data_File_"));
								}
							}
							fis.close();
						} catch (FileNotFoundException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
							return;
						} catch (IOException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
							return;
						}
					}
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					return;
				}
			} else { // MVX gauges
				GaugeReader reader = new GaugeReader(this);
				try {
					if (reader.openConnection(this) == false) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						return;
					}
					File gridFile = reader.parse();
					if (gridFile != null) {
						try {
							FileInputStream fis = new FileInputStream(gridFile);
							String fileName = gridFile.getName();
							if (fileName.endsWith(".GVX") == true) {
								try {
									com.weltatix.mvx.Grid newGrid = new com.weltatix.mvx.Grid(fis, this);
									JInternalFrame jif = newGrid.buildFrame();
									desktop.add(jif, 0);
									openGrids.add(newGrid);
									jif.setSelected(true);
								} catch (Exception exx) {
									ErrorDialog.show(contentPane, exx.getMessage());
								}
							} else if (fileName.endsWith(".SVX") == true) {
								try {
									com.weltatix.mvx.SetupList setupList = new com.weltatix.mvx.SetupList(fis);
									setupList.buildFrame(fileName.substring(0, fileName.lastIndexOf(".")).trim());
									desktop.add(setupList, 0);
									openGrids.add(setupList);
									setupList.setSelected(true);
								} catch (Exception exc) {
									ErrorDialog.show(contentPane, res.getString("ED_fileNotFound"));
								}
							}
							fis.close();
						} catch (FileNotFoundException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_fileNotFound") + excCatch);
							return;
						} catch (IOException excCatch) {
							ErrorDialog.show(contentPane, res.getString("ED_closingFile"));
							return;
						}
					}
				} catch (SerialConnectionException excCatch) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					return;
				}
			}
		} else if (e.getSource() == printItem || e.getSource() == printButton) { // Printing
			// A chain of instanceof tests on the selected frame picks the Pageable for that frame
			// type. Cancelling the print dialog skips printing, and a PrinterException is only
			// logged. With no matching frame selected, the user is asked to select a grid.
			if (desktop.getSelectedFrame() instanceof com.weltatix.mvx.Grid) {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				com.weltatix.mvx.Grid grid = (com.weltatix.mvx.Grid) desktop.getSelectedFrame();
				printJob.setJobName(res.getString("pjName_Grid"));
				printJob.setPageable(new PrintGrid(grid));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof ReadingFrame) {
				ReadingFrame rf = (ReadingFrame) desktop.getSelectedFrame();
				Reading r = rf.reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName(res.getString("pjName_Reading"));
				printJob.setPageable(new PrintReading(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.mvx.SetupList) {
				com.weltatix.mvx.SetupList setupList = (com.weltatix.mvx.SetupList) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("SetupList");
				printJob.setPageable(new PrintSetupList(setupList));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}

			} else if (desktop.getSelectedFrame() instanceof SetupFrame) {
				SetupFrame setupFrame = (SetupFrame) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("Setup");
				printJob.setPageable(new PrintSetup(setupFrame.setup));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.cmx.Grid) {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				com.weltatix.cmx.Grid grid = (com.weltatix.cmx.Grid) desktop.getSelectedFrame();
				printJob.setJobName("CMX_Log");
				// A cmx Grid is printed with the colour package's PrintGrid.
				printJob.setPageable(new com.weltatix.CMXcolor.PrintGrid(grid));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.cmx.SetupList) {
				com.weltatix.cmx.SetupList setupList = (com.weltatix.cmx.SetupList) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMX_SetupList");
				printJob.setPageable(new com.weltatix.cmx.PrintSetupList(setupList));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}

			} else if (desktop.getSelectedFrame() instanceof com.weltatix.cmx.SetupFrame) {
				com.weltatix.cmx.SetupFrame setupFrame = (com.weltatix.cmx.SetupFrame) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMX_Setup");
				printJob.setPageable(new com.weltatix.cmx.PrintSetup(setupFrame.setup));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.cmx.ReadingFrame) {
				com.weltatix.cmx.ReadingFrame rf = (com.weltatix.cmx.ReadingFrame) desktop.getSelectedFrame();
				com.weltatix.cmx.Reading r = rf.reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMX_Reading");
				printJob.setPageable(new com.weltatix.cmx.PrintReading(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}

			} else if (desktop.getSelectedFrame() instanceof GridDfx) {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				GridDfx gridDfx = (GridDfx) desktop.getSelectedFrame();
				printJob.setJobName("Dfx_Log");
				printJob.setPageable(new PrintGridDfx(gridDfx));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof GridDfx8) {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				GridDfx8 gridDfx = (GridDfx8) desktop.getSelectedFrame();
				printJob.setJobName("Dfx_Log");
				printJob.setPageable(new PrintGridDfx8(gridDfx));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.CMXcolor.Grid) {
				PrinterJob printJob = PrinterJob.getPrinterJob();
				com.weltatix.CMXcolor.Grid gridDfx = (com.weltatix.CMXcolor.Grid) desktop.getSelectedFrame();
				printJob.setJobName("CMXColor_Log");
				printJob.setPageable(new com.weltatix.CMXcolor.PrintGrid(gridDfx));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.CMXcolor.SetupList) {
				com.weltatix.CMXcolor.SetupList setupList = (com.weltatix.CMXcolor.SetupList) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMXcolor_SetupList");
				printJob.setPageable(new com.weltatix.CMXcolor.PrintSetupList(setupList));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}

			} else if (desktop.getSelectedFrame() instanceof com.weltatix.CMXcolor.SetupFrame) {
				com.weltatix.CMXcolor.SetupFrame setupFrame = (com.weltatix.CMXcolor.SetupFrame) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMXcolor_Setup");
				printJob.setPageable(new com.weltatix.CMXcolor.PrintSetup(setupFrame.setup));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof SetupDfxFrame) {
				SetupDfxFrame setupFrame = (SetupDfxFrame) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("DFX7_Setup");
				printJob.setPageable(new PrintDfxSetup(setupFrame.setup));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof com.weltatix.CMXcolor.ReadingFrame) {
				com.weltatix.CMXcolor.ReadingFrame rf = (com.weltatix.CMXcolor.ReadingFrame) desktop.getSelectedFrame();
				com.weltatix.CMXcolor.Reading r = rf.reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("CMXcolor_Reading");
				printJob.setPageable(new com.weltatix.CMXcolor.PrintReading(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof ReadingFrameDfxFlaw) {
				ReadingDfxFlaw r = ((ReadingFrameDfxFlaw) desktop.getSelectedFrame()).reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("DFX7_Flaw_Reading");
				printJob.setPageable(new PrintReadingFlaw(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof ReadingFrameDfxThick) {
				ReadingDfxThick r = ((ReadingFrameDfxThick) desktop.getSelectedFrame()).reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("DFX_Thickness_Reading");
				printJob.setPageable(new PrintReadingThick(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof ReadingFrameDfx8Flaw) {
				ReadingDfx8Flaw r = ((ReadingFrameDfx8Flaw) desktop.getSelectedFrame()).reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("DFX7_Flaw_Reading");
				printJob.setPageable(new PrintDFx8ReadFlaw(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof ReadingFrameDfx8Thick) {
				ReadingDfx8Thick r = ((ReadingFrameDfx8Thick) desktop.getSelectedFrame()).reading;
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("DFX_Thickness_Reading");
				printJob.setPageable(new PrintDFx8ReadThick(r));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof EngineMap) { // PR8V engine
				EngineMap engineMap = (EngineMap) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName("PR8Vengine");
				printJob.setPageable(new PrintBlock(engineMap.grid));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else if (desktop.getSelectedFrame() instanceof MxFrame) {
				MxFrame mxFrame = (MxFrame) desktop.getSelectedFrame();
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setJobName(mxFrame.getFileName());
				printJob.setPageable(new PrintMxGrid(mxFrame));
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (PrinterException exc) {
						exc.printStackTrace();
					}
				}
			} else {
				ErrorDialog.show(contentPane, res.getString("ED_mustSelectGrid"));
				return;
			}
		} else if (e.getSource() == exportItem || e.getSource() == exportButton) { // write (single)
			// Every branch constructs the same GaugeWriter class. A false openConnection and a
			// SerialConnectionException both show ED_openSerial.
			if (this.gaugeStyle != 7 && this.gaugeStyle != 6) {
				if (this.gaugeStyle == 8) {
					GaugeWriter writer = new GaugeWriter(this);
					try {
						if (writer.openConnection(this)) {
							writer.parse();
						} else {
							ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						}
					} catch (SerialConnectionException ee) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					}
				} else if (this.gaugeStyle == 9 || this.gaugeStyle == 10) {
					GaugeWriter writer = new GaugeWriter(this);
					try {
						if (writer.openConnection(this)) {
							writer.parse();
						} else {
							ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						}
					} catch (SerialConnectionException ee) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					}
				} else { // MVX

					com.weltatix.CMXcolor.GaugeWriter writer = new com.weltatix.CMXcolor.GaugeWriter(this);
					try {
						if (writer.openConnection(this)) {
							writer.parse();
						} else {
							ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
						}
					} catch (SerialConnectionException ee) {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					}
				}
			} else { // This is UMX

				com.weltatix.CMXcolor.GaugeWriter writer = new com.weltatix.CMXcolor.GaugeWriter(this);
				try {
					if (writer.openConnection(this)) {
						writer.parse();
					} else {
						ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
					}
				} catch (SerialConnectionException ee) {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				}
			}
		} else if ((e.getSource() == exportAllItem) || (e.getSource() == exportMultiButton)) { // write all
			// Sends all data through GaugeMultiWriter. The export-all item and button are only
			// visible for styles whose case in setGauge shows them.
			GaugeMultiWriter writer = new GaugeMultiWriter(this);
			try {
				if (writer.openConnection(this)) {
					writer.parse();
				} else {
					ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
				}
			} catch (SerialConnectionException ex) {
				ErrorDialog.show(contentPane, res.getString("ED_openSerial"));
			}
		} else if (e.getSource() == exitItem) {
			// Same steps as the window-closing listener: record the bounds, save, then exit.
			xPos = this.getX();
			yPos = this.getY();
			xSize = this.getWidth();
			ySize = this.getHeight();
			save();
			System.exit(0);
		} else if (e.getSource() == inchesItem) {
			// Each unit or resolution change rebuilds the formats through updateUnits and is saved
			// at once.
			isMetric = false;
			updateUnits();
			save();
		} else if (e.getSource() == metricItem) {
			isMetric = true;
			updateUnits();
			save();
		} else if (e.getSource() == highResItem) {
			isHighRes = true;
			updateUnits();
			save();
		} else if (e.getSource() == lowResItem) {
			isHighRes = false;
			updateUnits();
			save();
		} else if (e.getSource() == winLookItem) {
			// Each look choice is applied right away through setWindows and persisted.
			look = 0;
			setWindows();
			save();
		} else if (e.getSource() == metalLookItem) {
			look = 1;
			setWindows();
			save();
		} else if (e.getSource() == motifLookItem) {
			look = 2;
			setWindows();
			save();
		} else if (e.getSource() == autoComItem) { // COM port setting that enables auto detection.
			comPortFlag = 0; // 0:  auto-detect
			// An empty name marks auto-detect. setComPort can still check a port if one matches
			// its driver-name search, and then it sets comPortFlag back to 1.
			comPortName = "";
			setComPort(); // sets the checkmark for the auto menu item
			save();
		} else if (e.getSource() == helpContentsItem || e.getSource() == helpButton) {
			new HelpFrame();
		} else if (e.getSource() == showGaugeSelectorMI) {
			// Not saved here; the new value is written at the next save(), which most other
			// actions and closing the window trigger.
			showGaugeSelector = showGaugeSelectorMI.isSelected();
		} else if (e.getSource() == gaugeUpgradeItem) {
			// For styles 0, 1 and 2 setupHelpMenu removes the item, and setGauge hides it for
			// style 11, so this check matches the styles that keep it.
			if (this.gaugeStyle == 3 || this.gaugeStyle == 4 || this.gaugeStyle == 5
					|| this.gaugeStyle == 9 || this.gaugeStyle == 10 || this.gaugeStyle == 8 || this.gaugeStyle == 7 || this.gaugeStyle == 6) {
				UpgradeSettings upgrade = new UpgradeSettings(this);
				upgrade.setLocation(this.getX() + (this.getWidth() / 4), this.getY() + (this.getHeight() / 2));
				// Modal, so the main window waits until the upgrade settings dialog is closed.
				upgrade.setModal(true);
				upgrade.setVisible(true);
			}
		} else { // gauge, language or COM port menu items
			int i = 0;
			for (i = 0; i < st.numGauges(); i++) {
				if (e.getSource() == gaugeItems[i]) {
					// A ySize of 0 makes setSize re-centre at the default size. Switching between
					// two gauges of the same type keeps the current window bounds.
					if (this.gaugeStyle != st.gaugeType(i)) { // only a different gauge type resets the window size
						this.ySize = 0;
					}
					this.gaugeStyle = st.gaugeType(i);
					gaugeNumber = i;
					// Toolbar, menus and header characters are rebuilt for the new style before
					// setGauge rebuilds the content pane and shows the frame.
					setupToolBar();
					setupFileMenu();
					setupHelpMenu();
					setGauge();
					save();
					return;
				}
			}
			for (i = 0; i < st.numLanguages(); i++) {
				if (e.getSource() == languageItems[i]) {
					// setLanguage reloads the bundle and relabels every item.
					language = i;
					setLanguage();
					save();
					return;
				}
			}

			// setCom is null when no port list could be read.
			for (i = 0; i < setCom.length; i++) { // Sets the new COM port
				if (e.getSource() == setCom[i]) {
					// Example: "COM12 USB Serial" gives "COM12", and "COM3 USB Serial" gives "COM3
					// " trimmed to "COM3"; names longer than five characters are cut.
					comPortName = setCom[i].getText().substring(0, 5).trim();
					comPortFlag = 1; // 1:  use specific COM port.
					setComPort();
					save();
					return;
				}
			}
		}
	}

	/**
	 * Picks one check mark in three steps. First the saved comPortName, then the first port whose
	 * text contains the driver name searched for, and last the auto item. A null setCom returns at
	 * once and leaves the marks as they are.
	 */
	public void setComPort() {
		if (null == setCom) {
			return;
		}
		// Every mark is cleared first, so at most one item is checked afterwards.
		autoComItem.setState(false);
		for (int i = 0; i < setCom.length; i++) {
			setCom[i].setState(false);
		}
		for (int i = 0; i < setCom.length; i++) {
			if (comPortName != null && comPortName.equals(setCom[i].getText().substring(0, 5).trim())) {
				setCom[i].setState(true);
				return;
			}
		}
		// saved port not found, try to pick a Prolific USB device.
		for (int i = 0; i < setCom.length; i++) {
			// When a port is chosen this way it becomes the saved selection, with comPortFlag 1,
			// so it wins over auto-detect until another port is picked.
			if (setCom[i].getText().toUpperCase().contains("PROLIFIC")) {
				setCom[i].setState(true);
				comPortName = setCom[i].getText().substring(0, 5).trim();
				comPortFlag = 1;
				return;
			}
		}
		autoComItem.setState(true); // otherwise falls back to auto-detect

		comPortFlag = 0;
		comPortName = "";
	}

	/**
	 * Sets the look from `look`, redraws the whole frame tree and checks the matching item. A
	 * failure to load a look is ignored, which leaves the current look and check marks in place.
	 */
	public void setWindows() { // changes Swing look
		try {
			switch (look) {
				case 0 :
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(this);
					winLookItem.setState(true);
					motifLookItem.setState(false);
					metalLookItem.setState(false);
					break;
				case 1 :
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(this);
					metalLookItem.setState(true);
					motifLookItem.setState(false);
					winLookItem.setState(false);
					break;
				case 2 :
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
					SwingUtilities.updateComponentTreeUI(this);
					motifLookItem.setState(true);
					metalLookItem.setState(false);
					winLookItem.setState(false);
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Formats by resolution and unit. High-res uses 4 decimals for inches and 3 for millimetres;
	 * low-res uses 3 and 2. Coating-only values keep 4 or 3 decimals in both. Example at low
	 * resolution: a raw 0.0123 shows "0.012" in inches and 0.0123 × 25.4 = 0.31242, shown as
	 * "0.31" in millimetres.
	 */
	private void updateUnits() { // sets the measurement decimal places
		if (isHighRes) {
			if (isMetric) {
				factor = 25.4;
				decFmt = new DecimalFormat("#0.000");
				coatOnlyFmt = new DecimalFormat("#0.000");
				labelFmt = new DecimalFormat("#0.0");
				inchesItem.setState(false);
				metricItem.setState(true);
			} else {
				factor = 1;
				decFmt = new DecimalFormat("#0.0000");
				coatOnlyFmt = new DecimalFormat("#0.0000");
				labelFmt = new DecimalFormat("#0.00");
				inchesItem.setState(true);
				metricItem.setState(false);
			}
			lowResItem.setState(false);
			highResItem.setState(true);
		} else {
			if (isMetric) {
				factor = 25.4;
				decFmt = new DecimalFormat("#0.00");
				coatOnlyFmt = new DecimalFormat("#0.000");
				labelFmt = new DecimalFormat("#0.0");
				inchesItem.setState(false);
				metricItem.setState(true);
			} else {
				factor = 1;
				decFmt = new DecimalFormat("#0.000");
				coatOnlyFmt = new DecimalFormat("#0.0000");
				labelFmt = new DecimalFormat("#0.00");
				inchesItem.setState(true);
				metricItem.setState(false);
			}
			lowResItem.setState(true);
			highResItem.setState(false);
		}
		// Repainting makes open frames redraw with the new formats.
		this.repaint();
	}

	public void setGauge() {
		// With only one gauge in the table, the gauge submenu is disabled and hidden.
		if (st.numGauges() == 1) {
			gaugeMenu.setEnabled(false);
			gaugeMenu.setVisible(false);
		}
		for (int i = 0; i < st.numGauges(); i++)
			if (i == gaugeNumber)
				gaugeItems[i].setSelected(true);
			else
				gaugeItems[i].setSelected(false);
		// Each case rebuilds the content pane and sets its own visibility flags. A flag a case
		// does not set keeps the value from the previous gauge.
		// Items that only styles 2 and 11 hide are shown again first, as on a fresh start.
		importButton.setVisible(true);
		// Reset here because only the style 11 case hides them; without this, switching from style
		// 11 to another style would leave them hidden.
		importItem.setVisible(true);
		comMenu.setVisible(true);
		gaugeUpgradeItem.setVisible(true);
		unitsMenu.setVisible(true);
		// Each case clears the content pane and re-adds the status line, toolbar and one centre
		// component. Without that, the centre would stay at whatever the constructor or the
		// previous gauge put there. A style with no case leaves the pane unchanged.
		switch (this.gaugeStyle) {
			case 0 :
				// Styles 0 and 1 show a velocity panel instead of the desktop and hide the File
				// menu and the toolbar.
				fileMenu.setVisible(false);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(false);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(mx1Panel, BorderLayout.CENTER);
				hasEngineMap = false;
				autoComItem.setVisible(false);
				exportAllItem.setVisible(false);
				break;
			case 1 :
				fileMenu.setVisible(false);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(false);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(mx2Panel, BorderLayout.CENTER);
				hasEngineMap = false;
				autoComItem.setVisible(false);
				exportAllItem.setVisible(false);
				break;
			case 2 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				// Style 2 hides creating and exporting and keeps only opening, importing one file,
				// saving, CSV and printing.
				importMultiButton.setVisible(false);
				exportButton.setVisible(false);
				exportMultiButton.setVisible(false);
				newButton.setVisible(false);
				newItem.setVisible(false);
				importMultiItem.setVisible(false);
				exportItem.setVisible(false);
				exportAllItem.setVisible(false);
				hasEngineMap = false;
				autoComItem.setVisible(false);
				unitsMenu.setVisible(false);
				break;
			case 3 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(true);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(true);
				importMultiItem.setVisible(true);
				hasEngineMap = false;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break;
			case 4 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(true);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(false);
				newButton.setVisible(true);
				newItem.setVisible(true);
				importMultiItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(false);
				hasEngineMap = false;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break;
			case 5 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				importMultiItem.setVisible(false);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(false);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(false);
				// Style 5 is the only one that sets hasEngineMap to true.
				hasEngineMap = true;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break;
			case 6 :
			// Styles 6 and 8 share one layout, without the export-all controls.
			case 8 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(false);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(false);
				importMultiItem.setVisible(true);
				hasEngineMap = false;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break;
			case 7 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(true);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(true);
				importMultiItem.setVisible(true);
				hasEngineMap = false;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break;
			case 9 :
			case 10 :
				// This is CCL and DFX 7 gauges.
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				importMultiButton.setVisible(true);
				exportButton.setVisible(true);
				exportMultiButton.setVisible(true);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(true);
				exportAllItem.setVisible(true);
				importMultiItem.setVisible(true);
				hasEngineMap = false;
				autoComItem.setVisible(true);
				unitsMenu.setVisible(true);
				break; // For CCL/ DFX 7 gauge
			case 11 :
				fileMenu.setVisible(true);
				resolutionMenu.setVisible(false);
				toolBar.setVisible(true);
				contentPane.removeAll();
				contentPane.add(statusLabel, BorderLayout.SOUTH);
				contentPane.add(toolBar, BorderLayout.NORTH);
				contentPane.add(desktop, BorderLayout.CENTER);
				// Style 11 hides every serial transfer control, the COM menu, the upgrade item and
				// the units menu, leaving create, open, save and print.
				importMultiButton.setVisible(false);
				importButton.setVisible(false);
				exportButton.setVisible(false);
				exportMultiButton.setVisible(false);
				newButton.setVisible(true);
				newItem.setVisible(true);
				exportItem.setVisible(false);
				importItem.setVisible(false);
				exportAllItem.setVisible(false);
				importMultiItem.setVisible(false);
				comMenu.setVisible(false);
				gaugeUpgradeItem.setVisible(false);
				hasEngineMap = false;
				autoComItem.setVisible(false);
				unitsMenu.setVisible(false);
				break;
		}
		setTitle(st.aboutTitle() + " - " + st.gaugeName(gaugeNumber));
		// setSize also makes the frame visible, so the first call of setGauge is what shows the
		// window.
		setSize();
		this.repaint();
	}

	public void setLanguage() {
		// With only one language in the table, the language submenu is hidden.
		if (st.numLanguages() == 1) {
			languageMenu.setEnabled(false);
			languageMenu.setVisible(false);
		}
		for (int i = 0; i < st.numLanguages(); i++)
			if (i == language)
				languageItems[i].setSelected(true);
			else
				languageItems[i].setSelected(false);
		// setText reloads the resource bundle for the new index and relabels everything.
		setText();
	}

	/**
	 * Order matters. The port marks and number formats come first, then the look, which redraws
	 * the tree, then the translated text. setGauge is last because it shows the frame.
	 */
	public void setAll() { // Restores settings for language, COM port, etc.
		setComPort();
		updateUnits();
		setWindows();
		setLanguage();
		setGauge();
	}

	// STATIC PROCEDURES
	public static String formatLength(double value) {
		// Sentinel values are tested on the raw value, before scaling. Exactly -10000 gives
		// "OBST.", anything below -100000 gives an empty cell and anything above 100000 gives
		// dashes. Otherwise the value is scaled and formatted; for example 0.0123 at low-res
		// inches gives "0.012".
		if (value == -10000) {
			return "OBST.";
		} else {
			if (value < -100000) {
				return "";
			} else {
				if (value > 100000) {
					return "-------";
				}
			}
		}
		return decFmt.format(factor * value);
	}

	/**
	 * There is no sentinel check, and the format depends on updateUnits having run first. Example:
	 * 0.0123 in inches gives "0.0123", and in millimetres "0.312".
	 */
	public static String formatCoatOnly(double value) {
		return coatOnlyFmt.format(factor * value);
	}

	/**
	 * Label format, for example 0.5 gives "0.50" in inches and 12.7 × 1 gives "12.7" in
	 * millimetres (0.5 × 25.4).
	 */
	public static String formatLabel(double value) {
		return labelFmt.format(factor * value);
	}

	/**
	 * Writes every persisted static as text under the key names that load reads, so both methods
	 * must use the same keys.
	 */
	public static void save() {
		boolean isSaved = false;
		Properties pro = new Properties();
		pro.put("comPort", Integer.toString(comPortFlag));
		pro.put("comPortName", comPortName);
		pro.put("look", Integer.toString(look));
		pro.put("isMetric", Boolean.toString(isMetric));
		pro.put("isHighRes", Boolean.toString(isHighRes));
		pro.put("gaugeSelector", Boolean.toString(showGaugeSelector));
		pro.put("defaultDir", defaultPath);
		pro.put("gauge", Integer.toString(gaugeNumber));
		pro.put("language", Integer.toString(language));
		pro.put("upgradeVerbose", Boolean.toString(upgradeVerbose));
		pro.put("bigFlashSpace", Boolean.toString(bigFlashSpace));
		pro.put("upgradeBaudIndex", Integer.toString(upgradeBaudIndex));
		pro.put("upgradeMode", Integer.toString(upgradeMode));
		pro.put("xPos", Integer.toString(xPos));
		pro.put("yPos", Integer.toString(yPos));
		pro.put("xSize", Integer.toString(xSize));
		pro.put("ySize", Integer.toString(ySize));
		// Any failure in the working directory, such as a read-only folder, is swallowed, and the
		// ProgramData location is tried next.
		try { // first tries the working directory
			FileOutputStream fos = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "props.txt");
			pro.store(fos, "Default Settings");
			fos.close();
			isSaved = true;
		} catch (Exception e) {
		}
		if (isSaved == false) { // falls back to the ProgramData directory
			try {
				File dir = new File(System.getenv("systemdrive") + System.getProperty("file.separator") + "ProgramData" + System.getProperty("file.separator") + dirName);
				System.err.println("ProgramData\\DakView3 directory exists: " + (dir.exists()));
				// Creates only the last folder level when it does not exist; if it still cannot be
				// created, nothing is written there.
				if (dir.exists() || dir.mkdir()) {

					FileOutputStream fos = new FileOutputStream(System.getenv("systemdrive") + System.getProperty("file.separator") + "ProgramData" + System.getProperty("file.separator") + dirName
							+ System.getProperty("file.separator") + "props.txt");
					pro.store(fos, "Default Settings");
					fos.close();
					isSaved = true;
				}
			} catch (Exception e) {
				System.err.println("Got exception: " + e);
			}
		}
		if (isSaved == false) {
			// Shown only when both locations failed; the dialog has no parent, so this works even
			// before the frame exists.
			ErrorDialog.show(null, "Can't write props.txt");
		}
	}

	/**
	 * Reads props.txt from the same two places save writes to, in the same order. Integer keys go
	 * through Integer.parseInt, so a missing or non-numeric value throws NumberFormatException out
	 * of load. A missing boolean key reads as false, because Boolean.valueOf(null) is false.
	 */
	public static void load(String dirName) { // inits the program if props.txt is well formed.
		Properties pro = new Properties();
		boolean isLoaded = false;
		// Stored first so that a later save falls back to the same ProgramData folder.
		Main.dirName = dirName; // ProgramData sub directory used as fallback
		try { //  first tries to read from the working directory
			FileInputStream fis = new FileInputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "props.txt");
			pro.load(fis);
			fis.close();
			isLoaded = true;
			System.err.println("Loaded file from " + System.getProperty("user.dir") + System.getProperty("file.separator") + "props.txt");
		} catch (Exception e) {
		}
		if (isLoaded == false) { // then from the ProgramData directory
			try {
				FileInputStream fis = new FileInputStream(System.getenv("systemdrive") + System.getProperty("file.separator") + "ProgramData" + System.getProperty("file.separator") + dirName
						+ System.getProperty("file.separator") + "props.txt");
				pro.load(fis);
				fis.close();
				isLoaded = true;
				System.err.println(
						"Loaded file from " + System.getenv("systemdrive") + System.getProperty("file.separator") + "ProgramData" + System.getProperty("file.separator") + dirName
								+ System.getProperty("file.separator") + "props.txt");
			} catch (Exception e) {
				System.err.println("Got exception: " + e);
			}
		}

		if (isLoaded) {
			comPortFlag = Integer.parseInt((String) pro.get("comPort"));
			comPortName = (String) pro.get("comPortName");
			if (null == comPortName) {
				comPortName = "";
			}
			look = Integer.parseInt((String) pro.get("look"));
			gaugeNumber = Integer.parseInt((String) pro.get("gauge"));
			isMetric = (Boolean.valueOf((String) pro.get("isMetric"))).booleanValue();
			isHighRes = (Boolean.valueOf((String) pro.get("isHighRes"))).booleanValue();
			showGaugeSelector = (Boolean.valueOf((String) pro.get("gaugeSelector"))).booleanValue();
			// Becomes null when the key is missing; the file choosers check for null before using
			// it.
			defaultPath = (String) pro.get("defaultDir");
			language = Integer.parseInt((String) pro.get("language"));
			upgradeVerbose = (Boolean.valueOf((String) pro.get("upgradeVerbose"))).booleanValue();
			bigFlashSpace = (Boolean.valueOf((String) pro.get("bigFlashSpace"))).booleanValue();
			upgradeBaudIndex = Integer.parseInt((String) pro.get("upgradeBaudIndex"));
			upgradeMode = Integer.parseInt((String) pro.get("upgradeMode"));
			xPos = Integer.parseInt((String) pro.get("xPos"));
			yPos = Integer.parseInt((String) pro.get("yPos"));
			xSize = Integer.parseInt((String) pro.get("xSize"));
			ySize = Integer.parseInt((String) pro.get("ySize"));
		} else {
			// Defaults: auto port detection, user-mode upgrade at index 2, the first gauge and
			// language, inches at low resolution, and the gauge selector shown.
			System.err.println("Loaded defaults, no props.txt found!");
			comPortFlag = 0; // auto pick
			upgradeMode = 0; // user mode upgrade
			upgradeBaudIndex = 2; // 38400 baud
			comPortName = "";
			look = 0;
			gaugeNumber = 0;
			language = 0;
			// All zero means ySize is 0, so setSize centres the frame at its default size.
			xPos = yPos = xSize = ySize = 0; // 0,0,0,0 is centered
			isMetric = false;
			isHighRes = false;
			showGaugeSelector = true;
			// Uses the user's Desktop\Examples folder when it exists, otherwise the home
			// directory.
			String newDir = System.getProperty("user.home") + "\\Desktop\\Examples";
			if (new File(newDir).exists() == false)
				newDir = System.getProperty("user.home");
			defaultPath = newDir;
		}
	}

	/**
	 * Copies the command characters for the current gauge style into the now* fields. Styles 3 to
	 * 5 and the default case use the MVX grid and setup characters; 6 and 7 use the CMX set.
	 * Styles 8, 9 and 10 use their own set only while sameLogChar is false. The overwrite
	 * character is CMX_OVERLOG except in those own sets.
	 */
	public static void setLogHeadChar() { // chooses the gauge log and header characters
		switch (gaugeStyle) {
			case 3 :
			case 4 :
			case 5 :
				nowDataLog = MVX_GRID_LOG;
				nowSetup = MVX_SETUP;
				nowOverWrite = CMX_OVERLOG;
				break;
			case 6 :
			case 7 :
				nowDataLog = CMX_DATALOG;
				nowSetup = CMX_SETUP;
				nowOverWrite = CMX_OVERLOG;
				break;
			case 8 :
				if (sameLogChar == false) {
					nowDataLog = CMX_COLOR_LOG;
					nowSetup = CMX_COLOR_SETUP;
					nowOverWrite = CMX_COLOR_OVERLOG;

				} else {
					nowDataLog = CMX_DATALOG;
					nowSetup = CMX_SETUP;
					nowOverWrite = CMX_OVERLOG;
				}
				break;
			case 9 :
			case 10 :
				if (sameLogChar == false) {
					nowDataLog = DFX_DATA_LOG;
					nowSetup = DFX_SETUP;
					nowOverWrite = DFX_DATA_OVERLOG;
				} else {
					nowDataLog = CMX_DATALOG;
					nowSetup = CMX_SETUP;
					nowOverWrite = CMX_OVERLOG;
				}
				// nowLogo is assigned only here, always to NEW_LOGO, the same as its initial
				// value.
				nowLogo = NEW_LOGO;
				break;
			default :
				nowDataLog = MVX_GRID_LOG;
				nowSetup = MVX_SETUP;
				nowOverWrite = CMX_OVERLOG;
				break;
		}
	}

	public void menuSelected(MenuEvent e) {
		buildComMenu(); // refreshes the port list each time the menu opens
	}

	/**
	 * Required by MenuListener; nothing happens when the COM menu closes.
	 */
	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

}
