/*
 * Runs a surface view's render loop: each pass waits to hold about 20 frames per second, locks the
 * holder's canvas, clears it to black, bumps GMIDlet.gameIndex, has GCanvas paint under the
 * holder's lock, then posts the canvas.
 */
package com.sg.mivilix.yd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class DrawThread extends Thread
{
	boolean flag;
	int sleepTime;
	GCanvas father;
	boolean isViewOn;
	long fps,lastTime,curTime,lastDelay,delay;
	SurfaceHolder surfaceHolder;

	public DrawThread(GCanvas father,SurfaceHolder surfaceHolder)
	{
		sleepTime=1000/20;
		this.father=father;
		this.surfaceHolder=surfaceHolder;
		flag=true;
	}
	
	public void run()
	{
		Canvas canvas=null;
		// isViewOn starts false and the constructor leaves it so; it must be set true before
		// start() or run returns at once.
		while(isViewOn)
		{
			try
			{
				curTime=System.currentTimeMillis();
				fps=curTime-lastTime;
				lastTime=curTime;

				// fps holds elapsed milliseconds; with the 50 ms target, 30 ms elapsed sleeps 20
				// ms and lastTime advances by those 20 so the next measurement starts at wake-up.
				if(fps<sleepTime)
				{
					Thread.sleep(sleepTime-fps);
					lastTime+=(sleepTime-fps);
				}

				lastDelay=delay;
				delay=lastTime;

		      	canvas = surfaceHolder.lockCanvas();
				canvas.drawColor(Color.BLACK);
				GMIDlet.gameIndex++;
				synchronized(surfaceHolder)
				{
					father.paint(canvas);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(canvas!=null)
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
