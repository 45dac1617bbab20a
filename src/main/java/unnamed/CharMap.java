/*
 * A Hashtable whose extra get boxes a char into a Character key.
 */
package unnamed;

import java.util.Hashtable;

public class CharMap extends Hashtable
{
    public Object get(char c)
    {
        return get(new Character(c));
    }
}
