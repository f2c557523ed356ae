package oracle.sysman.da.cli;

import java.io.IOException;
import java.io.InputStream;

/**
 * Test helper: runs a main class with standard input handed over one line per read, as
 * a terminal does. The programs open a new reader on System.in for every answer, so a
 * pipe that delivers all lines at once would leave the later readers nothing.
 * Usage: LineFeed &lt;main class&gt; [args...]
 */
public class LineFeed extends InputStream {

    private final InputStream m_in;

    LineFeed(InputStream in) {
        m_in = in;
    }

    public int read() throws IOException {
        return m_in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = m_in.read();
            if (c < 0)
                return n == 0 ? -1 : n;
            b[off + n++] = (byte) c;
            if (c == '\n')
                break;
        }
        return n;
    }

    public int available() {
        return 0;
    }

    public static void main(String[] args) throws Exception {
        System.setIn(new LineFeed(System.in));
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
    }
}
