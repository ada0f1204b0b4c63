/**
 * Loads a resource as bytes and returns strings by index. After a 2-byte header, a table of
 * little-endian 16-bit offsets gives each string's start, and the next entry gives its end, so
 * entry index + 1 must exist. The bytes between are read as big-endian 16-bit characters; on any
 * exception getString prints it and returns null.
 */
public class StringTable {

    private byte[] m_Data;

    public StringTable(String filename, int size) {
        this.m_Data = ResourceLoader.readResource(filename, size);
    }

    public String getString(int index) {
        int start;
        int end;
        String result;
        int len;
        byte[] sub;

        // little-endian offset table starts after a 2-byte header
        start = (m_Data[2 + index * 2 + 1] & 0xFF) << 8 | (m_Data[2 + index * 2] & 0xFF);
        end = (m_Data[2 + index * 2 + 3] & 0xFF) << 8 | (m_Data[2 + index * 2 + 2] & 0xFF);
        result = null;
        len = end - start;
        try {
            sub = new byte[len];
            System.arraycopy(m_Data, start, sub, 0, len);
            result = decodeChars(sub);
        } catch (Exception ex) {
            System.out.println(ex);
        }

        System.gc();
        return result;
    }

    public static String decodeChars(byte[] data) {
        int len = data.length;
        StringBuffer sb = new StringBuffer(len / 2);
        for (int i = 0; i < len; i += 2) {
            sb.append((char)((data[i] & 0xFF) << 8 | (data[i + 1] & 0xFF)));
        }

        return sb.toString();
    }
}
