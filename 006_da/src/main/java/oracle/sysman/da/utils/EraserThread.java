package oracle.sysman.da.utils;

/**
 * EraserThread: shows a prompt and, on a console, keeps blanking what is typed after
 * it until stopMasking is called (password entry).
 */
public class EraserThread implements Runnable {

    private volatile boolean m_stop = false;
    private final String m_prompt;

    public EraserThread(String prompt) {
        m_prompt = prompt;
    }

    public void run() {
        System.out.print(m_prompt);
        System.out.flush();
        // with no console (input from a pipe or file) there is nothing to blank
        if (System.console() == null)
            return;
        while (!m_stop) {
            System.out.print("\010 ");
            System.out.flush();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stopMasking() {
        m_stop = true;
    }
}
