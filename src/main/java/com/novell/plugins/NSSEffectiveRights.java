/*
 * Holds one trustee's distinguished name, identifier and effective rights bits as public fields
 * set by the constructor.
 */
package com.novell.plugins;

public class NSSEffectiveRights
{

    public String trusteeDN;

    public String guid;

    public short trusteeRights=0;

    public NSSEffectiveRights(
                    String DN,
                    String ID,
                    short rights)
    {
        trusteeDN=DN;
        trusteeRights=rights;
        guid=ID;
    }

}
