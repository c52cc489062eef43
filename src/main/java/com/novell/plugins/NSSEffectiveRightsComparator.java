/*
 * Orders NSSEffectiveRights objects by trusteeDN, ignoring case; an argument of any other type
 * throws ClassCastException.
 */
package com.novell.plugins;

import java.io.Serializable;
import java.util.Comparator;

class NSSEffectiveRightsComparator
      implements Comparator, Serializable {

    public int compare(Object obj1, Object obj2)
    {
        return ((NSSEffectiveRights)obj1).trusteeDN.compareToIgnoreCase(
                                                    ((NSSEffectiveRights)obj2).trusteeDN);
    }
}
