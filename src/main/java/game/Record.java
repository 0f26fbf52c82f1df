/*
 * Keeps a high-score table plus a few spare integers in memory and mirrors them to one record in
 * the device record store. iRec holds the spare ints first and then the scores in ascending order,
 * while sRec holds one name per score in the same order; addHiscore moves both arrays together.
 * The constructor fills in defaults and then calls loadInfo, which overwrites them from storage
 * or, on an empty store, first writes the defaults. Changes are kept only after saveInfo is
 * called.
 */
package game;

import javax.microedition.rms.RecordStore;

public class Record
{
	public int NOFHISCORES=7;
	private int scoreOffset = 5;	// where are the high scores (from 0 to k)
	private int nameOffset = 0;		// where are the names (from 0 to k)
	private int iRecCount;
	/**
	 * Names start at index 0 and there are exactly as many as scores, so the name for place p is
	 * sRec[p].
	 */
	private int sRecCount = nameOffset+NOFHISCORES;
	public int[] iRec;
	public String[] sRec;

	private static final String RECORD_NAME = "GhostForceR";

	public Record()
	{
		iRecCount = scoreOffset+NOFHISCORES;		
		sRec = new String[sRecCount];
		iRec = new int[iRecCount];
		for(int i=0; i<sRecCount; i++)
			sRec[i]="AAA";
		for(int i=0; i<iRecCount; i++)
			iRec[i]=0;
		
		loadInfo();
	}
	
	void addHiscore(int score, String pseudo)
	{
		// Index scoreOffset holds the lowest score, so a new score enters only if it beats that
		// one. It replaces that score and then bubbles upward: scores 10,20,30 with 25 added
		// become 25,20,30, swap once to 20,25,30, and stop.
		if(entersHiscore(score))
		{
			iRec[scoreOffset]=score;
			sRec[nameOffset]=pseudo;
	
			// u walks the names in step with i, so each swap also moves the matching name.
			int u=nameOffset;
			for(int i=scoreOffset; i<iRecCount-1; )
			{
				if(iRec[i+1] < iRec[i])
				{
					// swap
					int temp = iRec[i];
					iRec[i] = iRec[i+1];
					iRec[i+1] = temp;
	
					String stemp = sRec[u];
					sRec[u] = sRec[u+1];
					sRec[u+1] = stemp;
				} else
					i=iRecCount;
				i++;
				u++;
			}
		}
	}

	boolean entersHiscore(int score)
	{
		if(iRec[scoreOffset] < score)
			return true;
		return false;
	}
	
	/**
	 * Place 0 is the lowest score and place NOFHISCORES-1 the highest.
	 */
	public String getHiscorePseudo(int place)
	{
		return sRec[nameOffset+place];		
	}
	
	public int getHiscoreScore(int place)
	{
		return iRec[scoreOffset+place];		
	}
	
	public static void kill()
	{
		try
		{
			// Removes the whole stored table; failures, such as no store existing yet, are
			// ignored.
			RecordStore.deleteRecordStore(RECORD_NAME);
		} catch(Exception e) 
		{
		}
	}

	public void loadInfo()
	{
		
		try
		{
			RecordStore recstore = RecordStore.openRecordStore(RECORD_NAME, true);
			// A fresh store gets the current defaults written first, so record 1 exists to be
			// read.
			if(recstore.getNumRecords() <= 0)
				saveInfo();
			recstore.getRecordSize(1);
			byte[] bytes = recstore.getRecord(1);
			int c = 0;
			// Counts and lengths are stored as two base-128 digits, high digit first.
			iRecCount = bytes[c++]*128 + bytes[c++];
			for(int i=0; i<iRecCount;i++)
			{
				// sign byte followed by three 7-bit value bytes
				iRec[i] = (bytes[c+1]*16384 + bytes[c+2]*128 + bytes[c+3]);
				// A sign byte of 1 marks a negative value; bytes 0,0,2,44 give 2*128+44 = 300.
				if(bytes[c]==1)
					iRec[i] = -iRec[i];
				c += 4;
			}
			sRecCount = bytes[c++]*128 + bytes[c++];
			for(int i=0; i<sRecCount; i++)
			{
				int len = bytes[c++]*128 + bytes[c++];
				byte[] name = new byte[len];
				for(int j=0; j<name.length; j++)
					name[j] = bytes[c++];
				// Names are decoded with the platform default charset, which matches getBytes in
				// saveInfo.
				sRec[i] = new String(name);
			}
			recstore.closeRecordStore();
		} catch(Exception e) {System.out.println("In loadInfo(recstore): Exception caught:"+e);}
	}

	int loadInt(int which)
	{
		return iRec[which];
	}

	String loadString(int which)
	{
		return sRec[which];
	}

	public void saveInfo()
	{
		try
		{
			RecordStore recstore = RecordStore.openRecordStore(RECORD_NAME, true);
			// setRecord needs record 1 to exist, so an empty store first gets a one-byte
			// placeholder that is overwritten below.
			if(recstore.getNumRecords() <= 0)
				recstore.addRecord(new byte[]{0}, 0, 1);

			int ssize=0;
			for(int i=0; i<sRecCount; i++)
				ssize += 2+sRec[i].getBytes().length;
			
			// The layout is a 2-byte int count, 4 bytes per int, a 2-byte name count, then each
			// name as a 2-byte length followed by its bytes.
			byte[] out = new byte[2 + iRecCount*4 + 2 + ssize];
			int c=0;
			out[c++] = (byte)(iRecCount/128);
			out[c++] = (byte)(iRecCount%128);
			for(int i=0; i<iRecCount; i++)
			{
				int rec = iRec[i];
				if(rec < 0)
				{
					out[c++] = 1;
					rec = -rec;
				} else 
					out[c++] = 0;

				// The magnitude is split into three 7-bit digits; 300 becomes 0, 2, 44. Magnitudes
				// below 2097152 come back unchanged.
				out[c++] = (byte)(rec / 16384);
				out[c++] = (byte)((rec & 16383) / 128);
				out[c++] = (byte)( rec & 127 );
			}
			out[c++] = (byte)(sRecCount/128);
			out[c++] = (byte)(sRecCount%128);
			for(int i=0; i<sRecCount; i++)
			{
				byte[] name = sRec[i].getBytes();
				int len = name.length;
				out[c++] = (byte)(len/128);
				out[c++] = (byte)(len%128);
				for(int j=0; j<len; j++)
					out[c++] = name[j];
			}
			
			recstore.setRecord(1, out, 0, out.length);
			recstore.closeRecordStore();
		} catch(Exception e) {System.out.println("In saveInfo(recstore): Exception caught:"+e);}
	}
	
	public void saveInt(int which, int val)
	{
		// Only the spare slots before the score area can be written here.
		if(which < scoreOffset)
			iRec[which] = val;
	}
	
	public void saveString(int which, String str)
	{
		if(which < nameOffset)
			sRec[which] = str;
	}
}
