/* Stand-in for the file server client library (novell.jclient): an error with the server's error code. */
package novell.jclient;

public class JCException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public JCException(int errorCode)
	{
		super("JClient error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorText()
	{
		return getMessage();
	}
}
