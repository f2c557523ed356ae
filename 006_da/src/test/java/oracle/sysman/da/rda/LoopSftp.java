package oracle.sysman.da.rda;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.subsystem.SubsystemFactory;

/**
 * Test helper: the few SFTP version 3 requests that GET and PUT send (open, read, write, close,
 * stat, mkdir, realpath), served from the local file system for the loopback sshd.
 */
class LoopSftp implements SubsystemFactory, Command, Runnable {
	private DataInputStream in;
	private DataOutputStream out;
	private ExitCallback exit;
	private final Map<String, RandomAccessFile> handles = new HashMap<>();

	public String getName() { return "sftp"; }
	public Command createSubsystem(ChannelSession channel) { return new LoopSftp(); }
	public void setInputStream(InputStream in) { this.in = new DataInputStream(in); }
	public void setOutputStream(OutputStream out) { this.out = new DataOutputStream(out); }
	public void setErrorStream(OutputStream err) { }
	public void setExitCallback(ExitCallback exit) { this.exit = exit; }
	public void start(ChannelSession channel, Environment env) { new Thread(this).start(); }
	public void destroy(ChannelSession channel) { }

	public void run() {
		try {
			for (;;) {
				byte[] packet = new byte[in.readInt()];
				in.readFully(packet);
				DataInputStream r = new DataInputStream(new ByteArrayInputStream(packet));
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream w = new DataOutputStream(reply);
				int type = r.readUnsignedByte();
				if (type == 1) {                                   // INIT -> VERSION 3
					w.writeByte(2);
					w.writeInt(3);
				} else {
					int id = r.readInt();
					answer(type, id, r, w);
				}
				out.writeInt(reply.size());
				reply.writeTo(out);
				out.flush();
			}
		} catch (IOException e) {
			exit.onExit(0);
		}
	}

	private void answer(int type, int id, DataInputStream r, DataOutputStream w) throws IOException {
		String name = new String(string(r), "UTF-8");
		File file = new File(name);
		if (type == 3) {                                           // OPEN
			int flags = r.readInt();
			if ((flags & 2) == 0 && !file.isFile()) {
				status(w, id, 2);
				return;
			}
			RandomAccessFile raf = new RandomAccessFile(file, (flags & 2) != 0 ? "rw" : "r");
			if ((flags & 0x10) != 0)
				raf.setLength(0);
			handles.put(String.valueOf(id), raf);
			w.writeByte(102);
			w.writeInt(id);
			writeString(w, String.valueOf(id).getBytes());
		} else if (type == 4) {                                    // CLOSE
			handles.remove(name).close();
			status(w, id, 0);
		} else if (type == 5) {                                    // READ
			RandomAccessFile raf = handles.get(name);
			raf.seek(r.readLong());
			byte[] data = new byte[r.readInt()];
			int n = raf.read(data);
			if (n < 0) {
				status(w, id, 1);
				return;
			}
			w.writeByte(103);
			w.writeInt(id);
			w.writeInt(n);
			w.write(data, 0, n);
		} else if (type == 6) {                                    // WRITE
			RandomAccessFile raf = handles.get(name);
			raf.seek(r.readLong());
			raf.write(string(r));
			status(w, id, 0);
		} else if (type == 7 || type == 17) {                      // LSTAT, STAT
			if (!file.exists()) {
				status(w, id, 2);
				return;
			}
			w.writeByte(105);
			w.writeInt(id);
			attrs(w, file);
		} else if (type == 14) {                                   // MKDIR
			status(w, id, file.mkdir() ? 0 : 4);
		} else if (type == 16) {                                   // REALPATH
			w.writeByte(104);
			w.writeInt(id);
			w.writeInt(1);
			writeString(w, file.getCanonicalPath().getBytes("UTF-8"));
			writeString(w, file.getCanonicalPath().getBytes("UTF-8"));
			w.writeInt(0);
		} else
			status(w, id, 8);
	}

	private static void attrs(DataOutputStream w, File file) throws IOException {
		w.writeInt(5);                                             // size and permissions
		w.writeLong(file.length());
		w.writeInt(file.isDirectory() ? 040755 : 0100644);
	}

	private static void status(DataOutputStream w, int id, int code) throws IOException {
		w.writeByte(101);
		w.writeInt(id);
		w.writeInt(code);
		writeString(w, new byte[0]);
		writeString(w, new byte[0]);
	}

	private static byte[] string(DataInputStream r) throws IOException {
		byte[] b = new byte[r.readInt()];
		r.readFully(b);
		return b;
	}

	private static void writeString(DataOutputStream w, byte[] b) throws IOException {
		w.writeInt(b.length);
		w.write(b);
	}
}
