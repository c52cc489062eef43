/* Stand-in for the file server client library (novell.jclient): an attribute value read from the directory. */
package novell.jclient;

public class JCValue
{
}
