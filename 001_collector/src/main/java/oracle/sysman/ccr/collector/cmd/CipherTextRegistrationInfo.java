package oracle.sysman.ccr.collector.cmd;

/**
 * A registration that presents the registration cipher text the user was given.
 */
public abstract class CipherTextRegistrationInfo extends RegistrationInfo
{
  private String m_strCipherText;

  CipherTextRegistrationInfo(final String strCipherText)
  {
    m_strCipherText = strCipherText;
  }

  String getCipherText()
  {
    return m_strCipherText;
  }
}
