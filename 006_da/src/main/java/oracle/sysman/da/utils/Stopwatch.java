package oracle.sysman.da.utils;

/**
 * Stopwatch: times a command run.
 */
public class Stopwatch {

    private long m_start = 0;
    private long m_stop = 0;

    public Stopwatch start() {
        m_start = System.currentTimeMillis();
        m_stop = 0;
        return this;
    }

    public Stopwatch stop() {
        m_stop = System.currentTimeMillis();
        return this;
    }

    /**
     * Seconds from start to stop (or to now while running), as text such as "1.25".
     */
    public String getElapsedSecondsString() {
        long end = m_stop == 0 ? System.currentTimeMillis() : m_stop;
        return String.format(java.util.Locale.US, "%.2f", (end - m_start) / 1000.0);
    }
}
