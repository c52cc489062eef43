/* Stand-in for the file server client library (novell.jclient): called for each path where an object is a trustee. */
package novell.jclient;

public interface NWFileScanTrusteePathsCB
{
	int scanTrusteePathsCallback(JCContext context, String trusteeDN, String fileName, short trusteeRights);
}
