/*
 * Stand-in for the ultrasonic gauge (a device), not a rebuild of it: it plays the gauge's side of
 * each serial exchange on one end of a socat pseudo-terminal pair. See the class comment below.
 */
package gauge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the ultrasonic gauge device. It is not a rebuild of the gauge: it only plays
 * the gauge's side of each serial exchange the program's code implements, on one end of a
 * pseudo-terminal pair made by socat, while the program's port setting points at the other end.
 * <pre>
 *   socat -d -d pty,raw,echo=0,link=/tmp/gauge/ttyGAUGE pty,raw,echo=0,link=/tmp/gauge/ttyV1 &amp;
 *   java -cp target/classes gauge.GaugeStandIn MODE /tmp/gauge/ttyGAUGE ARGS...
 *   (program: -Dcomm.ports=COM1=/tmp/gauge/ttyV1, COM1 chosen in its COM menu)
 * </pre>
 * Modes and their arguments:
 * <ul>
 * <li>send T:FILE... - serves each file with header type character T (L, S, T, g, s, C), as a
 *     26-byte header and 531-byte blocks; N gets the header or the same block again, K the next.
 *     The block count is the file's first two bytes; a data log (L, C, g) sends count+1 blocks.
 *     Silent once every file is sent.</li>
 * <li>receive DIR [-E] - answers an upload header with K (with -E: with E once, so the program
 *     asks about overwriting), takes the blocks, checks index and checksum and answers K or N,
 *     and saves each file in DIR as count hi, count lo and the data blocks. Answers the erase
 *     request of Export all with its letter, then K, and then polls N for the next file.</li>
 * <li>mx FILE - writes FILE raw, once, when Enter is pressed (or trigger() is called).</li>
 * <li>boot DIR, user DIR - answers the firmware upgrade exchanges of GaugeBootUp and GaugeUserUp
 *     (the unprompted replies too) and saves the kernel, the images and the programmed image in
 *     DIR.</li>
 * </ul>
 * The first reply of a job and the reply to an upload header wait about a second, as a gauge
 * worked at its keypad would.
 */
public class GaugeStandIn implements Runnable {

	private static final int NAME_LENGTH = 21;
	private static final int BLOCK_SIZE = 528;
	private static final long FIRST_REPLY_DELAY = 1000;
	private static final long GAP = 300;

	private final String mode;
	private final String ptyPath;
	private final String[] args;
	private FileInputStream in;
	private FileOutputStream out;
	private volatile boolean stopped;
	private volatile boolean triggered;
	private Thread thread;
	private final List<File> received = Collections.synchronizedList(new ArrayList<File>());
	private volatile int served;
	private boolean verbose;

	private GaugeStandIn(String mode, String ptyPath, String[] args) {
		this.mode = mode;
		this.ptyPath = ptyPath;
		this.args = args;
	}

	/**
	 * Opens ptyPath and plays the given mode on a daemon thread until stop().
	 */
	public static GaugeStandIn start(String mode, String ptyPath, String... args) throws IOException {
		GaugeStandIn g = new GaugeStandIn(mode, ptyPath, args);
		g.in = new FileInputStream(ptyPath);
		g.out = new FileOutputStream(ptyPath);
		g.thread = new Thread(g, "gauge-stand-in-" + mode);
		g.thread.setDaemon(true);
		g.thread.start();
		return g;
	}

	public void stop() {
		stopped = true;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {}
		try { in.close(); } catch (IOException e) {}
		try { out.close(); } catch (IOException e) {}
	}

	/** mx mode: send the file now. */
	public void trigger() {
		triggered = true;
	}

	/** Files saved so far (receive, boot and user modes). */
	public List<File> received() {
		synchronized (received) {
			return new ArrayList<File>(received);
		}
	}

	/** Files sent completely so far (send mode). */
	public int served() {
		return served;
	}

	public boolean isRunning() {
		return thread.isAlive();
	}

