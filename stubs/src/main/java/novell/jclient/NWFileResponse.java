/* Stand-in for the file server client library (novell.jclient): the result of one v3 recover or purge. */
package novell.jclient;

public class NWFileResponse
{
	public int errorCode;

	public String toString()
	{
		return "NWFileResponse{" + errorCode + "}";
	}
}
