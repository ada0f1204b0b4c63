/*
 * Loads a whole classpath resource into a byte array, giving null when the resource cannot be
 * found or read.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceLoader
{
    private static int len=0;
    /**
     * Reads the whole resource into memory in chunks of chunkSize bytes; returns null if the resource
     * is missing or any read fails.
     */
    public static byte[] readResource(String resourcePath,int chunkSize)
	{
	    InputStream in = null;
	    ByteArrayOutputStream out = null;

		byte[] buff = null;
		byte[] data = null;
		buff = new byte[chunkSize];

	    try
	    {
	        in = resourcePath.getClass().getResourceAsStream(resourcePath); 
	        out = new ByteArrayOutputStream();
	        
	        int nReadTemp = 0;
	        while( (nReadTemp = in.read(buff)) != -1)
			{
	            out.write(buff,0,nReadTemp);
	            // len keeps only the size of the last chunk read, not the running total.
	            len = nReadTemp;
	        }  
			data = out.toByteArray();
			buff = null;
			System.out.println("read File Complete ^^^^^^ ==== Length ===" + data.length);
	    }
		catch (SecurityException se)
		{
			System.out.println("------ GVL2_FileMgr SecurityException :" + se);
			data = null;
	    } 
		catch (Exception e)
		{
			System.out.println("------ GVL2_FileMgr Exception :" + e);
			data = null;
	    }
		finally
		{
		    // Errors while closing are swallowed so they cannot replace the data already produced.
		    if( in != null ){
		        try{ in.close(); in = null; }catch(Exception e){}
		    }
		    if( out != null ) {
		        try { out.close(); out = null; }catch(Exception e){}
		    }
		} 
		
		return data;
	}       
}