	public static void main(String[] argv) throws Exception {
		if (argv.length < 2) {
			System.err.println("usage: GaugeStandIn send|receive|mx|boot|user PTY [T:FILE...|DIR [-E]|FILE]");
			System.exit(2);
		}
		String[] rest = new String[argv.length - 2];
		System.arraycopy(argv, 2, rest, 0, rest.length);
		GaugeStandIn g = new GaugeStandIn(argv[0], argv[1], rest);
		g.verbose = true;
		g.in = new FileInputStream(argv[1]);
		g.out = new FileOutputStream(argv[1]);
		g.thread = new Thread(g, "gauge-stand-in");
		g.thread.start();
		if ("mx".equals(argv[0])) {
			System.err.println("press Enter to send " + rest[0]);
			System.in.read();
			g.trigger();
		}
		g.thread.join();
	}

	public void run() {
		try {
			if ("send".equals(mode)) {
				send();
			} else if ("receive".equals(mode)) {
				receive();
			} else if ("mx".equals(mode)) {
				mx();
			} else if ("boot".equals(mode) || "user".equals(mode)) {
				upgrade("boot".equals(mode));
			} else {
				System.err.println("unknown mode " + mode);
			}
		} catch (IOException e) {
			if (!stopped) {
				System.err.println("gauge stand-in: " + e);
			}
		}
	}

	// ---------------------------------------------------------------- byte I/O

