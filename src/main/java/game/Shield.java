/*
 * Tracks a shield count kept between 1 and MAX_SHIELDS, plus a ring of the last ARRAYLENGTH
 * positions. next moves the pointer back before writing, so the newest position sits at
 * iPosPointer and older ones follow at higher indices, wrapping at ARRAYLENGTH.
 */
package game;

public class Shield
{
	public static final int ARRAYLENGTH = 28;
	public static final int SHIELDDISTANCE = 4;
	public int iXPixPos[], iYPixPos[];
	public int iPosPointer;
	public int iShields;
	private static final int MAX_SHIELDS = 7;

	public Shield()
	{
		iXPixPos = new int[ARRAYLENGTH];
		iYPixPos = new int[ARRAYLENGTH];
		iPosPointer = 0;
		reset();
	}

	public void addShield()
	{
		iShields++;
		if(iShields > MAX_SHIELDS)
			iShields--;
	}

	public void next(int x, int y)
	{
		iPosPointer--;
		if(iPosPointer < 0)
			iPosPointer += ARRAYLENGTH;
		iXPixPos[iPosPointer] = x;
		iYPixPos[iPosPointer] = y;
	}

	public void removeShield()
	{
		iShields--;
		if(iShields < 1)
			iShields = 1;
	}

	public void reset()
	{
		iShields = 1;
		iPosPointer = 0;
		for(int i=0; i<ARRAYLENGTH; i++)
		{
			iXPixPos[i] = 0;
			iYPixPos[i] = 0;
		}
	}

	/**
	 * Filling every slot makes the trail start collapsed onto a single point.
	 */
	public void setAllPos(int x, int y)
	{
		for(int i=0; i<ARRAYLENGTH; i++)
		{
			iXPixPos[i] = x;
			iYPixPos[i] = y;
		}
	}
}
