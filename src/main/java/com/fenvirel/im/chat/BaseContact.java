package com.fenvirel.im.chat;

import android.content.Intent;

/**
 * Default contact: getters return 0 or null, and setters other than allotTempFlag ignore their
 * input. Subclasses supply real values.
 */
public class BaseContact {
	
	private int tempFlag;

	public long gainId(){
		return 0;
	}

	public String gainName() {
		return null;
	}

	public void allotId(long id){};

	public void allotName(String name){};

	public void allotAvatar(String avatar){};

	public String gainAvatar(){
		return null;
	}

	public int gainType(){
		return 0;
	}

	public void allotTempFlag(int tempFlag){
		this.tempFlag=tempFlag;
	}
	
	public int gainTempFlag(){
		return this.tempFlag;
	}

	public Intent gainBroadCastIntent(){
		return null;
	}

	public String gainHeader(){
		return null;
	}

}
