package oracle.sysman.da.security;

/**
 * SshException: an SSH connection or remote command failed.
 */
public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }
}
