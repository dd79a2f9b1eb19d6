/*
 * Plays sprite-sheet effects and the shadows tied to them. addEffect appends int[] records to
 * EffectV, and its short form also adds a shadow record to EffectShadowV; drawEffect, called once
 * per frame, steps each record through its type's motion table, queues its image with Tools, and
 * removes it when its passes run out. shadowIndex points at the newest shadow, whose timer starts
 * when an effect finishes.
 */
package com.sg.mivilix.yd;

import java.util.Vector;

public final class Effect
{
	/**
	 * Slot indices into each effect record, in the order addEffect builds it.
	 */
	public static final byte EFT_X = 0;
	public static final byte EFT_Y = 1;
	public static final byte EFT_INDEX = 2;
	public static final byte EFT_TYPE = 3;
	public static final byte EFT_TRANS=4;
	public static final byte EFT_LEVEL=5;
	public static final byte EFT_FRAME = 6;
	public static final byte EFT_COUNT = 7;
	public static final byte EFT_DELFLAG = 8;
	public static final byte EFT_DELAY=9;
	public static final byte EFT_TIME=10;
	public static final byte EFT_SPRITE=11;
	public static Vector EffectV=new Vector();
	public static Vector EffectShadowV=new Vector();
	public static Vector EffectGroupV=new Vector();
	static short imgID=0;
	static short shadowIndex=-1;
	static boolean teachBombFlag=true;
	
	/**
	 * Ends one pass through the motion: a count of -1 loops forever, otherwise the count drops and
	 * the record is removed at zero. After a removal it returns i-1 so the caller's i++ lands on
	 * the element that moved into slot i.
	 */
	private static int sub(int[] temp,int i)
	{
		if(temp[EFT_COUNT]==-1)
		{
			temp[EFT_INDEX] = 0;
		}
		else if(--temp[EFT_COUNT]==0)
		{
			Effect.EffectV.removeElementAt(i);
			i--;
		}
		else
		{
			temp[EFT_INDEX] = 0;
		}

		return i;
	}
	
