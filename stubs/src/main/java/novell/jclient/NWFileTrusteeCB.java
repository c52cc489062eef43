/* Stand-in for the file server client library (novell.jclient): called for each trustee of an entry. */
package novell.jclient;

public interface NWFileTrusteeCB
{
	int trusteeCallback(JCContext context, int entryID, String trusteeDN, short trusteeRights);
}
