/* Stand-in for the file server client library (novell.jclient): called for each entry a search finds. */
package novell.jclient;

public interface NWFileSearchCB
{
	int searchCallback(JCContext context, NWFileSearchInfo fileInfo);
}