	/** Next byte, or -1 when timeoutMs (0: no limit) passes first or on stop. */
	private int read(long timeoutMs) throws IOException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!stopped) {
			if (in.available() > 0) {
				return in.read();
			}
			if (timeoutMs > 0 && System.currentTimeMillis() >= end) {
				return -1;
			}
			pause(2);
		}
		return -1;
	}

	private int read() throws IOException {
		int b = read(0);
		if (b < 0) {
			throw new IOException("stopped");
		}
		return b;
	}

	private byte[] read(int n, long silenceMs) throws IOException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			int c = read(silenceMs);
			if (c < 0) {
				if (stopped) {
					throw new IOException("stopped");
				}
				return null;
			}
			b[i] = (byte) c;
		}
		return b;
	}

	private void write(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	private void write(int... b) throws IOException {
		byte[] bytes = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			bytes[i] = (byte) b[i];
		}
		write(bytes);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}

	private void log(String s) {
		if (verbose) {
			System.err.println("gauge: " + s);
		}
	}

	private static boolean isDataLog(int type) {
		return type == 'L' || type == 'C' || type == 'g';
	}

	// ---------------------------------------------------------------- send (download jobs)

	private void send() throws IOException {
		boolean first = true;
		for (String arg : args) {
			char type = arg.charAt(0);
			File file = new File(arg.substring(2));
			byte[] data = Files.readAllBytes(file.toPath());
			int count = 256 * (data[0] & 0xFF) + (data[1] & 0xFF);
			int blocks = isDataLog(type) ? count + 1 : count;
			String stem = file.getName();
			if (stem.lastIndexOf('.') > 0) {
				stem = stem.substring(0, stem.lastIndexOf('.'));
			}
			byte[] header = new byte[26];
			header[0] = (byte) type;
			header[1] = ':';
			for (int i = 0; i < NAME_LENGTH; i++) {
				header[2 + i] = (byte) (i < stem.length() && i < NAME_LENGTH - 1 ? stem.charAt(i) : 0);
			}
			header[23] = ':';
			header[24] = data[0];
			header[25] = data[1];
			int block = -1;			// -1: header phase
			while (true) {
				int b = read();
				if (first) {
					pause(FIRST_REPLY_DELAY);
					first = false;
				}
				if (block < 0) {
					if (b == 'N') {
						log("header " + type + " " + stem);
						write(header);
					} else if (b == 'K') {
						block = 0;
						write(block(data, block));
					}
				} else if (b == 'N') {
					write(block(data, block));
				} else if (b == 'K') {
					block++;
					if (block >= blocks) {
						log("sent " + file.getName() + " (" + blocks + " blocks)");
						served++;
						break;
					}
					write(block(data, block));
				}
			}
		}
		// nothing more to send: stay silent
		while (read(0) >= 0) {}
	}

	private static byte[] block(byte[] data, int index) {
		byte[] b = new byte[BLOCK_SIZE + 3];
		b[0] = (byte) (index >> 8);
		b[1] = (byte) index;
		int sum = 0;
		for (int i = 0; i < BLOCK_SIZE; i++) {
			int at = 2 + index * BLOCK_SIZE + i;
			b[2 + i] = at < data.length ? data[at] : (byte) 0xFF;
			sum += b[2 + i] & 0xFF;
		}
		b[BLOCK_SIZE + 2] = (byte) sum;
		return b;
	}

	// ---------------------------------------------------------------- receive (upload jobs)

	private void receive() throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();
		boolean overwriteAnswer = args.length > 1 && "-E".equals(args[1]);
		boolean eraseSeen = false;
		byte[] h = new byte[26];
		int have = 0;
		while (true) {
			int c = read(have == 0 ? 0 : 2000);
			if (c < 0) {
				if (stopped) {
					return;
				}
				have = 0;			// silence: start again
				continue;
			}
			h[have++] = (byte) c;
			if (have == 2 && h[1] != ':') {
				h[0] = h[1];
				have = 1;
				continue;
			}
			if (have < 26) {
				continue;
			}
			have = 0;
			if (h[23] != ':') {
				continue;
			}
			int type = h[0] & 0xFF;
			String name = new String(h, 2, NAME_LENGTH, "ISO-8859-1");
			if (name.indexOf(0) >= 0) {
				name = name.substring(0, name.indexOf(0));
			}
			int count = 256 * (h[24] & 0xFF) + (h[25] & 0xFF);
			log("header " + (char) type + " " + name.trim() + " count " + count);
			pause(FIRST_REPLY_DELAY);
			if (name.startsWith("DELETE ALL NOW")) {
				write(type);
				pause(FIRST_REPLY_DELAY);
				write('K');
				eraseSeen = true;
				continue;
			}
			if (overwriteAnswer) {
				overwriteAnswer = false;
				write('E');
				continue;
			}
			write('K');
			int blocks = isDataLog(type) ? count + 1 : count;
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			file.write(h[24]);
			file.write(h[25]);
			int index = 0;
			while (index < blocks) {
				byte[] b = read(BLOCK_SIZE + 3, 2000);
				if (b == null) {
					break;
				}
				int sum = 0;
				for (int i = 2; i < BLOCK_SIZE + 2; i++) {
					sum += b[i] & 0xFF;
				}
				int got = 256 * (b[0] & 0xFF) + (b[1] & 0xFF);
				if (got == index && (sum & 0xFF) == (b[BLOCK_SIZE + 2] & 0xFF)) {
					file.write(b, 2, BLOCK_SIZE);
					index++;
					write('K');
				} else {
					write('N');
				}
			}
			if (index < blocks) {
				log("transfer broke off at block " + index);
				continue;
			}
			File saved = new File(dir, String.format("%02d-%c-%s", received.size() + 1, (char) type,
					name.trim().replaceAll("[^A-Za-z0-9._-]", "_")));
			Files.write(saved.toPath(), file.toByteArray());
			received.add(saved);
			log("saved " + saved);
			if (eraseSeen) {
				// Export all sends the next header only when asked
				for (int tries = 0; tries < 4 && !stopped; tries++) {
					pause(tries == 0 ? 500 : 2000);
					if (in.available() > 0) {
						break;
					}
					write('N');
				}
			}
		}
	}

	// ---------------------------------------------------------------- mx

	private void mx() throws IOException {
		byte[] data = Files.readAllBytes(new File(args[0]).toPath());
		while (!triggered && !stopped) {
			pause(10);
		}
		if (stopped) {
			return;
		}
		write(data);
		log("sent " + data.length + " bytes");
		while (read(0) >= 0) {}
	}

	// ---------------------------------------------------------------- firmware upgrade

	private void upgrade(boolean boot) throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();
		ByteArrayOutputStream program = new ByteArrayOutputStream();
		int images = 0;
		boolean eraseImage = false;		// the image after 'H' is followed by the erase commands
		boolean eraseNext = false;
		boolean erased = false;
		if (boot) {
			while (read() != 0x00) {}
			pause(FIRST_REPLY_DELAY);
			write(0x00);
			while (read() != 'U') {}
			write(0xAA);
			int hi = read();
			write(hi);
			int lo = read();
			write(lo);
			byte[] kernel = new byte[256 * hi + lo];
			for (int i = 0; i < kernel.length; i++) {
				kernel[i] = (byte) read();
				write(kernel[i]);
			}
			save(dir, "kernel.bin", kernel);
			pause(GAP);
			write(0xAA);
		} else {
			while (read() != 0x27) {}
			pause(FIRST_REPLY_DELAY);
			write(0x37, 0x02, 0x00, 0x00, 0x00);
			// the device select packet is empty; the program waits for its ACK
			pause(GAP);
			write(0x06);
		}
		// After the kernel (styles 3-5), after the last program packet and after the boot status
		// that follows erasing, the program sends an empty packet and waits for its ACK.
		boolean ackOnSilence = boot;
		while (true) {
			int c = read(ackOnSilence ? 600 : 0);
			if (c < 0) {
				if (stopped) {
					return;
				}
				ackOnSilence = false;
				write(0x06);
				continue;
			}
			ackOnSilence = false;
			if (eraseNext && c != 'O') {
				read(3, 2000);			// one erase block command
				write(0x06);
				continue;
			}
			switch (c) {
			case 0x00:						// an image: 4 length bytes, data, checksum
				byte[] len = read(3, 2000);
				int n = len == null ? 0 : ((len[0] & 0xFF) << 16) | ((len[1] & 0xFF) << 8) | (len[2] & 0xFF);
				byte[] image = len == null ? null : read(n + 1, 2000);
				if (image == null) {
					break;
				}
				byte[] data = new byte[n];
				System.arraycopy(image, 0, data, 0, n);
				save(dir, "image" + (++images) + ".bin", data);
				write(0x06);
				eraseNext = eraseImage;
				eraseImage = false;
				break;
			case 'H':
				write(0x06);
				eraseImage = true;
				break;
			case 'O':
				if (eraseNext) {
					eraseNext = false;
					erased = true;
				}
				write(0x5F, 0x02, 0x00, 0x00, 0x00);
				if (boot || erased) {
					pause(GAP);
					write(0x06);
				}
				break;
			case 0x27:
				write(0x37, 0x02, 0x00, 0x00, 0x00);
				break;
			case 'q':
				write(0x06);
				// the LED, clock and baud packets are empty; each waits for an ACK
				for (int i = 0; i < 3; i++) {
					pause(GAP);
					write(0x06);
				}
				break;
			case 'P':
				byte[] p = read(133, 2000);
				if (p == null) {
					break;
				}
				int address = ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
				if (program.size() == address) {
					program.write(p, 4, 128);
				}
				write(0x06);
				ackOnSilence = true;
				break;
			case 'K':
				save(dir, "program.bin", program.toByteArray());
				if (boot) {
					write(0x5B, 0x00, 0x00, 0x00, 0x00, 0x00);
				} else {
					write(0x5B, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00);
				}
				break;
			case 'p':
				write(0x06);
				break;
			default:						// '@', 'M', 'C', ACK
				write(0x06);
				break;
			}
		}
	}

	private void save(File dir, String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		received.add(f);
		log("saved " + f + " (" + data.length + " bytes)");
	}
}
