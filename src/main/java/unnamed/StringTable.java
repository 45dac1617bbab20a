/*
 * Parses the byte array once in the constructor into a fixed array, which get then indexes
 * directly.
 */
package unnamed;

// the game's texts by id, read from lines "id=text"
public class StringTable
{
    /**
     * An id above 99 throws while the constructor parses.
     */
    private String[] texts = new String[100];

    public StringTable(byte[] data)
    {
        String all = new String(data);
        int start = 0;
        while (start < all.length())
        {
            int end = all.indexOf('\n', start);
            if (end < 0)
            {
                end = all.length();
            }
            int equals = all.indexOf('=', start);
            // A line with no '=' before its end, or one starting with '=', is skipped.
            if (equals > start && equals < end)
            {
                texts[Integer.parseInt(all.substring(start, equals))] = all.substring(equals + 1, end);
            }
            start = end + 1;
        }
    }

    public String get(int id)
    {
        return texts[id];
    }
}
