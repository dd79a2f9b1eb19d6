/*
 * Loads the game's binary assets into static tables. Pack files begin with a header that openPack
 * reads into the shared static files and offsetArray. searchFile, loadDB, loadSpriteData and
 * loadEffData then position the same stream on entries, and getSpecialData splits each sprite or
 * effect entry into clip, frame and motion tables through the record readers below. The header
 * arrays are shared state: each pack loader overwrites them and loadDB, loadSpriteData and
 * loadEffData set them back to null afterwards, so openPack must run on a stream before any lookup
 * in it. readArray and getMIndex read standalone table files.
 */
package com.sg.mivilix.yd;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Data 
{
    /**
     * Slots of the four-element array returned by getSpecialData; the loaders cast each slot to
     * the matching table type.
     */
    static final byte DATA_CLIP = 0;
    static final byte DATA_FRAME = 1;
    static final byte DATA_MOTION = 2;
    static final byte DATA_OFFSET = 3;

    //文件位置说明 0-999为半身像 1000-1999为人物 2000-2999为效果 3000-3999前景 4000-4999遮罩 5000-5999界面 6000-6999对话框 7000-7999信息区
    static final short L_BG     =     0;
    static final short L_ROLE   =  1000;
    static final short L_EFECT  =  2000;
    static final short L_FG     =  3000;
    static final short L_MASK   =  4000;
    static final short L_INTERFACE = 5000;
    static final short L_TALK   =  6000;
    static final short L_INFO   =  7000;
    static final short L_MAX    =  8000;

    public static final byte PERFRAME = 24;
    public static final byte POS_X = 0;
    public static final byte POS_Y = 1;
    public static final byte TILESIZE = 24;

    /**
     * Sprite tables indexed by the numeric entry name in sprite.pak, sized by getPackLen on the
     * first load and kept across later loads.
     */
    static byte[][][] spriteClipData = null;
    static byte[][][] spriteFrameData=null;
    static byte[][][][] spriteMotionData =null;

    /**
     * Same layout for effect.pak; Effect.drawEffect reads these by effect type.
     */
    static byte[][][] effectClipData = null;
    static byte[][][] effectFrameData=null;
    static byte[][][][] effectMotionData =null;
    
    /**
     * Compared with each header sign in getMIndex, so it must be set before that call.
     */
    static short curMapFileName;

    static short[] car_Width=null,car_hight=null;
    static int[] car_Toface=null,car_CanMove=null;
    static byte[] car_Direction=null;
//==================================================================================================
	static String[] files;
	/**
	 * Cumulative end offsets of pack entries, in bytes from the end of the header: entry i spans
	 * offsetArray[i-1] (0 for the first) up to offsetArray[i].
	 */
	static int[] offsetArray;
	
	/**
	 * Clears each element so the tables can be collected while the outer array and its length stay
	 * in place for reuse; null input is ignored.
	 */
	private static void freeData(Object[] obj)
	{
		if(obj==null)return;
		for(int i=0;i<obj.length;i++)
		{
			obj[i]=null;
		}
	}
	
	/**
	 * Reads a pack header and leaves the stream at the first byte of entry data. Layout: a short
	 * read as a char that must equal 'A', a short entry count, then per entry a one-byte name
	 * length and that many UTF-8 bytes, then one int end offset per entry. On a wrong sign it
	 * returns -1 without touching files or offsetArray.
	 */
	public static int openPack(DataInputStream in) throws Exception
	{
		char sign=(char)in.readShort();

		if (sign == 'A')
		{
			short fileNum = in.readShort();

			files = new String[fileNum];

			offsetArray = new int[fileNum];

			for (int i = 0; i < fileNum; i++)
			{
				// read() yields 0 to 255, so a name is at most 255 bytes.
				int len = in.read();

				byte[] contentBuff = new byte[len];

				in.read(contentBuff);

				files[i] = new String(contentBuff,"UTF-8");
			}
			for (int i = 0; i < fileNum; i++)
			{
				offsetArray[i] = in.readInt();
			}
			return fileNum;
		} 
		else
		{
			System.out.println("file format error");
			return -1;
		}
	}
	
	/**
	 * Entry names are decimal numbers; the result is the largest plus one so every name fits as an
	 * array index, for example names "0","3","7" give 8. A non-numeric name throws
	 * NumberFormatException.
	 */
	static int getPackLen(String[] orgFiles)
	{
		int max=0;
		for(int i=0;i<orgFiles.length;i++)
		{
			int v=Integer.parseInt(orgFiles[i]);
			if(v>max)
				max=v;
		}
		return max+1;
	}
	
	/**
	 * Returns the header positions of entries whose numeric name matches any requested name, in
	 * ascending order, so a caller can walk the stream forward with skips only. Example: orgFiles
	 * {"5","2","9"} and fileNames {"9","5"} collect 2 then 0, sorted to {0,2}. A name matching
	 * several entries adds each position.
	 */
	static int[] strOrder(String[] orgFiles,String[] fileNames)
	{
		Vector order=new Vector();
		for(int i=0;i<fileNames.length;i++)
		{
			for(int j=0;j<orgFiles.length;j++)
			{
				if(Integer.parseInt(orgFiles[j])==Integer.parseInt(fileNames[i]))
				{
					order.addElement(""+j);
				}
			}
		}
		int[] indices=new int[order.size()];
		for(int i=0;i<indices.length;i++)
		{
			indices[i]=Integer.parseInt(order.elementAt(i).toString());
		}
		// Exchange sort; the three XOR lines swap two values without a temporary, which works
		// because j is greater than i, so the two slots are distinct.
		for(int i=0;i<indices.length;i++)
		{
			for(int j=i+1;j<indices.length;j++)
			{
				if (indices[i] > indices[j])
				{
					indices[i] ^= indices[j];
                	indices[j] = indices[i] ^ indices[j];
               	    indices[i] ^= indices[j];
				}
			}
		}

		return indices;
	}
	
	/**
	 * Opens the pack on this stream, finds the entry called name and skips to its start, returning
	 * its byte length; -1 if the name is absent or a read fails. Example: offsetArray {100,250}
	 * and a match at index 1 skip 100 bytes and return 150. The skip counts from just after the
	 * header, so the stream must be fresh.
	 */
	public static int searchFile(DataInputStream in,String name)
	{
		try
		{
			int offset=0;

			openPack(in);

			int index=-1;

			for (int i=0;i<files.length;i++)
			{
				if(files[i].equals(name))
				{
					index=i;
					break;
				}
			}
			if(index==-1)
			{
	       	   	return -1;
			}
//===================================================================================
			if(index==0)
            	offset=0;
        	else
            	offset=offsetArray[index-1];

       	    int length=offsetArray[index]-offset;

          	in.skip(offset);

			return length;
		}
		catch(Exception e)
		{
        	return -1;
        }
   	}

	/**
	 * Reads a count byte, then that many sections, each led by a two-byte char tag: 'c' clip, 'f'
	 * frame, 'm' motion, 'o' a clip-format table kept in the offset slot. Absent sections stay
	 * null; an unknown tag reads nothing more, so the next tag is taken from the following bytes.
	 */
	public static  Object[] getSpecialData(DataInputStream in) throws Exception
	{
		byte num=in.readByte();

		Object[] obj=new Object[4];

		for(int i=0;i<num;i++)
		{
			char type=in.readChar();

			switch(type)
			{
				case 'c':obj[DATA_CLIP]=readClipData(in);break;
				case 'm':obj[DATA_MOTION]=readMotionData(in);break;
				case 'f':obj[DATA_FRAME]=readFrameData(in);break;
				case 'o':obj[DATA_OFFSET]=readClipData(in);break;
			}
		}
        return obj;
	}

	/**
	 * A prefix byte of 0 gives 4-byte records, any other value 8-byte records, followed by a short
	 * record count. On a read error it prints and returns null if the failure came before
	 * allocation, otherwise the partly filled array.
	 */
	static byte[][] readClipData(DataInputStream in)
	{
        byte[][] data=null;
        try
        {
        	byte prefix=in.readByte();
        	int perLen=prefix==0?4:8;

        	int len=in.readShort();
     	  	data=new byte[len][perLen];

            for(int i=0;i<len;i++)
            {
	           	for(int j=0;j<perLen;j++)
                {
		      		 data[i][j] = in.readByte();
                }
            }
        }
       	catch(Exception e)
       	{
       	 	System.out.println("read ClipData error!");
			e.printStackTrace();
       	}
      	return data;
    }
	static byte[][] readFrameData(DataInputStream in)
	{
        byte[][] data=null;
        try
        {
        	int len=in.readByte();
        	data = new byte[len][];

            for(int i=0;i<len;i++)
            {
				// Each frame's size byte b becomes (b-4)*5+4 bytes, so b=6 reads 14 bytes; frame
				// arrays therefore differ in length.
				int length=in.readByte()-4;
				
				length=length*5+4;
			
            	byte[] bb=new byte[length];

            	for(int j=0;j<bb.length;j++)
	            {
				     bb[j] = in.readByte();
                }
            	data[i]=bb;
            }
        }
      	catch(Exception e)
    	{
         	System.out.println("read frameData error!");
			e.printStackTrace();
        }
		return data;
    }
	static byte[][][] readMotionData(DataInputStream in)
	{
        byte[][][] data=null;
        try
        {
        	int len=in.readByte();
        	// Motion tables go into fixed slots 0 to 19 chosen by an index byte, so unused slots
        	// stay null; each holds rows of 7 bytes, with the row count read as a byte.
        	data=new byte[20][][];
        	for(int i=0;i<len;i++)
            {
            	byte index=in.readByte();
            	data[index]=new byte[in.readByte()][7];
        		
            	for(int j=0;j<data[index].length;j++)
            	{
	         		for(int k=0;k<7;k++)
	         		{
		     			data[index][j][k]=in.readByte();
	                }
                }
            }
        }
       	catch(Exception e)
     	{
	       	System.out.println("read motionData error!");
			e.printStackTrace();
       	}
        return data;
    }

    /**
     * Looks up strName in the pack strFile and reads a ragged table: a short row count, then per
     * row a byte length and that many shorts. Returns null if the file cannot be opened, the entry
     * is missing or the read fails; once opened, the stream is closed on each path.
     */
    static short[][] readArray(String strFile, String strName) throws IOException
    {
    	short[][] array = null;

       	DataInputStream in=Tools.openFile(strFile);

       	if(in == null)
       	{
			return array;
		}
		else if(searchFile(in, strName)!=-1)
		{
         	try
			{
			  	int len = in.readShort();
         	  	array = new short[len][];

		      	for(int i=0;i<array.length;i++)
		      	{
		       		byte size = in.readByte();

		      		array[i]=new short[size];

		      		for(int j=0;j<array[i].length;j++)
		      		{
		          		array[i][j]=in.readShort();
		       		}
		      	}

	      	   	in.close();

            	return array;
          	}
	     	catch(Exception e)
			{
				e.printStackTrace();
			}
       	}

       	in.close();
       	return array;
  	}
    
    /**
     * Reads a whole file as a rectangular table: two bytes give rows and columns, then
     * rows*columns shorts follow in row-major order. An IOException yields null.
     */
    static short[][] readArray(String strFile) throws IOException
    {
    	DataInputStream in;
    	
    	in=Tools.openFile(strFile);
    	
        short[][] array=null;
        if(in==null)
    	{
			return array;
        }
        else
		{
			try
			{
	        	array = new short[in.readByte()][in.readByte()];
		        for (int i=0;i<array.length;i++)
		        {
		        	for (int j=0;j<array[0].length;j++)
				         array[i][j]=in.readShort();               
		        }

	                in.close();
			}
			catch (IOException e)
			{
				array=null;
			}
		}

        return array;
  	}
    
    /**
     * Finds the run of tile indices for curMapFileName in tileIndices.dat. The header holds size
     * pairs of shorts (sign, offset); the matching pair's offset is the run's end and the last
     * non-matching offset before it is its start, both counted in shorts after the header. With no
     * match the length stays 0 and an empty array is returned.
     */
    public static short[] getMIndex() throws IOException
    {
    	DataInputStream in=Tools.openFile("data/tileIndices.dat");
        short size=0;
        int indexlen=0;
        short startOffsets=0;
        short endOffsets=0;
        short sign=0;
	short[] tileIndices=null;
	
        try
        {
            size=in.readShort();

            // every header entry is read so the stream ends up right after the header
            for (int i=0;i<size;i++)
            {
                sign=in.readShort();
                if (curMapFileName==sign)
                {
                    endOffsets=in.readShort();
                    indexlen=endOffsets-startOffsets;
                }
                else
                {
                    startOffsets=in.readShort();
                }
            }

	    // End minus length equals the start captured at the match, even after later pairs
	    // overwrite startOffsets. Example: pairs (1,10),(current,25),(3,40) give length 15 and
	    // skip (25-15)*2 = 20 bytes.
	    in.skip((endOffsets-indexlen)*2);

            tileIndices=new short[indexlen];
    
            for (int i=0;i<tileIndices.length;i++)
            {
                tileIndices[i] = in.readShort();
            }
            in.close();
        }
        catch(Exception ex)
        {
            System.out.println("tileIndices error!!!!!");
	    	ex.printStackTrace();
        }
        
	return tileIndices;
    }
    
    /**
     * Only elements are cleared; the outer arrays stay allocated, so loadSpriteData does not
     * reallocate them on a later call.
     */
    static void freeSpriteData()
    {
		freeData(spriteClipData);
		freeData(spriteFrameData);
		freeData(spriteMotionData);
    }
    
    static void freeEffectData()
    {
		freeData(effectClipData);
		freeData(effectFrameData);
		freeData(effectMotionData);
	}
//==================================================================================================
    static void loadDecorationsData() throws IOException
    {
        Map.objData=readArray("data/Def_Obj.dat");
    }
    
    /**
     * Walks every entry of db.pak in header order, handing the stream to Engine.initCarData at the
     * entry named cardata and skipping the others by length. Reading is sequential, so initCarData
     * must consume exactly its entry or later skips land in the wrong place. Errors are ignored
     * and the shared header arrays are cleared afterwards.
     */
    static void loadDB() throws IOException
    {
    	DataInputStream in=Tools.openFile("data/db.pak");
    	
    	try
    	{
			openPack(in);

			for (int i = 0; i < files.length;i++)
			{
				if (files[i].equals("cardata"))
				{
					Engine.initCarData(in);
				}
				else
				{
				    int offset = 0;

					if (i != 0)
						offset = offsetArray[i - 1];

					int length = offsetArray[i] - offset;

					in.skip(length);
				}
			}

            in.close();
        }
       	catch(Exception e)
    	{
    	}

   		files=null;
   		offsetArray=null;
    }
    
    /**
     * Loads sprite entries whose names are numbers below the table length, visiting them in header
     * order. skiped tracks how far into the entry data the stream stands, which holds only if
     * getSpecialData consumes exactly one entry.
     */
    static void loadSpriteData() throws IOException
    {
		DataInputStream in=Tools.openFile("data/sprite.pak");
		
		Object[] obj;

		try 
		{
			int offset=0;
			int skiped=0;

			openPack(in);

			if (spriteClipData == null)
			{
				int len=getPackLen(files);

				spriteClipData = new byte[len][][];
				spriteFrameData= new byte[len][][];
				spriteMotionData = new byte[len][][][];
			}
				
			String[] strIndex=new String[spriteClipData.length];
			for(int i=0;i<strIndex.length;i++)
				strIndex[i]=i+"";
			
			int[] oIndex=strOrder(files,strIndex);
			
			for (int i = 0; i < oIndex.length; i++)
			{
				int index=oIndex[i];
				int pos=Integer.parseInt(files[index]);
			
				offset = index == 0 ? 0 : offsetArray[index - 1];			
				
				// Example: offsetArray {100,250,400} with entries 0 and 2 requested: entry 0 needs
				// no skip and leaves skiped at 100; entry 2 starts at 250, so 150 bytes are
				// skipped and skiped becomes 400.
				int needskip=offset-skiped;

				in.skip(needskip);

				obj=getSpecialData(in);
				
				spriteClipData[pos]=(byte[][])obj[DATA_CLIP];
				spriteFrameData[pos]=(byte[][])obj[DATA_FRAME];
				spriteMotionData[pos]=(byte[][][])obj[DATA_MOTION];

				skiped+=needskip;
				skiped+=(offsetArray[index]-offset);
			}

			in.close();
		} 
		catch (Exception e)
		{
		    System.out.println("read sprite.pak error!");	
		    e.printStackTrace();
		}
		
		files=null;
		offsetArray=null;
    }
    
    /**
     * Reads every entry back to back in header order without skipping, so each entry must be
     * exactly what getSpecialData consumes; its numeric name chooses the table slot. Errors are
     * ignored silently.
     */
    static void loadEffData() throws IOException
    {
    	DataInputStream in = Tools.openFile("data/effect.pak");
		Object[] obj;

		try
		{
			openPack(in);

			if (effectClipData == null)
			{
				int len=getPackLen(files);

				effectClipData = new byte[len][][];
				effectFrameData = new byte[len][][];
				effectMotionData = new byte[len][][][];
			}
	
			for (int i = 0; i < files.length; i++)
			{
				obj=getSpecialData(in);

				int index=Integer.parseInt(files[i]);

				effectClipData[index]=(byte[][])obj[DATA_CLIP];
				effectFrameData[index]=(byte[][])obj[DATA_FRAME];
				effectMotionData[index]=(byte[][][])obj[DATA_MOTION];
			}
			
			in.close();
		}
		catch (Exception e)
		{
		}
		
		files=null;
		offsetArray=null;
    }
}