	public static void drawEffect()
	{
		byte[][] data;
		int index,drawLevel,curIndex;
		
		for(int i=0;i<EffectV.size();i++)
		{
			int[] temp=(int[])EffectV.elementAt(i);

			if(temp[EFT_DELAY]>0)
			{
				temp[EFT_DELAY]--;
				continue;
			}

			index = (short) temp[EFT_TYPE];

			data=Data.effectMotionData[index][0];
			
			// Past the last motion row, EFT_INDEX keeps counting as an idle timer until it reaches
			// EFT_TIME, so a time above the row count holds the effect undrawn before it ends or
			// repeats.
			if(temp[EFT_INDEX]>=data.length)
			{
				if(++temp[EFT_INDEX]>=temp[EFT_TIME])
				{
					i=sub(temp,i);
				}

				continue;
			}

			Effect.imgID=(short) temp[EFT_TYPE];

			// A missing image drops the record; i-- keeps the loop from skipping the next one.
			if(Tools.getImage(1,Effect.imgID)==null)
			{
				Effect.EffectV.removeElementAt(i--);
				continue;
			}

			drawLevel=temp[EFT_LEVEL];
			curIndex = Tools.getMotionValue(data[temp[EFT_INDEX]],Sprite.M_CURINDEX);

			int tmpTrans = Tools.getMotionValue(data[temp[EFT_INDEX]],Sprite.M_TRANS);
        	// EFT_TRANS of 1 flips the low bit of the row's transform, and any nonzero EFT_TRANS
        	// uses the mirrored x adjustment.
        	if(temp[EFT_TRANS]==1)
        	{
	        	tmpTrans=tmpTrans^1;
        	}
        	byte Motion_trans=(byte)tmpTrans;

			int Motion_x = Tools.getMotionValue(data[temp[EFT_INDEX]], Sprite.M_ADJUSTX)*-1;
			int Motion_rep_x = Tools.getMotionValue(data[temp[EFT_INDEX]], Sprite.M_ADJUSTXDGX) * -1;
			int Motion_y = Tools.getMotionValue(data[temp[EFT_INDEX]], Sprite.M_ADJUSTY) * -1;
			// The tables present choose the drawing: no clip data draws the whole image, clip data
			// alone draws one clip at curIndex, and clip plus frame data composes a frame.
			if (Data.effectClipData[index] == null)
			{
				Tools.addImage(1, imgID, temp[EFT_X] + (temp[EFT_TRANS] != 0 ? Motion_rep_x : Motion_x), temp[EFT_Y] + Motion_y, (byte) 2, Motion_trans, drawLevel);
			}
			else if (Data.effectFrameData[index] == null)
			{
				Tools.addImage(1, imgID, temp[EFT_X] + (temp[EFT_TRANS] != 0 ? Motion_rep_x : Motion_x), temp[EFT_Y] + Motion_y, Data.effectClipData[index][curIndex], (byte) 2, Motion_trans, drawLevel);
			}
			else
			{
				Tools.addFrame(1, imgID, Data.effectFrameData[index],Data.effectClipData[index],temp[EFT_X] + (temp[EFT_TRANS] != 0 ? Motion_rep_x : Motion_x), temp[EFT_Y] + Motion_y, curIndex,Motion_trans!=0,(byte)2,drawLevel);
			}
//-------------------

			if(temp[EFT_INDEX]==Math.max(temp[EFT_TIME],data.length)-2&&temp[EFT_SPRITE]!=-1)
			{
				Engine.sprite[temp[EFT_SPRITE]].visible=false;
			}
//-------------------
			
			if(temp[Effect.EFT_FRAME] <=0)
			{
				temp[Effect.EFT_FRAME]=Tools.getMotionValue(data[temp[Effect.EFT_INDEX]],Sprite.M_FRAMETIMES);
			}
					
			// EFT_FRAME counts down the row's frame times; a row with value 3 stays for 3 draws
			// before EFT_INDEX advances.
			if(--temp[Effect.EFT_FRAME]<=0)
			{
				if(++temp[Effect.EFT_INDEX]>=Math.max(temp[EFT_TIME],data.length))
				{
					i=sub(temp,i);
					if (Engine.bombs > 0 && !Engine.fastPassFlag)
					{
						Engine.bombs--;
					}

					// When an effect ends, the latest shadow, if the list still holds one, starts its timer.
					if (shadowIndex != -1)
					{
						int[] s_temp = (int[]) EffectShadowV.elementAt(shadowIndex);
						s_temp[5] = 0;
						EffectShadowV.setElementAt(s_temp, shadowIndex);
					}
					
					if (Engine.gameRank == 2 && Engine.isTeach && teachBombFlag)
					{
						Engine.teachMotionFlag3 = teachBombFlag = false;
						GCanvas.initTalk(0, 0, 0, "", GMIDlet.me.getResources().getString(R.string.teach_4), false, false);
					}
				}
			}
		}
//-------------------
		for(int i=0;i<EffectShadowV.size();i++)
		{
			int[] temp=(int[])EffectShadowV.elementAt(i);
			
			// A shadow draws only while its timer is not -1 and stops after 16 draws; when the
			// last shadow in the list expires, the whole list is cleared and shadowIndex reset.
			if(temp[5]!=-1)
			{
				Tools.addImage(4,temp[2]>temp[3]?16:15,temp[0],temp[1],(byte)4,(byte)0,temp[4]);

				temp[5]++;

				if (temp[5] > 15)
				{
					temp[5]=-1;
					if(i==EffectShadowV.size()-1)
					{
						shadowIndex=-1;
					   	EffectShadowV.removeAllElements();
					}
				}
			}
		}
	}
	
	/**
	 * Short form: records a shadow at the same point with its timer idle, then one pass of the
	 * effect with no group, delay or hold; shadowIndex follows the new shadow's position.
	 */
	public static void addEffect(int x, int y, int index, int trans, int drawLevel, int pw, int ph,short pl)
	{
		EffectShadowV.addElement(new int[]{x,y,pw,ph,0,-1});
		
		shadowIndex++;

		addEffect(x,y,index,trans,drawLevel,1,-1,0,0,pl);
	}
	
	public static void addEffect(int x, int y, int index, int trans, int drawLevel, int motionFrame, int delFlag, int delay, int time,short pl)
	{
		EffectV.addElement(new int[]{x,y,0,index,trans,drawLevel,0,motionFrame,delFlag,delay,time,pl});
	}

	/**
	 * Walks backward so removals shift only elements already checked.
	 */
	public static void removeEff(int rfGroup)
	{
		for (int j = EffectV.size() - 1; j >= 0; j--)
		{
			if (((int[]) (Effect.EffectV.elementAt(j)))[Effect.EFT_DELFLAG] == rfGroup)
			{
				Effect.EffectV.removeElementAt(j);
			}
		}
	}
}
