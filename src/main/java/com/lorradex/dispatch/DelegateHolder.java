/*
 * Holds an optional Handler2 and passes release, events and processing to it only when
 * Config.version is 4700 or higher, otherwise doing nothing. Releasing drops the reference, so
 * later calls are skipped until setDelegate runs again.
 */
package com.lorradex.dispatch;

import com.lorradex.bbs.Handler2;
import com.lorradex.eb.Event;
import com.lorradex.lb.Config;

public class DelegateHolder {
	
	private Handler2 delegate;
	
	public void setDelegate(Handler2 delegate){
		this.delegate = delegate;
	}
	
	// The delegate is only used when the configured version is at least 4700.
	public void release(){
		if(Config.version >= 4700){
			if(this.delegate != null){
				this.delegate.release();
				// Clearing the field makes a repeated release a no-op.
				this.delegate = null;
			}
		}
	}
	
	public void forward(Event event){
		if(Config.version >= 4700){
			if(this.delegate != null){
				this.delegate.handle(event);
			}
		}
	}
	
	public boolean isReleased(){
		if(Config.version >= 4700){
			return this.delegate == null;
		}
		// Below version 4700 this reports released even when a delegate is set.
		return true;
	}
	
	public void process(){
		if(Config.version >= 4700){
			if(this.delegate != null){
				this.delegate.process();
			}
		}
	}
	
}
