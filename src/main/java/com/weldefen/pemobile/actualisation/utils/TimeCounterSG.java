/*
 * Single shared countdown that each screen points at itself and restarts; restartTimer cancels the
 * countdown before starting it again.
 */
package com.weldefen.pemobile.actualisation.utils;

public class TimeCounterSG {
	/**
	 * 2*1000*60 is 120000, or two minutes in milliseconds, with a tick of 1000.
	 */
	public MyCountDown cdt = new MyCountDown(2*1000*60, 1000);
	 
	private TimeCounterSG(){}
	
	private static TimeCounterSG instance = null;
	public static TimeCounterSG getInstance(){
		if (instance == null) {
		   synchronized (TimeCounterSG.class) {
			   if (instance == null) {
				       instance = new TimeCounterSG();
			   }
		   }
		}
	    return instance;
	}
	
	public void restartTimer(){
		cdt.cancel();
		cdt.start();
	}
}
